/*
 * Keeps the shared design context tied to the Mule project of whichever editor the user is working
 * in, by listening to workbench part events. initialize creates one static instance, seeds it from
 * the active editor, then registers it on the active window's part service. Opened, activated,
 * visible and top-most editors go through updateContext, which resolves the editor's resource and
 * project, updates the design context and fires project and editor-changed events on the core
 * event bus. visibleEditor remembers the last editor shown, so partClosed clears the context only
 * when that editor closes, then falls back to the flow editor of the active page.
 */
package org.mule.tooling.messageflow;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.CurrentEditorPartChangedEvent;
import org.mule.tooling.core.event.MuleProjectChangedEvent;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class StudioDesignContextUpdaterListener implements IPartListener2 {

  /**
   * Single listener shared by the workbench; initialize creates it at most once.
   */
  private static StudioDesignContextUpdaterListener instance;
  /**
   * Last editor reported visible or brought to top; partClosed compares against it before clearing
   * the context.
   */
  private IEditorPart visibleEditor;
  /**
   * When true, each event is traced to standard output.
   */
  private boolean debug = false;

  /**
   * Needs an active workbench window, which is dereferenced without a null check; later calls do
   * nothing once the instance exists.
   */
  public static void initialize() {
    if (instance == null) {
      instance = new StudioDesignContextUpdaterListener();
      // Seeds the context now, because the listener receives no event for an editor that is
      // already active.
      IEditorPart currentEditor = getCurrentEditor();
      if (currentEditor != null) {
        instance.updateContext(currentEditor);
      }
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(instance);
    }
  }

  private static IEditorPart getCurrentEditor() {
    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (activeWorkbenchWindow == null) {
      return null;
    }

    IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
    if (activePage == null) {
      return null;
    }

    IEditorPart activeEditor = activePage.getActiveEditor();
    if (activeEditor == null) {
      return null;
    }
    return activeEditor;
  }

  /**
   * Only resources in projects with the Mule or SDK nature update the design context. When
   * MuleRuntime cannot build a project, a MultiPageMessageFlowEditor may still supply its own. The
   * editor-changed event fires for any editor with a non-null input, even a non-Mule project or
   * after a CoreException.
   */
  private void updateContext(IEditorPart editorPart) {
    IEditorInput editorInput = editorPart.getEditorInput();
    if (editorInput != null) {
      IResource editorInputAsResource = (IResource) editorInput.getAdapter(IResource.class);
      try {
        if (editorInputAsResource != null) {
          IProject project = editorInputAsResource.getProject();
          if (CoreUtils.hasMuleNature(project) || CoreUtils.hasSDKNature(project)) {
            IMuleProject muleProject = MuleRuntime.create(project);
            if (muleProject != null) {
              doUpdate(muleProject, editorInputAsResource);
            } else {
              if (editorPart instanceof MultiPageMessageFlowEditor) { // particular case only for MultiPageMessageFlowEditor
                IMuleProject muleProjectFromEditor =
                    ((MultiPageMessageFlowEditor) editorPart).getOwnMuleProject();
                if (muleProjectFromEditor != null) {
                  doUpdate(muleProjectFromEditor, editorInputAsResource);
                }
              }
            }
          }
        }
      } catch (CoreException e) {
        MuleCorePlugin.logError("There was an error retrieving the muleProject from this editor part: " + editorPart, e);
      }
      MuleCorePlugin.getEventBus().fireEvent(new CurrentEditorPartChangedEvent(editorPart));
    }
  }

  /**
   * Maps the resource to its editing scope through the contribution manager, then delegates to the
   * scope overload.
   */
  public void doUpdate(IMuleProject muleProject, IResource resource) {
    EditingScope scope = ProjectStructureContributionManager.getDefault().getScope(resource);
    doUpdate(muleProject, scope);

  }

  public void doUpdate(IMuleProject muleProject, EditingScope scope) {
    if (debug) {
      System.out.println("***** updateContext *****");
    }
    // The context is updated before the event fires, so listeners reading the design context see
    // the new project.
    MuleCorePlugin.getDefaultDesignContext().updateContext(muleProject, scope);
    MuleCorePlugin.getEventBus().fireEvent(new MuleProjectChangedEvent(muleProject));
  }

  private void clearContext() {
    if (debug) {
      System.out.println("***** clearContext *****");
    }
    // Disposes the context, then announces a null project and a null editor so listeners drop
    // their state.
    MuleCorePlugin.getDefaultDesignContext().dispose();
    MuleCorePlugin.getEventBus().fireEvent(new MuleProjectChangedEvent(null));
    MuleCorePlugin.getEventBus().fireEvent(new CurrentEditorPartChangedEvent(null));
  }

  private IEditorPart getEditor(IWorkbenchPartReference partRef) {
    // false keeps the workbench from restoring a part just to answer; views and unrestored editors
    // give null here.
    IWorkbenchPart part = partRef.getPart(false);
    if (part instanceof IEditorPart) {
      return (IEditorPart) part;
    }
    return null;
  }

  @Override
  public void partOpened(IWorkbenchPartReference partRef) {
    if (debug) {
      System.out.println("***** partOpened " + partRef.getId() + " *****");
    }
    IEditorPart editorPart = getEditor(partRef);
    if (editorPart != null) {
      updateContext(editorPart);
    }
  }

  @Override
  public void partClosed(IWorkbenchPartReference partRef) {
    if (debug) {
      System.out.println("***** partClosed " + partRef.getId() + " *****");
    }
    IEditorPart editorPart = getEditor(partRef);
    // Closing a background editor leaves the context of the visible one intact.
    if (editorPart != null && editorPart == visibleEditor) {
      clearContext();
    }

    // Cleared before the lookup so a closed editor is never kept; if the active page has no flow
    // editor it stays null.
    visibleEditor = null;
    MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
    if (flowEditorFromActivePage != null) {
      visibleEditor = flowEditorFromActivePage;
      updateContext(flowEditorFromActivePage);
    }
  }

  @Override
  public void partActivated(IWorkbenchPartReference partRef) {
    if (debug) {
      System.out.println("***** partActivated " + partRef.getId() + " *****");
    }
    IEditorPart editorPart = getEditor(partRef);
    if (editorPart != null) {
      updateContext(editorPart);
    }
  }

  @Override
  public void partBroughtToTop(IWorkbenchPartReference partRef) {
    IEditorPart editorPart = getEditor(partRef);
    if (editorPart != null) {
      visibleEditor = editorPart;
      updateContext(editorPart);
    }
  }

  @Override
  public void partVisible(IWorkbenchPartReference partRef) {
    if (debug) {
      System.out.println("***** partVisible " + partRef.getId() + " *****");
    }
    IEditorPart editorPart = getEditor(partRef);
    if (editorPart != null) {
      visibleEditor = editorPart;
      updateContext(editorPart);
    }
  }

  @Override
  public void partInputChanged(IWorkbenchPartReference partRef) {
  }

  public void partDeactivated(IWorkbenchPartReference partRef) {
  }

  public void partHidden(IWorkbenchPartReference partRef) {
    if (debug) {
      System.out.println("***** partHidden " + partRef.getId() + " *****");
    }
    // Looks up the part without using the result; hiding leaves the context unchanged.
    getEditor(partRef);
  }

}
