/*
 * Adds the WSDL folder as a resource directory to the pom.xml of a Maven-based Mule project that
 * declares the APIkit SOAP extension. The Mavenize framework calls applies to filter projects and
 * then execute, which delegates to mavenize. That method hands an XML callback to the project
 * decorator, which applies it to the build-helper-maven-plugin configuration.
 */
package org.mule.tooling.soapkit.common;

import org.eclipse.core.resources.ResourcesPlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IMavenModel;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.mavenize.MavenizeAction;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.core.m2.XmlEditingHelper;
import org.mule.tooling.core.m2.XmlEditionCallable;

public class ProjectMavenizer implements MavenizeAction {

	@Override
	public boolean applies(IMuleProject muleProject) {
		return SoapkitUtils.hasSoapkit(muleProject);
	}

	@Override
	public String getDescription(IMuleProject muleProject, IMavenModel mavenModel) {
		return "Add APIkit Soap Maven Support to the project pom.xml file";
	}

	@Override
	public boolean execute(IMuleProject muleProject, IMavenModel mavenModel) {
		return mavenize(muleProject);
	}

	private boolean mavenize(IMuleProject muleProject) {
		// Workspace changes are refused while the resource tree is locked, so the edit is skipped
		// and false is reported.
		if (ResourcesPlugin.getWorkspace().isTreeLocked()) {
			return false;
		}
		if (MavenUtils.isMavenBased(muleProject)) {
			MavenMuleProjectDecorator mavenMuleProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
			mavenMuleProjectDecorator.editPluginConfiguration("org.codehaus.mojo", "build-helper-maven-plugin",
					buildXmlEditionCallable());
			return true;
		}
		return false;
	}

	private XmlEditionCallable buildXmlEditionCallable() {
		return new XmlEditionCallable() {

			@Override
			public boolean editXml(XmlEditingHelper xmlEditorHelper) {
				// The directory value gets a trailing slash, giving src/main/wsdl/.
				xmlEditorHelper.getOrCreateElement("resources").createElement("resource").createElement("directory")
						.setValue(SoapkitConstants.WSDL_FOLDER + "/");
				return true;
			}
		};
	}
}
