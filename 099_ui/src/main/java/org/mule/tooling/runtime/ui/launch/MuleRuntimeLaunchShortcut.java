/*
 * Launches a project from either a workbench selection or an open editor by finding the project
 * and asking RuntimeUiUtils for an existing launch configuration of this shortcut's launch type. A
 * selection path goes through a Mule project model, while the editor path uses the plain project.
 * When no project resolves or no configuration is found, the request is silently dropped.
 */
package org.mule.tooling.runtime.ui.launch;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;

public class MuleRuntimeLaunchShortcut implements ILaunchShortcut {

  private String launchType;

  public MuleRuntimeLaunchShortcut(String launchType) {
    this.launchType = launchType;
  }

  public MuleRuntimeLaunchShortcut() {
    // Default launch type used when the shortcut is created without arguments.
    this("org.mule.tooling.runtime.muleServerLaunchType");
  }

  @Override
  public void launch(ISelection selection, String mode) {
    if (selection instanceof IStructuredSelection) {
      // Only the first selected element matters; any other selected items are ignored.
      Object first = ((IStructuredSelection) selection).getFirstElement();

      if (first instanceof IJavaElement) {
        IJavaElement el = (IJavaElement) first;
        // If the Java element has no underlying resource, first becomes null and the check below
        // launches nothing.
        first = el.getResource();
      }

      if (first instanceof IResource) {
        IResource resource = (IResource) first;
        IProject project = resource.getProject();
        IMuleProject muleProject = MuleRuntime.create(project);

        // A project that MuleRuntime.create cannot turn into a Mule project yields null and is not
        // launched.
        if (muleProject != null) {
          launch(muleProject, mode);
        }
      }
    }
  }

  @Override
  public void launch(IEditorPart editor, String mode) {
    IEditorInput editorInput = editor.getEditorInput();

    // Editors not backed by a workspace file, such as external files, are ignored.
    if (editorInput instanceof FileEditorInput) {
      FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
      IProject project = fileEditorInput.getFile().getProject();

      if (project != null) {
        launch(project, mode);
      }
    }
  }

  protected void launch(IMuleProject muleProject, String mode) {
    Optional<ILaunchConfiguration> maybeConfig = RuntimeUiUtils.findLaunchConfiguration(muleProject,
                                                                                        getLaunchType());

    // An empty result starts nothing and shows no message; a found configuration is launched in
    // the requested mode.
    maybeConfig.ifPresent(config -> DebugUITools.launch(config, mode));
  }

  protected String getLaunchType() {
    return launchType;
  }

  protected void launch(IProject project, String mode) {
    // Unlike the selection path, no Mule project model is built here; the lookup runs on the plain
    // project directly.
    Optional<ILaunchConfiguration> maybeConfig = RuntimeUiUtils.findLaunchConfiguration(project, getLaunchType());
    maybeConfig.ifPresent(config -> DebugUITools.launch(config, mode));
  }




}
