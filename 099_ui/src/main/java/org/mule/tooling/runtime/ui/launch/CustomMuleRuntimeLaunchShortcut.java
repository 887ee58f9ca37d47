/*
 * Launch shortcut that opens the launch configuration dialog for the Mule project behind a
 * selection or an editor, rather than launching directly. Both launch entry points reduce their
 * input to an IProject and turn it into an IMuleProject with MuleRuntime.create. They then look up
 * the configuration of getLaunchType through RuntimeUiUtils and, when one exists, open the dialog
 * on the launch group matching the mode. Projects that are not Mule projects, or that have no
 * matching configuration, are ignored silently.
 */
package org.mule.tooling.runtime.ui.launch;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;

/**
 * Template used to launch mule runtimes. If you need to override the launch type
 * of the runtime, use this class and override the method {@link #getLaunchType()}
 */
public class CustomMuleRuntimeLaunchShortcut implements ILaunchShortcut {

  /**
   * Launch configuration type id returned by getLaunchType unless a subclass overrides it.
   */
  private String launchType;

  public CustomMuleRuntimeLaunchShortcut(String launchType) {
    this.launchType = launchType;
  }

  public CustomMuleRuntimeLaunchShortcut() {
    // Default type used when the shortcut is created without arguments.
    this("org.mule.tooling.runtime.muleServerLaunchType");
  }

  @Override
  public void launch(ISelection selection, String mode) {
    if (selection instanceof IStructuredSelection) {
      // Only the first selected element is considered; elements of any other kind are ignored.
      Object first = ((IStructuredSelection) selection).getFirstElement();
      // Java elements are resolved to their underlying resource
      if(first instanceof IJavaElement) {
        first = ((IJavaElement) first).getResource();
      }
      if(first instanceof IResource) {
        IProject project = ((IResource)first).getProject();
        openConfiguration(mode, project);
      }
    }
  }

  private void openConfiguration(String mode, IProject project) {
    IMuleProject muleProject = MuleRuntime.create(project);
    if (muleProject == null) {
      return;
    }
    Optional<ILaunchConfiguration> maybeConfig = RuntimeUiUtils.findLaunchConfiguration(muleProject, getLaunchType());
    
    maybeConfig.ifPresent(config -> openConfigDialog(config, mode));
  }

  private void openConfigDialog(ILaunchConfiguration config, String mode) {
    ILaunchGroup launchGroup = DebugUITools.getLaunchGroup(config, mode);
    // The group identifier picks the run or debug launch group for the dialog; the null argument
    // means no status is shown.
    DebugUITools.openLaunchConfigurationDialog(getActiveShell(), config, launchGroup.getIdentifier(), null);
  }

  private org.eclipse.swt.widgets.Shell getActiveShell() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
  }

  @Override
  public void launch(IEditorPart editor, String mode) {
    IEditorInput editorInput = editor.getEditorInput();
    // Editors not backed by a workspace file give no project, so nothing opens.
    if (editorInput instanceof FileEditorInput) {
      FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
      IProject project = fileEditorInput.getFile().getProject();
      if (project != null) {
        openConfiguration(mode, project);
      }
    }
  }

  /**
   * Override this method if you need to provide a different launch
   * type of the launch
   *
   * @return the id of the desired launch config type
   */
  protected String getLaunchType() {
    return launchType;
  }

  protected void launch(IProject project, String mode) {
    Optional<ILaunchConfiguration> maybeConfig = RuntimeUiUtils.findLaunchConfiguration(project, getLaunchType());
    // When a configuration exists, openConfiguration resolves the Mule project and opens the
    // dialog on it rather than launching.
    maybeConfig.ifPresent(config -> openConfiguration(mode, project));
  }

}
