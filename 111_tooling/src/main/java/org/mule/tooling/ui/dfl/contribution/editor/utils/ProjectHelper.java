/*
 * Helpers for Mule projects. One queues validation of each configuration file onto the SWT display
 * thread. The other resolves a project-relative path to a java.io.File.
 */
package org.mule.tooling.ui.dfl.contribution.editor.utils;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.builder.TransformerUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

public class ProjectHelper {

    /**
     * Each configuration resource gets its own asyncExec runnable, so validation runs later on the
     * display thread, one file per runnable, and this method returns before any file has been
     * checked. Failures while listing resources, and CoreExceptions from each file, are only
     * printed, so callers get no failure signal.
     */
    public static void validateProject(IMuleProject project) {
        try {
            List<IFile> configurationResources = project.getConfigurationsCache().getConfigurationResources();
            for (IFile iFile : configurationResources) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TransformerUtils.validateConfigFile(iFile);
                        } catch (CoreException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the project has a matching resource, returns that resource's raw filesystem location.
     * Otherwise it falls back to new File(path), which may not exist on disk.
     */
    public static File getFile(IMuleProject muleProject, String path) {
        Optional<IFile> resource = CoreUtils.getResource(path, muleProject);
        return resource.isPresent() ? resource.get().getRawLocation().toFile() : new File(path);
    }
}
