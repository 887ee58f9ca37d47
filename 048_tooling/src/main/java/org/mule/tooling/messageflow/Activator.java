/*
 * Manages the message flow plug-in's life cycle. It keeps the shared instance, which start sets
 * and stop clears, and offers helpers for statuses and error dialogs. The constructor subscribes
 * to edit-part selection events on the core event bus. When a multi-page flow editor is active,
 * the selected entity is visited, and node-like entities mark the editor's location in the page
 * navigation history. start schedules two UI-thread jobs: one initializes the design-context
 * updater listener, and the other registers a listener that closes a project's open flow editors
 * before the project is moved, then initializes the package explorer contributor.
 */
package org.mule.tooling.messageflow;

import java.lang.reflect.Method;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.undo.MoveProjectOperation;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.WorkbenchJob;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.IEditPartSelectedEventListener;
import org.mule.tooling.messageflow.explorer.MulePackageExplorerContributor;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.ui.widgets.image.PluginImageRegistry;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public class Activator extends AbstractUIPlugin {

  /**
   * Public plugin constants
   */
  public static final String PLUGIN_ID = "org.mule.tooling.messageflow"; //$NON-NLS-1$
  public static final String EXT_POINT_XML_EDITOR = "org.mule.tooling.messageflow.xmlEditor";

  // The shared instance
  private static Activator plugin;

  /**
   * Keeps the event bus registrations made in the constructor so that stop can remove them with
   * unregister.
   */
  private EventBusHelper helper = new EventBusHelper();

  /**
   * The constructor
   */
  public Activator() {
    final EventBus eventBus = MuleCorePlugin.getEventBus();
    // The listener is registered at construction, not in start, and it stays active until stop
    // calls helper.unregister.
    this.helper.registerListener(eventBus, EditPartEventTypes.ON_EDIT_PART_SELECTED, new IEditPartSelectedEventListener() {

      @Override
      public void onEditPartSelected(MuleConfiguration configuration, EntityEditPart<?> part) {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // getActiveWorkbenchWindow returns null off the UI thread or when no window is active, and
        // the selection is then ignored.
        if (workbenchWindow == null) {
          return;
        }
        IWorkbenchPage activePage = workbenchWindow.getActivePage();
        // Only the multi-page flow editor is tracked, because TrackableEditPartVisitor casts the
        // active editor to that type. A null page or any other editor skips tracking.
        if (activePage != null && activePage.getActiveEditor() instanceof MultiPageMessageFlowEditor) {
          part.getEntity().accept(new TrackableEditPartVisitor(activePage));
        }
      }
    });
  }

  /**
   * Runs StudioDesignContextUpdaterListener.initialize later on the UI thread through a
   * WorkbenchJob, rather than inline during start.
   */
  void scheduleRegisterListenerJob() {
    WorkbenchJob job = new WorkbenchJob("Register edit part listener") {

      @Override
      public IStatus runInUIThread(IProgressMonitor monitor) {
        StudioDesignContextUpdaterListener.initialize();
        return Status.OK_STATUS;
      }
    };

    job.schedule();
  }

  private static PluginImageRegistry imageRegistry;

  /**
   * Creates the registry on first call from the shared instance's bundle. It must only be called
   * after start has set plugin, or getDefault returns null here.
   */
  public static PluginImageRegistry getImages() {
    if (imageRegistry == null) {
      imageRegistry = new PluginImageRegistry(getDefault().getBundle());
    }

    return imageRegistry;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Set right after super.start so that getDefault and getImages already work when the jobs
    // scheduled below run.
    plugin = this;

    scheduleRegisterListenerJob();

    WorkbenchJob workbenchJob = new WorkbenchJob("Register project move listener") {

      @Override
      public IStatus runInUIThread(IProgressMonitor monitor) {
        // detect project move, to close the related editor
        IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
        history.addOperationHistoryListener(new ProjectMoveListener());

        new MulePackageExplorerContributor().init();

        return Status.OK_STATUS;
      }
    };
    workbenchJob.schedule();
  }

  private static final class ProjectMoveListener implements IOperationHistoryListener {

    @Override
    public void historyNotification(OperationHistoryEvent event) {
      final IUndoableOperation operation = event.getOperation();
      // Only ABOUT_TO_EXECUTE is handled, so the editors close before the move runs. Other event
      // types and other operations are passed over.
      if (event.getEventType() == OperationHistoryEvent.ABOUT_TO_EXECUTE
          && operation instanceof MoveProjectOperation) {
        try {

          // the project accessor is not public, so it is reached by reflection
          Method m = operation.getClass().getDeclaredMethod("getProject");
          m.setAccessible(true);
          final IProject project = (IProject) m.invoke(operation);
          // Closing editors touches SWT widgets, so it runs on the display thread. syncExec blocks
          // this notification until the closing finishes, and only then does the move go ahead.
          Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
              // Editors are looked up by project name, and the ones in flow mode and the ones in
              // XML mode are closed alike.
              MultiPageMessageFlowEditor.OpenEditors editors = MultiPageMessageFlowEditor.selectOpenEditorsOfProject(project.getName());
              for (MultiPageMessageFlowEditor ed : editors.editorsInFlowMode) {
                ed.close(false);
              }
              for (MultiPageMessageFlowEditor ed : editors.editorsInXmlMode) {
                ed.close(false);
              }
            }
          });
        } catch (Exception e) {
          // something wrong will have happen, just print and ignore
          e.printStackTrace();
        }

      }
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    // From here on getDefault returns null. The constructor's event bus listeners are removed
    // before the superclass shuts down.
    plugin = null;
    this.helper.unregister();
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static Activator getDefault() {
    return plugin;
  }

  /**
   * Every status built here carries PLUGIN_ID as its plug-in identifier.
   */
  public static IStatus createStatus(int severity, String message, Throwable t) {
    return new Status(severity, PLUGIN_ID, message, t);
  }

  public static IStatus createStatus(int severity, String message) {
    return new Status(severity, PLUGIN_ID, message);
  }

  public static void openError(Shell shell, Exception e) {
    // The exception's message is used both as the dialog message and as the message of the ERROR
    // status shown in its details.
    ErrorDialog.openError(shell, "Error", e.getMessage(), createStatus(IStatus.ERROR, e.getMessage()));
  }

  /**
   * Marks the active flow editor's location for containers, comment nodes, multi-source, response,
   * endpoint, pattern, splitter and unknown nodes. Configurations, global elements, nested
   * containers, compartments, lanes and routes are deliberately ignored.
   */
  private class TrackableEditPartVisitor implements MessageFlowEntityVisitor {

    private IWorkbenchPage activePage;
    private MultiPageMessageFlowEditor activeEditor;

    public TrackableEditPartVisitor(IWorkbenchPage activePage) {
      this.activePage = activePage;
      // The cast holds because the selection listener builds this visitor only after checking that
      // the active editor is a MultiPageMessageFlowEditor. The editor is captured once, at
      // construction.
      this.activeEditor = (MultiPageMessageFlowEditor) activePage.getActiveEditor();
    }

    @Override
    public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {}

    @Override
    public void visitGlobalElement(GlobalElement globalElement) {}

    @Override
    public void visitContainer(Container container) {
      track();
    }

    @Override
    public void visitCommentNode(CommentContainer commentNode) {
      track();
    }

    @Override
    public void visitNestedContainer(NestedContainer nestedContainer) {}

    @Override
    public void visitCompartment(Compartment compartment) {}

    @Override
    public void visitCompartmentLane(CompartmentLane lane) {}

    @Override
    public void visitRoute(Route route) {}

    @Override
    public void visitMultiSourceNode(MultiSourceNode multiSource) {
      track();
    }

    @Override
    public void visitResponseNode(ResponseNode responseNode) {
      track();
    }

    @Override
    public void visitEndpointNode(EndpointNode endpoint) {
      track();
    }

    @Override
    public void visitPatternNode(PatternNode pattern) {
      track();
    }

    @Override
    public void visitSplitterNode(SplitterNode splitter) {
      track();
    }

    @Override
    public void visitGlobalUnknown(GlobalUnknown globalUnknown) {}

    @Override
    public void visitUnknownNode(UnknownNode unknownNode) {
      track();
    }

    private void track() {
      // Records the flow editor page in the workbench navigation history, so that back and forward
      // navigation can return to it.
      activePage.getNavigationHistory().markLocation(activeEditor.getFlowEditor());
    }
  }
}
