/*
 * Static tests on package explorer elements. Three of them match path text: a root path ending in
 * src/main/mule or in mappings, or a jar root path containing dw-library. The fourth checks
 * whether a jar entry's name matches one of the external configurations cached for its Mule
 * project.
 */
package org.mule.tooling.messageflow.explorer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MuleExplorerUtils {

	public static boolean isMuleApp(IPackageFragmentRoot packageFragment) {
		// Tests the portable path text, so /app/src/main/mule matches while /app/src/main/mule/sub
		// does not.
		return packageFragment.getPath().toPortableString().endsWith("src/main/mule");
	}

	/**
	 * True for a root on the project's mappings folder.
	 */
	public static boolean isMapping(IPackageFragmentRoot packageFragment) {
		return packageFragment.getPath().toPortableString().endsWith("mappings");
	}

	public static boolean isDataWeaveLibrary(JarPackageFragmentRoot packageFragment) {
		// Matches anywhere in the portable path, for example /repo/my-dw-library-1.jar.
		return packageFragment.getPath().toPortableString().contains("dw-library");
	}

	/**
	 * Returns true when the entry's name equals the name of an external configuration of its
	 * project. Returns false when the project is closed, has neither Mule nature, has no matching
	 * configuration, or a CoreException occurs, which is logged.
	 */
	public static boolean isExternalConfiguration(JarEntryFile jarEntryFile) {
		IProject project = jarEntryFile.getPackageFragmentRoot().getJavaProject().getProject();
        try {
            if (project.isOpen() && (CoreUtils.hasMuleNature(project) || CoreUtils.hasMuleDomainNature(project))) {
                IMuleProject muleProject = MuleRuntime.create(project);
                for (MuleConfiguration muleConfiguration : muleProject.getConfigurationsCache().getExternalConfigurations()) {
                    // Names are compared exactly, so letter case matters and the entry path is not
                    // considered.
                    if (muleConfiguration.getName().equals(jarEntryFile.getName()))
                        return true;
                }
            }
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was a problem evaluating if the project " + project.getName() + " is a Mule project", e);
        }
        return false;
	}

}
