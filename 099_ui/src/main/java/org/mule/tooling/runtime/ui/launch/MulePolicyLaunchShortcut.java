/*
 * Launches a Mule policy project from the Eclipse run and debug shortcut, either from a selected
 * element or from the active editor. Both entry points reduce their input to a project and look up
 * an existing launch configuration of the stored launch type. If one is found, they hand it to the
 * debug UI in the requested mode.
 */
package org.mule.tooling.runtime.ui.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;

public class MulePolicyLaunchShortcut implements ILaunchShortcut {

    /**
     * Launch configuration type id used to search for an existing configuration; the no-argument
     * constructor fills in the policy launch type.
     */
    private String launchType;

    public MulePolicyLaunchShortcut(String launchType) {
        this.launchType = launchType;
    }

    public MulePolicyLaunchShortcut() {
        this("org.mule.tooling.runtime.mulePolicyLaunchType");
    }

    @Override
    public void launch(ISelection selection, String mode) {
        if (selection instanceof IStructuredSelection) {
            Object first = ((IStructuredSelection) selection).getFirstElement();
            // A Java element is swapped for its underlying resource, so packages or compilation
            // units in the selection resolve to their project just like plain files.
            if (first instanceof IJavaElement) {
                IJavaElement el = (IJavaElement) first;
                first = el.getResource();
            }
            if (first instanceof IResource) {

                IProject project = ((IResource) first).getProject();
                try {
                    // Selections go through the Mule project model, while editor launches use the
                    // plain IProject overload below.
                    IMuleProject muleProject = MuleRuntime.create(project);
                    launch(muleProject, mode);
                } catch (RuntimeException e) {
                    MuleCorePlugin.logError(e.getMessage(), e);
                    return;
                }


            }
        }
    }

    /**
     * When no matching configuration exists the Optional is empty, so nothing is launched and no
     * new configuration is created.
     */
    private void launch(IMuleProject muleProject, String mode) {
        ILaunchConfiguration config = RuntimeUiUtils.findLaunchConfiguration(muleProject, getLaunchType()).orElse(null);
        if (config != null)
            DebugUITools.launch(config, mode);
    }

    private void launch(IProject project, String mode) {
        ILaunchConfiguration config = RuntimeUiUtils.findLaunchConfiguration(project, getLaunchType()).orElse(null);
        if (config != null)
            DebugUITools.launch(config, mode);
    }

    private String getLaunchType() {
        return launchType;
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
        IEditorInput editorInput = editor.getEditorInput();
        // Inputs other than workspace files, and files without a project, make the launch do
        // nothing.
        if (editorInput instanceof FileEditorInput) {
            FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
            IProject project = fileEditorInput.getFile().getProject();
            if (project != null) {
                launch(project, mode);
                return;
            }
        }
    }

}
