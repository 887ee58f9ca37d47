/*
 * Lets the user pick a root RAML file from the current Mule project and returns its path relative
 * to the project. A resource dialog limited to *.raml files is narrowed further by a predicate.
 * The chosen resource becomes a relative path, or an empty string is returned when nothing usable
 * is selected.
 */
package org.mule.tooling.rest.consumer.editor.global.raml;

import com.google.common.base.Predicate;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.modules.core.widgets.utils.ResourceFactory;

public class FromClasspathRamlLocator implements RamlLocator {

	private static final String RAML_REPOSITORY = ".repository";

	public String execute() {

		IProject project = MuleCorePlugin.getDesignContext().getMuleProject().getJavaProject().getProject();
		ResourceFactory resourceFactory = new ResourceFactory("Raml File", "project", "file", "*.raml");

		resourceFactory.setResourceFilter(new Predicate<IResource>() {

			@Override
			public boolean apply(IResource resource) {
				// Hides resources without a filesystem location, those only one or two path
				// segments deep such as files directly in the project root, and anything under a
				// .repository path. Other files are read as UTF-8 and kept only if their content
				// is a root RAML file; unreadable files are logged and hidden.
				if (resource != null && resource.getLocation() != null && resource.getFullPath().segmentCount() > 2
						&& !resource.getFullPath().toString().contains(RAML_REPOSITORY)) {
					File ramlFile = resource.getLocation().toFile();
					try {
						String ramlContent = FileUtils.readFileToString(ramlFile, "UTF-8");
						return org.tellanor.editor.util.FileUtils.INSTANCE.isRootRAMLFile(ramlContent);
					} catch (IOException e) {
						MuleCorePlugin.logError("Cannot read RAML file " + ramlFile.getName(), e);
					}
				}
				return false;
			}
		});

		Object value = resourceFactory.getValue(project);
		if (value instanceof IResource) {
			IResource selectedResource = (IResource) value;
			String path = CoreUtils.generateRelativePath(project, selectedResource);
			return path;
		}

		// Cancelling, or a non-resource result, gives an empty path rather than null.
		return "";
	}

}
