/*
 * Provides the graphical canvas page of a multi-page editor for one XML configuration file, backed
 * by a GEF viewer, command stack and action registry. init calls setInput, which resolves the
 * project and loads the configuration from the project's configurations cache; it then builds the
 * edit domain, actions and listeners. createPartControl builds the viewer, whose contents are the
 * decorator held in modelRoot. Command stack events and the forceDirty flag drive the dirty state,
 * and doSave clears both. Event bus listeners reload the canvas or refresh error decorations. An
 * activation listener prompts to reload when the file changes on disk.
 */
package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.Tool;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.builder.MuleMarkers;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.cache.MuleConfigurationUtils;
import org.mule.tooling.core.dom.location.IElementLocation;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IThemeChangedListener;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.generator.errors.messageflow.MuleErrorFactory;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleConfigurationEntityLocator;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.messageflow.ScrollingGraphicalViewerWithoutGrid;
import org.mule.tooling.messageflow.StudioDesignContextUpdaterListener;
import org.mule.tooling.messageflow.action.CopyAction;
import org.mule.tooling.messageflow.action.GoToXMLFromSelectedAction;
import org.mule.tooling.messageflow.action.PasteAction;
import org.mule.tooling.messageflow.action.PasteActionToTheEnd;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.MessageFlowEditPartFactory;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.messageflow.editpart.ScalableRootWithoutGridEditPart;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.EditPartSelectedEvent;
import org.mule.tooling.messageflow.events.INewElementCreatedOnCanvasListener;
import org.mule.tooling.messageflow.events.IRefreshRequestedEventListener;
import org.mule.tooling.messageflow.figure.FigureImageRegistry;
import org.mule.tooling.messageflow.outline.MessageFlowOutlinePage;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MuleConfigurationTraverser;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.path.MulePathsCache;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.utils.OsDetect;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * Implements CommandStackEventListener so that stackChanged can refresh the dirty state, and
 * INavigationLocationProvider so that selected edit parts can be recorded in navigation history.
 */
@SuppressWarnings({"rawtypes"})
public class MessageFlowEditor extends EditorPart implements CommandStackEventListener, INavigationLocationProvider {

  // View that initPalette brings forward if it is already on the active page.
  private static final String PALETTE_VIEW_ID = "org.mule.tooling.ui.palette.PaletteView";
  public static final String ID = "org.mule.tooling.messageflow.messageFlowEditor";

  // Created in initEditDomain; its command stack's dirty flag feeds isDirty. dispose sets it to
  // null, which is why isDirty checks it for null.
  protected CustomDefaultEditDomain editDomain;
  // Built in initActionRegistry; createMessageFlowViewer later adds the zoom actions to it.
  protected ActionRegistry actionRegistry;

  /**
   * Actions registered by this editor in its action registry.
   */
  private List<IAction> actions;
  // Created lazily by getSelectionSynchronizer.
  private SelectionSynchronizer synchronizer;

  // Listens to both the command stack and the workbench selection service; it is added in
  // initGraphEditorListener and removed again in dispose.
  private MessageFlowActionManager actionManager;

  protected GraphicalViewer viewer;

  protected IMuleProject project;
  // Decorator around muleConfiguration that serves as the viewer's contents; updateModelRoot
  // rebuilds it each time the configuration is replaced.
  protected MuleConfigurationDecorator modelRoot;
  protected MuleConfiguration muleConfiguration;

  // Notified by fireInputChanged whenever the input or configuration is replaced.
  private List<IMessageFlowEditorListener> listeners = new ArrayList<IMessageFlowEditorListener>();
  // Makes isDirty return true even when the command stack is clean; only doSave resets it.
  private boolean forceDirty = false;

  // Records every event bus registration made here so that dispose can drop them all with a single
  // unregister call.
  private EventBusHelper eventBusHelper = new EventBusHelper();
  private IXmlConfigurationProvider xmlConfigurationProvider;
  // Starts true; setMuleConfiguration registers the configuration in the not-saved cache only
  // while this is false, and reloadContents is the only place that sets it to false.
  private boolean corruptedConfig = true;
  // Set by dispose; the asynchronous runnables check it because they may run after the editor has
  // been closed.
  private boolean disposed;
  private DefaultSelectionChangedListener defaultSelectionChangedListener;
  // Handle returned by setFocusContext(true), which focus loss uses to deactivate the same
  // context.
  private IContextActivation activateContext;
  private MultiPageMessageFlowEditor multiPageMessageFlowEditor;

  // Guards handleActivation. It is cleared while checkState runs so the check cannot start again,
  // cleared by doSave, and set again by the saved listener's onAfterSave.
  private boolean fHandleActivation = true;
  // Read and written under synchronized(this). It becomes false when the user declines to reload a
  // changed file, and windowActivated or partOpened turn it back on.
  private boolean fIsCheckEnabled = true;
  private ActivationListener fActivationListener;
  private IMessageFlowEditorSavedListener editorSavedListener;
  // When true, the edit domain gets a NoOpCommandStack and no saved listener is registered.
  private final boolean readOnly;

  // Watches workbench parts and windows so that, when this page becomes active again, the input
  // file is checked for changes made on disk.
  class ActivationListener implements IPartListener, IWindowListener {

    private IWorkbenchPart fActivePart;
    private IPartService fPartService;

    /**
     * Registers itself with the part service and the workbench right away; dispose must be called
     * to remove both registrations.
     */
    public ActivationListener(IPartService partService) {
      fPartService = partService;
      fPartService.addPartListener(this);
      PlatformUI.getWorkbench().addWindowListener(this);
    }

    public void dispose() {
      fPartService.removePartListener(this);
      PlatformUI.getWorkbench().removeWindowListener(this);
      fPartService = null;
    }

    /**
     * Runs the file check only for this editor, or for a part whose getAdapter returns this
     * editor.
     */
    private void handleActivation() {
      if (!fHandleActivation) {
        return;
      }
      if (fActivePart == MessageFlowEditor.this || (fActivePart != null &&
                                                    fActivePart.getAdapter(MessageFlowEditor.class) == MessageFlowEditor.this)) {
        // Clearing the flag around safelyCheckState keeps activation events raised while the
        // question dialog is open from starting a second check; finally restores it even if the
        // check throws.
        fHandleActivation = false;
        try {
          safelyCheckState(MessageFlowEditor.this.getEditorInput());
        } finally {
          fHandleActivation = true;
        }
      }
    }

    /**
     * Turns checks back on, then defers the check with asyncExec. It runs only if the flag is
     * still set, the window is this editor's window and this page is the active page of the
     * multi-page editor.
     */
    public void windowActivated(final IWorkbenchWindow window) {
      enableChecking(true);
      window.getShell().getDisplay().asyncExec(new Runnable() {

        @Override
        public void run() {
          if (fHandleActivation && window == getEditorSite().getWorkbenchWindow()
              && multiPageMessageFlowEditor.getActiveEditor() == MessageFlowEditor.this) {
            handleActivation();
          }
        }
      });
    }

    public void windowDeactivated(IWorkbenchWindow window) {}

    public void windowClosed(IWorkbenchWindow window) {}

    public void windowOpened(IWorkbenchWindow window) {}

    /**
     * Records the part, but checks only while this page is the multi-page editor's active editor,
     * so other pages of the same container do not trigger the prompt.
     */
    public void partActivated(IWorkbenchPart part) {
      fActivePart = part;
      if (multiPageMessageFlowEditor.getActiveEditor() == MessageFlowEditor.this) {
        handleActivation();
      }
    }

    public void partBroughtToTop(IWorkbenchPart part) {}

    /**
     * Clearing the active part makes any later handleActivation call do nothing until a part is
     * activated again.
     */
    public void partClosed(IWorkbenchPart part) {
      fActivePart = null;
    }

    public void partDeactivated(IWorkbenchPart part) {
      fActivePart = null;

    }

    /**
     * Opening a part resets both flags, undoing an earlier "no" answer in
     * handleEditorInputChanged.
     */
    public void partOpened(IWorkbenchPart part) {
      enableChecking(true);
      fHandleActivation = true;
    }
  }

  /**
   * Creates a new MessageFlowEditor page for the given multi-page editor.
   */
  public MessageFlowEditor(MultiPageMessageFlowEditor multiPageMessageFlowEditor,
                           IXmlConfigurationProvider xmlConfigurationProvider,
                           boolean readOnly) {
    this.multiPageMessageFlowEditor = multiPageMessageFlowEditor;
    this.readOnly = readOnly;
    // doSave turns activation handling off. This listener turns it back on after the multi-page
    // editor has saved, so the save itself does not raise the file-changed prompt.
    if (!readOnly) {
      this.editorSavedListener = new IMessageFlowEditorSavedListener() {
        @Override
        public void onBeforeSave() {}

        @Override
        public void onAfterSave() {
          MessageFlowEditor.this.enableHandleActivation(true);
        }
      };
      multiPageMessageFlowEditor.addSavedListener(this.editorSavedListener);
    }
    // Must be set before init calls setInput, because setMuleConfiguration passes this provider to
    // the configurations cache.
    this.xmlConfigurationProvider = xmlConfigurationProvider;
  }

  public void goToXml(IElementLocation elementLocation) {
    xmlConfigurationProvider.goToXml(elementLocation);
  }

  // Escapes the display name before it goes into the XML comment, then reloads the multi-page UI
  // so the canvas shows the changed XML.
  public void toggleComment(IElementLocation location, String name) {
    xmlConfigurationProvider.toggleComment(location, escapeName(name));
    multiPageMessageFlowEditor.reloadUI();
  }

  private String escapeName(String displayName) {
    // Double quotes become &quot; and each "--" becomes &#45;&#45;, because a name with "--"
    // cannot be placed inside an XML comment. For example, say "hi" -- now becomes say
    // &quot;hi&quot; &#45;&#45; now. Both patterns are plain text to replaceAll, since neither
    // holds a regex metacharacter.
    return displayName.replaceAll("\"", "&quot;").replaceAll("--", "&#45;&#45;");
  }

  /**
   * Initializes the editor for the given input and registers its listeners.
   * 
   * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
   *      org.eclipse.ui.IEditorInput)
   */
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    // setInput loads muleConfiguration, which the check below needs, so it has to run first.
    setSite(site);
    setInput(input);

    if (wasInitializedSucessfully()) {
      // Order matters: initGraphEditorListener attaches to the edit domain's command stack, and
      // the MessageFlowActionManager it creates reads the action registry, so both must exist
      // before it runs.
      initEditDomain();
      initPalette();
      initActionRegistry();
      initGraphEditorListener();
      // Every file event reaches refreshEditorAfterDeletingApplicationsTypesFile. Error
      // decorations are refreshed only when the event concerns this editor's existing input file
      // and its message-flow error markers changed.
      eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED,
                                      (FileChangedEventListener) event -> {
                                        IFile file = event.getFile();
                                        if (file.exists() && file.equals(getInputXmlConfigFile())
                                            && event.markerTypeChanged("org.mule.tooling.core.messageFlowError")) {
                                          // Marker events can arrive off the UI thread, so the
                                          // refresh is posted to the display. It is skipped if the
                                          // editor was disposed while the refresh was waiting.
                                          Display.getDefault().asyncExec(() -> {
                                            if (!isDisposed()) {
                                              StudioDesignContextRunner.runSilentWithMuleProject((Callable<Void>) () -> {
                                                updateEntityErrors();
                                                return null;
                                              }, getMuleProject());
                                            }
                                          });
                                        }
                                        refreshEditorAfterDeletingApplicationsTypesFile(event);
                                      });

      StudioDesignContextUpdaterListener.initialize();

      // Created last, using the part service of the site's window; dispose releases it first.
      this.fActivationListener = new ActivationListener(site.getWorkbenchWindow().getPartService());

    } else {
      throw new RuntimeException("Unable to initialize editor. No muleConfiguration available");
    }
  }

  // Brings the palette view forward only when findView already finds it on the active page. If it
  // is absent, nothing is opened, and a failure to show it is logged.
  private void initPalette() {
    // Load palette
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IViewPart mulePalette = page.findView(PALETTE_VIEW_ID);
    if (mulePalette != null) {
      page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      try {
        page.showView(PALETTE_VIEW_ID);
      } catch (PartInitException e) {
        MuleCorePlugin.logError("Could not initialize Palette view", e);
        e.printStackTrace();
      }
    }
  }

  // True once setInput has stored a non-null configuration.
  private boolean wasInitializedSucessfully() {
    if (muleConfiguration == null) {
      return false;
    }
    return true;
  }

  // Called at the end of createPartControl, because the selection listener is added to the viewer
  // that createForms builds.
  protected void initListeners() {
    defaultSelectionChangedListener = new DefaultSelectionChangedListener(this);
    addSelectionChangedListener(defaultSelectionChangedListener);
    EventBus eventBus = MuleCorePlugin.getEventBus();
    // A theme change flushes the undo history, rebuilds the canvas and clears the shared figure
    // image cache so figures are redrawn with the new theme.
    eventBusHelper.registerListener(eventBus, CoreEventTypes.ON_THEME_CHANGED, new IThemeChangedListener() {

      @Override
      public void onThemeChanged() {
        editDomain.getCommandStack().flush();
        reload();
        FigureImageRegistry.flushDefault();
      }
    });
    eventBusHelper.registerListener(eventBus, EditPartEventTypes.REFRESH_REQUESTED, new IRefreshRequestedEventListener() {

      @Override
      public void onRefreshRequested(MessageFlowEditor editor) {
        // A null editor in the event means the refresh is meant for every open editor.
        if (editor == null || editor == MessageFlowEditor.this) {
          reload();
        }
      }
    });
    // Registered as a UI listener. A null path means the entity is not in this configuration, so
    // editors for other files ignore the event.
    eventBusHelper.registerUIListener(eventBus, EditPartEventTypes.ON_ELEMENT_CREATED_ON_CANVAS,
                                      new INewElementCreatedOnCanvasListener() {

                                        @Override
                                        public void onCreatedNewElementOnCanvas(IMuleProject project, IMessageFlowEntity entity) {
                                          MulePath mulePath = muleConfiguration.getPathFor(entity);
                                          if (mulePath != null) {
                                            AnalyticsRecordsFactory.withCurrentMuleProject(Events.CANVAS_ADD_COMPONENT)
                                                .withConnectorProperty((MessageFlowEntity) entity, project)
                                                .track();
                                            // The properties view is opened first, and selection
                                            // is deferred because the edit part for the new entity
                                            // may not exist yet when the event fires.
                                            openPropertiesView();
                                            asyncSelectAndScroll(mulePath);
                                          }
                                        }
                                      });
  }

  private void refreshEditorAfterDeletingApplicationsTypesFile(FileChangedEvent event) {
    // Any deletion of a file that MuleResourceUtils classifies as an application types file
    // reloads the canvas, whichever file the editor shows.
    if (event.isEventType(FileChangedEvent.ChangeType.DELETED) && MuleResourceUtils.isApplicationTypesFile(event.getFile())) {
      reload();
    }
  }

  private void openPropertiesView() {
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // Shows the properties view only when it is not already on the page; VIEW_VISIBLE makes it
    // visible without activating it, and a PartInitException is ignored.
    if (activePage.findView("org.mule.tooling.properties.views.MulePropertiesView") == null) {
      try {
        activePage.showView("org.mule.tooling.properties.views.MulePropertiesView", null, IWorkbenchPage.VIEW_VISIBLE);
      } catch (PartInitException e) {
      }
    }
  }

  // Releases in a set order: workbench listeners first, then disposed is set before the event bus
  // listeners go, so runnables that are already queued see it. The configuration is then dropped
  // from the not-saved cache, the selection is cleared, and the fields are set to null.
  public void dispose() {
    if (fActivationListener != null) {
      fActivationListener.dispose();
      fActivationListener = null;
    }
    disposed = true;
    eventBusHelper.unregister();
    actionRegistry.dispose();
    for (IAction action : actions) {
      actionRegistry.removeAction(action);
    }
    editDomain.getCommandStack().removeCommandStackListener(actionManager);
    editDomain.getCommandStack().removeCommandStackEventListener(this);

    getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(actionManager);

    // Removes the unsaved copy that setMuleConfiguration registered for this file, so the cache no
    // longer serves it after the editor closes.
    IMuleConfigurationsCache configurationsCache = getMuleProject().getConfigurationsCache();

    if (configurationsCache != null) {
      configurationsCache.removeNotSavedConfig(getInputXmlConfigFile());
    }

    editDomain.setEditorPart(null);

    viewer.removeSelectionChangedListener(defaultSelectionChangedListener);
    viewer.getContextMenu().dispose();
    listeners.clear();

    ScrollingGraphicalViewerWithoutGrid graphicalView = (ScrollingGraphicalViewerWithoutGrid) this.getGraphicalViewer();
    graphicalView.clearSelectionListeners();
    graphicalView.setSelection(StructuredSelection.EMPTY);

    viewer.setSelection(StructuredSelection.EMPTY);

    viewer = null;
    listeners = null;
    editDomain = null;
    xmlConfigurationProvider = null;
    multiPageMessageFlowEditor.removeSavedListener(editorSavedListener);
    multiPageMessageFlowEditor = null;

    // Swaps in an EmptyEditorSite before super.dispose.
    setSite(new EmptyEditorSite());
    super.dispose();
  }

  public boolean isDisposed() {
    return disposed;
  }

  public void addListener(IMessageFlowEditorListener listener) {
    listeners.add(listener);
  }

  public void removeListener(IMessageFlowEditorListener listener) {
    listeners.remove(listener);
  }

  /**
   * Marks the editor as dirty regardless of the command stack state.
   */
  protected void forceModified() {
    // Firing PROP_DIRTY makes the workbench call isDirty again, which now returns true.
    this.forceDirty = true;
    firePropertyChange(ISaveablePart.PROP_DIRTY);
  }

  // Dirty when the command stack has changes since its save point, or when forceModified was
  // called. After dispose only forceDirty counts.
  public boolean isDirty() {
    if ((editDomain != null && editDomain.getCommandStack().isDirty()) || forceDirty) {
      return true;
    }
    return false;
  }

  public boolean isSaveAsAllowed() {
    return false;
  }

  @Override
  protected void setInput(IEditorInput input) {
    super.setInput(input);
    IFile fileInput = getInputXmlConfigFile();

    IMuleProject project = MuleRuntime.create(fileInput.getProject());
    if (project == null) {
      this.project = MuleCorePlugin.getDesignContext().getMuleProject();
    } else {
      this.project = project;
    }

    MuleConfiguration configuration = this.project.getConfigurationsCache().getConfiguration(fileInput);

    if (configuration == null) {
      configuration = MuleConfigurationUtils.createEmptyMuleConfiguration(this.project, fileInput);
      corruptedConfig = true;
    }
    setMuleConfiguration(configuration);
    // The decorator is rebuilt and listeners are told only after the configuration has been
    // replaced, so both see the new model.
    updateModelRoot();
    fireInputChanged();
  }

  // Swaps in a freshly parsed configuration on the UI thread, synchronously, with the project
  // context and the file's editing scope.
  public void reloadContents(final MuleConfiguration config) {

    final EditingScope editingScope = ProjectStructureContributionManager.getDefault().getScope(this.getInputXmlConfigFile());

    StudioDesignContextRunner.syncExecSilentWithContextInUI(new Callable<Void>() {

      @Override
      public Void call() throws Exception {
        // Must come before setMuleConfiguration so that the new configuration is registered in the
        // not-saved cache.
        corruptedConfig = false;
        // Flushing drops undo history whose commands refer to the old model.
        editDomain.getCommandStack().flush();
        // The name and description are copied from the current configuration before it is
        // replaced; the new one keeps them.
        config.setName(muleConfiguration.getName());
        config.setDescription(muleConfiguration.getDescription());
        setMuleConfiguration(config);
        updateModelRoot();
        // setContents recreates every edit part from the new decorator, so the error decorations
        // are applied again afterwards.
        viewer.setContents(modelRoot);
        fireInputChanged();
        updateEntityErrors();
        return null;
      }
    }, getMuleProject(), editingScope);
  }

  /**
   * reload the contents of the Editor from the contents of modelRoot
   */
  public void reload() {
    reload(modelRoot, viewer);
  }

  // Uses Display.getCurrent, so callers must be on the UI thread. The scroll is deferred until
  // pending layout has run, and skipped if the editor was disposed.
  public void asyncScroll(EntityEditPart<?> editPart) {
    Display.getCurrent().asyncExec(() -> {
      if (!isDisposed()) {
        scrollToLocation(editPart);
      }
    });
  }

  public void asyncSelectAndScroll(EntityEditPart<?> editPart) {
    Display.getCurrent().asyncExec(() -> {
      if (!isDisposed()) {
        selectAndScroll(editPart);
      }
    });
  }

  // Resolves the entity and its edit part when the runnable runs rather than when it is queued, so
  // elements just added to the model can be found. Nothing happens if no edit part matches.
  public void asyncSelectAndScroll(MulePath mulePath) {
    Display.getCurrent().asyncExec(() -> {
      if (!isDisposed()) {
        MessageFlowEntity currentEntity = muleConfiguration.getEntityFor(mulePath);
        EntityEditPart<?> editPart = findEditPartInRegistry(viewer, currentEntity);
        if (editPart != null) {
          selectAndScroll(editPart);
        }
      }
    });
  }

  // Centres the part in the viewport. For example, a part at x=500 and 100 wide in an 800-wide
  // viewport scrolls to 500 - 400 + 50 = 150, which puts the part's centre at 550 in the middle of
  // the view.
  public void scrollToLocationWithSize(Dimension editPartSize, Rectangle editPartLocation) {
    FigureCanvas figureCanvas = (FigureCanvas) this.getGraphicalViewer().getControl();
    Dimension viewPortSize = figureCanvas.getViewport().getSize();
    figureCanvas.scrollTo(editPartLocation.x - viewPortSize.width / 2 + editPartSize.width / 2,
                          editPartLocation.y - viewPortSize.height / 2 + editPartSize.height / 2);
  }

  public MuleConfigurationDecorator getModelRoot() {
    return modelRoot;
  }

  protected void fireInputChanged() {
    for (IMessageFlowEditorListener listener : listeners) {
      listener.inputChanged();
    }
  }

  // Redraws the canvas from the given root while keeping the selection. It notes the entity of the
  // first selected edit part, if that part is an EntityEditPart, recreates all edit parts, then
  // selects the new edit part for the same entity if one exists.
  public void reload(final MuleConfigurationDecorator modelRoot, final GraphicalViewer viewer) {
    EditingScope editingScope = ProjectStructureContributionManager.getDefault().getScope(this.getInputXmlConfigFile());
    StudioDesignContextRunner.runSilentWithContextInUI(new Callable<Void>() {

      @Override
      public Void call() throws Exception {
        List<?> selectedEditParts = viewer.getSelectedEditParts();
        MessageFlowEntity entity = null;
        if (!selectedEditParts.isEmpty()) {
          Object editPart = selectedEditParts.get(0);
          if (editPart instanceof EntityEditPart) {
            entity = ((EntityEditPart) editPart).getEntity();
          }
        }
        viewer.setContents(modelRoot);
        EntityEditPart<?> editPartToSelect = findEditPart(entity);
        if (editPartToSelect != null) {
          viewer.setSelection(new StructuredSelection(editPartToSelect));
        }
        return null;
      }
    }, getMuleProject(), editingScope);
  }

  public IFile getInputXmlConfigFile() {
    // Adapts the editor input to the workspace file; the other file-based methods rely on this
    // returning the configuration XML file.
    return (IFile) getEditorInput().getAdapter(IFile.class);
  }

  // Domain projects are skipped. If the markers cannot be read, the error is logged and the
  // current decorations stay. They also stay when validMarkers rejects the marker set.
  public void updateEntityErrors() {
    if (MuleProjectKind.DOMAIN.classifies(getMuleProject())) {
      return;
    }
    IMarker[] markers;
    try {
      markers = MuleMarkers.findMuleConfigurationMarkers(getInputXmlConfigFile());
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error while trying to get error markers", e);
      return;
    }
    if (validMarkers(markers)) {
      MessageFlowEntityError[] muleErrors = MuleErrorFactory.createMessageFlowErrorFromMarkers(markers, getInputXmlConfigFile());
      updateEntityErrors(muleErrors);
    }
  }

  // Rejects the whole set if any marker has no entity id attribute, or if a valid paths cache does
  // not contain that path. While the cache is invalid, paths are not checked. An empty array
  // passes, so updateEntityErrors then applies an empty map.
  private boolean validMarkers(IMarker[] markers) {
    for (IMarker marker : markers) {
      String entityId = marker.getAttribute("org.mule.tooling.entity.id", null);
      if (entityId == null) {
        return false;
      }
      MulePathsCache pathsCache = getMuleConfiguration().getPathsCache();
      if (pathsCache.isValid()) {
        if (!pathsCache.containsPath(MulePath.fromPath(entityId))) {
          return false;
        }
      }
    }
    return true;
  }

  // Groups MessageFlowEntityError instances by path and ignores other error kinds; for example,
  // two errors on path A and one on path B give two lists. Each path is then resolved to an entity
  // and its edit part, and the resulting map goes to the configuration edit part.
  public void updateEntityErrors(IMuleError[] muleErrors) {
    if (isDisposed()) {
      return;
    }
    MuleConfiguration config = getMuleConfiguration();
    Map<String, List<MessageFlowEntityError>> errors = new HashMap<String, List<MessageFlowEntityError>>();
    for (IMuleError error : muleErrors) {
      if (error instanceof MessageFlowEntityError) {
        MessageFlowEntityError messageFlowEntityError = (MessageFlowEntityError) error;
        String path = messageFlowEntityError.getPath();
        List<MessageFlowEntityError> existing = errors.computeIfAbsent(path, x -> new ArrayList<>());
        existing.add(messageFlowEntityError);
      }
    }

    Map<EntityEditPart<?>, List<MessageFlowEntityError>> errorsMap = new HashMap<EntityEditPart<?>, List<MessageFlowEntityError>>();
    for (Entry<String, List<MessageFlowEntityError>> entry : errors.entrySet()) {
      MessageFlowEntity entity = config.getEntityFor(MulePath.fromPath(entry.getKey()), getMuleProject());
      EntityEditPart<?> match = findEditPart(entity);
      errorsMap.put(match, entry.getValue());
    }

    MuleConfigurationEditPart configPart = getMuleConfigurationEditPart();
    if (configPart != null) {
      configPart.applyErrors(errorsMap);
    }
  }

  // The configuration edit part is taken to be the root edit part's first child, and null is
  // returned before any contents are set.
  public MuleConfigurationEditPart getMuleConfigurationEditPart() {
    List<?> children = viewer.getRootEditPart().getChildren();
    return (MuleConfigurationEditPart) (children.isEmpty() ? null : children.get(0));
  }

  public EntityEditPart<?> findEditPart(IMessageFlowEntity entity) {
    return findEditPartInRegistry(viewer, entity);
  }

  // Scans the registry in full, matching any key that is an EntityDecorator whose wrapped entity
  // equals the given one. It returns null for a null entity or when nothing matches.
  @SuppressWarnings("unchecked")
  public static EntityEditPart<?> findEditPartInRegistry(EditPartViewer viewer, IMessageFlowEntity entity) {
    if (entity == null) {
      return null;
    }
    Map<?, ?> registry = (Map<?, ?>) viewer.getEditPartRegistry();
    for (Iterator iterator = registry.keySet().iterator(); iterator.hasNext();) {
      Object current = iterator.next();
      if (current instanceof EntityDecorator<?>) {
        EntityDecorator<?> decorator = (EntityDecorator<?>) current;
        if (decorator.getEntity().equals(entity)) {
          return ((EntityEditPart<?>) registry.get(current));
        }
      }
    }
    return null;
  }

  public boolean containsEditPart(EntityEditPart<?> editPart) {
    Map<?, ?> registry = (Map<?, ?>) viewer.getEditPartRegistry();
    // The registry is keyed by model objects, so the check looks up the edit part's decorator
    // rather than the part itself.
    return registry.containsKey(editPart.getEntityDecorator());
  }

  // Shows only the file name, for example "src/main/app/flow.xml" becomes "flow.xml".
  public String getPartName() {
    IFile file = ((FileEditorInput) getEditorInput()).getFile();
    return file.getProjectRelativePath().lastSegment();
  }

  // Without a model root only a message label is shown. Otherwise the viewer is built, and focus
  // changes switch the focus keybinding context on and off.
  public void createPartControl(Composite parent) {

    if (modelRoot != null) {
      createForms(parent);
      viewer.getControl().addFocusListener(new FocusListener() {

        @Override
        public void focusLost(FocusEvent arg0) {
          setFocusContext(false);
        }

        @Override
        public void focusGained(FocusEvent arg0) {
          setFocusContext(true);
        }
      });

    } else {
      Composite wrapper = new Composite(parent, SWT.NONE);
      wrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      GridLayout layout = new GridLayout(1, false);
      wrapper.setLayout(layout);
      Label label = new Label(wrapper, SWT.NONE);
      label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      label.setText("Unable to open message flow. Close editor, refresh project, and re-open message flow.");
    }

    initListeners();
  }

  // Activates the focus context only when it is not already active. On focus loss it deactivates
  // the last activation this editor recorded.
  public void setFocusContext(boolean focus) {
    IContextService contextService = (IContextService) getSite().getService(IContextService.class);
    if (contextService != null) {
      if (focus) {
        if (!contextService.getActiveContextIds().contains("org.mule.tooling.keybindings.contexts.muleStudioFocus")) {
          activateContext = contextService.activateContext("org.mule.tooling.keybindings.contexts.muleStudioFocus");
        }
      } else {
        if (activateContext != null) {
          contextService.deactivateContext(activateContext);
        }
      }

    }
  }

  // The viewer must exist before updateEntityErrors, which resolves edit parts through it.
  protected void createForms(Composite parent) {

    Composite canvasComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(canvasComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(canvasComposite);

    createMessageFlowViewer(canvasComposite);

    updateEntityErrors();

    IContextService contextService = (IContextService) getSite().getService(IContextService.class);
    contextService.activateContext("org.mule.tooling.keybindings.contexts.muleStudio");
    //use context for keybindings
  }

  public void setFocus() {}

  @SuppressWarnings("unchecked")
  public Object getAdapter(Class adapter) {
    if (adapter == CommandStack.class) {
      return editDomain.getCommandStack();
    }
    if (adapter == ActionRegistry.class) {
      return getActionRegistry();
    }
    if (adapter == IContentOutlinePage.class) {
      return new MessageFlowOutlinePage(multiPageMessageFlowEditor, this);
    }

    if (adapter == ZoomManager.class) {
      return getGraphicalViewer().getProperty(ZoomManager.class.toString());
    }
    return super.getAdapter(adapter);
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    enableHandleActivation(false);
    makePropertiesUnique(getMuleConfiguration());
    editDomain.getCommandStack().markSaveLocation();
    forceDirty = false;
    firePropertyChange(ISaveablePart.PROP_DIRTY);
  }

  // Rebuilds the property collection of every node that the traverser visits. Within each
  // collection, properties with the same name collapse to the last one in list order, for example
  // [a=1, b=2, a=3] gives a=3 and b=2, and the output follows HashMap order, not the original
  // order.
  protected static void makePropertiesUnique(MuleConfiguration conf) {
    MuleConfigurationTraverser visitor = new MuleConfigurationTraverser(conf) {

      protected boolean visitMessageFlowNode(IMessageFlowNode node) {
        IReadOnlyPropertyCollection properties = node.getProperties();
        PropertyCollection newPropertyCollection = visitProperties(properties);
        node.setProperties(newPropertyCollection);
        return super.visitMessageFlowNode(node);
      };


      private PropertyCollection visitProperties(IReadOnlyPropertyCollection properties) {
        // A node without properties receives an empty collection, so it is never left with null.
        if (properties == null) {
          return new PropertyCollection();
        }
        PropertyCollection newPropertyCollection = new PropertyCollection(properties.getElement());
        newPropertyCollection.setName(properties.getName());
        newPropertyCollection.setErased(properties.isErased());
        List<IReadOnlyProperty> generalProperties = properties.getProperties();
        makeUnique(newPropertyCollection, generalProperties);
        // nested collections are rebuilt recursively
        List<IReadOnlyPropertyCollection> collections = properties.getPropertyCollections();
        for (IReadOnlyPropertyCollection collection : collections) {
          newPropertyCollection.addPropertyCollection(visitProperties(collection));
        }
        return newPropertyCollection;
      }

      private void makeUnique(PropertyCollection newPropertyCollection, List<IReadOnlyProperty> properties) {
        HashMap<String, IReadOnlyProperty> uniqueProperties = new HashMap<String, IReadOnlyProperty>();
        for (IReadOnlyProperty property : properties) {
          String name = property.getName();
          uniqueProperties.put(name, property);
        }

        for (Entry<String, IReadOnlyProperty> entry : uniqueProperties.entrySet()) {
          newPropertyCollection.addProperty(PropertiesUtils.toWritableProperty(entry.getValue()));
        }
      }
    };
    visitor.traverse();
  }

  public void doSaveAs() {}

  // Handles only message-flow error markers that carry an entity id; other markers are ignored. If
  // reading the marker fails, an error dialog is shown.
  public void gotoMarker(IMarker marker) {
    try {
      if (marker.isSubtypeOf("org.mule.tooling.core.messageFlowError")) {
        String entityId = (String) marker.getAttribute("org.mule.tooling.entity.id", null);
        if (entityId != null) {
          selectByEntityId(entityId);
        }
      }
    } catch (CoreException e) {
      ErrorDialog.openError(getEditorSite().getShell(), "Error", "Unable to open marker.", e.getStatus());
    }
  }

  public void selectByEntityId(String entityId) {
    IMessageFlowEntity entity = MuleConfigurationEntityLocator.locate(entityId, getMuleConfiguration());
    if (entity != null) {
      selectEntity(entity);
    }
  }

  // Selection and scrolling are deferred to the UI queue, and nothing happens when the entity has
  // no edit part.
  public void selectEntity(IMessageFlowEntity entity) {
    EntityEditPart<?> match = findEditPart(entity);
    if (match != null) {
      asyncSelectAndScroll(match);
    }
  }

  // Runs synchronously and checks every flow. Flows with null names are skipped, and viewer.select
  // replaces the selection, so with duplicate names the last match stays selected.
  public void selectFlowByName(String flowName) {
    List<Container> flows = getMuleConfiguration().getFlows();
    for (Container flow : flows) {
      if (flow.getName() != null && flow.getName().equals(flowName)) {
        EntityEditPart<?> match = findEditPartInRegistry(viewer, flow);
        if (match != null) {
          select(match);
          viewer.reveal(match);
        }
      }
    }
  }


  // In read-only mode, executed commands are dropped, so the model does not change and the stack
  // stays clean. The transactional listener is added in both modes.
  protected void initEditDomain() {
    editDomain = new CustomDefaultEditDomain(this);
    if (readOnly) {
      editDomain.setCommandStack(new NoOpCommandStack());
    }
    editDomain.getCommandStack().addCommandStackEventListener(new TransactionalCommandEventListener());
  }

  protected void initActionRegistry() {
    actionRegistry = new ActionRegistry();

    // The list is kept so that dispose can remove each of these actions from the registry.
    actions = new ArrayList<IAction>();
    actions.add(new UndoAction(this));
    actions.add(new RedoAction(this));
    actions.add(new DeleteAction(this));
    actions.add(new CopyAction(this));
    actions.add(new PasteAction(this));
    actions.add(new PasteActionToTheEnd(this));
    for (IAction action : actions) {
      actionRegistry.registerAction(action);
    }
  }

  protected void initGraphEditorListener() {
    // The action manager follows command stack changes and workbench selection. The editor itself
    // also listens for stack events so stackChanged can update the dirty state.
    actionManager = new MessageFlowActionManager(getActionRegistry());
    editDomain.getCommandStack().addCommandStackListener(actionManager);
    editDomain.getCommandStack().addCommandStackEventListener(this);
    ISelectionService selectionService = this.getSite().getWorkbenchWindow().getSelectionService();
    selectionService.addSelectionListener(actionManager);
  }

  protected void createMessageFlowViewer(Composite parent) {
    viewer = new ScrollingGraphicalViewerWithoutGrid();
    viewer.createControl(parent);
    ScalableRootWithoutGridEditPart root = new ScalableRootWithoutGridEditPart();

    // Besides numeric zoom levels, the zoom manager offers fit-all, fit-width and fit-height.
    List<String> zoomLevels = new ArrayList<String>(3);
    zoomLevels.add(ZoomManager.FIT_ALL);
    zoomLevels.add(ZoomManager.FIT_WIDTH);
    zoomLevels.add(ZoomManager.FIT_HEIGHT);
    root.getZoomManager().setZoomLevelContributions(zoomLevels);

    IAction zoomIn = new ZoomInAction(root.getZoomManager());
    IAction zoomOut = new ZoomOutAction(root.getZoomManager());
    getActionRegistry().registerAction(zoomIn);
    getActionRegistry().registerAction(zoomOut);
    // Activating handlers for the zoom actions' command ids lets the workbench key bindings reach
    // these actions.
    IHandlerService service = (IHandlerService) getEditorSite().getService(IHandlerService.class);
    service.activateHandler(zoomIn.getActionDefinitionId(), new ActionHandler((zoomIn)));
    service.activateHandler(zoomOut.getActionDefinitionId(), new ActionHandler((zoomOut)));

    viewer.setRootEditPart(root);
    viewer.getControl().setBackground(ColorConstants.white);

    viewer.setEditPartFactory(new MessageFlowEditPartFactory(project));

    viewer.addDropTargetListener(new MessageFlowDropTargetListener(viewer));

    // Making the viewer the site's selection provider lets other views follow the canvas
    // selection.
    getSite().setSelectionProvider(viewer);

    // Adding the viewer to the edit domain routes its mouse and key events to the domain's active
    // tool.
    editDomain.addViewer(viewer);

    ContextMenuProvider provider = new MessageFlowContextMenuProvider(this, viewer, actionRegistry);
    viewer.setContextMenu(provider);

    KeyHandler keyHandler = new KeyHandler();
    // The key stroke fires on release, with Command as the modifier on macOS and Ctrl elsewhere,
    // and runs GoToXMLFromSelectedAction.
    int commandOrCtrl = OsDetect.isMac() ? SWT.COMMAND : SWT.CTRL;
    int keyCode = 103;
    char keyChar = OsDetect.isMac() ? 'g' : 7; //ctrl g
    KeyStroke keyStroke = KeyStroke.getReleased(keyChar, keyCode, commandOrCtrl);
    IAction action = new GoToXMLFromSelectedAction();
    keyHandler.put(keyStroke, action);
    viewer.setKeyHandler(keyHandler);

    // Grab all available space when the Viewer is resized
    GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
  }


  protected SelectionSynchronizer getSelectionSynchronizer() {
    if (synchronizer == null) {
      synchronizer = new SelectionSynchronizer();
    }
    return synchronizer;
  }

  protected GraphicalViewer getGraphicalViewer() {
    return viewer;
  }

  public ISelection getSelection() {
    return getGraphicalViewer().getSelection();
  }

  // Casts the first selected element to an EntityEditPart and returns an empty Optional when
  // nothing is selected.
  public Optional<EntityEditPart<?>> getSelectedEntity() {
    StructuredSelection selection = (StructuredSelection) getSelection();
    if (!selection.isEmpty()) {
      return Optional.of((EntityEditPart<?>) selection.getFirstElement());
    }
    return Optional.ofNullable(null);
  }

  public Optional<StructuredSelection> getSelectedEntities() {
    StructuredSelection selection = (StructuredSelection) getSelection();
    if (!selection.isEmpty()) {
      return Optional.of(selection);
    }
    return Optional.ofNullable(null);
  }

  public Boolean hasMultipleSelectedEntities() {
    StructuredSelection selection = (StructuredSelection) getSelection();
    // True only for two or more selected elements.
    if (!selection.isEmpty() && selection.size() > 1) {
      return true;
    }
    return false;
  }

  public void setSelection(ISelection selection) {
    // The null check covers calls made after dispose has cleared the viewer.
    if (getGraphicalViewer() != null) {
      getGraphicalViewer().setSelection(selection);
    }
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    getGraphicalViewer().addSelectionChangedListener(listener);
  }

  public EditDomain getEditDomain() {
    return editDomain;
  }

  public IMuleProject getMuleProject() {
    return project;
  }

  public MuleConfiguration getMuleConfiguration() {
    return muleConfiguration;
  }

  // Rejects null. The new configuration is registered in the not-saved cache with the XML provider
  // unless the editor is marked corrupted, and dispose removes that entry.
  protected void setMuleConfiguration(MuleConfiguration config) {
    if (config == null) {
      throw new RuntimeException("Invalid MuleConfiguration. Cannot initialize the editor.");
    }
    this.muleConfiguration = config;

    if (!isCorrupted()) {
      getMuleProject().getConfigurationsCache().addNotSavedConfig(getInputXmlConfigFile(), config,
                                                                  xmlConfigurationProvider);
    }
  }

  public ActionRegistry getActionRegistry() {
    return actionRegistry;
  }

  protected Control getViewerControl() {
    return getGraphicalViewer().getControl();
  }

  public GraphicalViewer getViewer() {
    return viewer;
  }

  public MuleConfigurationDecorator getMuleConfigurationDecorator() {
    return modelRoot;
  }

  public IServerDefinition getServerDefinition() {
    return project.getServerDefinition();
  }

  @Override
  public INavigationLocation createEmptyNavigationLocation() {
    return new MessageFlowNavigationLocation(this, null);
  }

  @Override
  public INavigationLocation createNavigationLocation() {
    // Records the first selected edit part; with nothing selected it returns null and no location
    // is created.
    if (getViewer() != null && getViewer().getSelectedEditParts() != null && getViewer().getSelectedEditParts().size() > 0) {
      return new MessageFlowNavigationLocation(this, (EntityEditPart) getViewer().getSelectedEditParts().get(0));
    } else {
      return null;
    }
  }

  public void stackChanged(CommandStackEvent event) {
    // Only post-change events update the dirty state, so each executed, undone or redone command
    // fires PROP_DIRTY once.
    if (event.isPostChangeEvent()) {
      firePropertyChange(ISaveablePart.PROP_DIRTY);
    }
  }

  protected void updateModelRoot() {
    // Builds a new decorator each time, so the viewer needs setContents again before it shows the
    // change.
    modelRoot = new MuleConfigurationDecorator(getMuleConfiguration());
  }

  public boolean isCorrupted() {
    return corruptedConfig;
  }

  public void selectAndScroll(EntityEditPart<?> editPart) {
    select(editPart);
    scrollToLocation(editPart);
  }

  public void select(EntityEditPart<?> editPart) {
    this.viewer.select(editPart);
  }

  public void scrollToLocation(EntityEditPart<?> editPart) {
    // The bounds supply the position; the size is passed separately to compute the centred scroll.
    Dimension editPartSize = editPart.getFigure().getSize();
    Rectangle editPartLocation = editPart.getFigure().getBounds();
    scrollToLocationWithSize(editPartSize, editPartLocation);
  }

  // Publishes an EditPartSelectedEvent for the first selected element, but only when it is an
  // EntityEditPart; other selections fire nothing.
  private static final class DefaultSelectionChangedListener implements ISelectionChangedListener {

    private MessageFlowEditor messageFlowEditor;

    public DefaultSelectionChangedListener(MessageFlowEditor messageFlowEditor) {
      this.messageFlowEditor = messageFlowEditor;
    }

    public void selectionChanged(SelectionChangedEvent event) {
      Object selectedEditPart = ((IStructuredSelection) event.getSelection()).getFirstElement();
      if (selectedEditPart instanceof EntityEditPart) {
        EntityEditPart firstElement = (EntityEditPart) selectedEditPart;
        MuleCorePlugin.getEventBus()
            .fireEvent(new EditPartSelectedEvent(messageFlowEditor.getMuleConfiguration(), firstElement));
      }
    }
  }

  // Edit domain whose mouseUp lets an Interruptible tool cancel the release.
  private static final class CustomDefaultEditDomain extends DefaultEditDomain {

    public CustomDefaultEditDomain(IEditorPart editorPart) {
      super(editorPart);
    }

    @Override
    public void setEditorPart(IEditorPart editorPart) {
      super.setEditorPart(editorPart);
    }

    /**
     * Same as org.eclipse.gef.EditDomain.mouseUp(), except that the event is
     * dropped when the active tool is interruptible and declines to proceed.
     * 
     * @see org.eclipse.gef.EditDomain#mouseUp(org.eclipse.swt.events.MouseEvent,
     *      org.eclipse.gef.EditPartViewer)
     * @param mouseEvent
     * @param viewer
     */
    public void mouseUp(MouseEvent mouseEvent, EditPartViewer viewer) {
      // With no active tool the event is ignored.
      Tool tool = this.getActiveTool();
      if (tool != null) {
        if (tool instanceof Interruptible) {
          if (!((Interruptible) tool).proceed()) {
            return;
          }
        }
        tool.mouseUp(mouseEvent, viewer);
      }
    }

  }

  // Stack used in read-only mode: execute does nothing, so nothing reaches the undo history or the
  // dirty flag.
  private static class NoOpCommandStack extends CommandStack {

    @Override
    public void execute(Command command) {
      //no-op
    }
  }

  // Reads the flag under the lock but runs the check outside it, so the question dialog never
  // opens while the monitor is held.
  private void safelyCheckState(IEditorInput input) {
    boolean enabled = false;
    synchronized (this) {
      enabled = fIsCheckEnabled;
    }
    if (enabled) {
      checkState(input);
    }
  }

  public void checkState(IEditorInput input) {
    IFile xmlFile = getInputXmlConfigFile();
    // Acts only when the workspace copy of the file is out of sync with the file system.
    if (!xmlFile.isSynchronized(IResource.DEPTH_ZERO)) {
      handleEditorInputChanged(xmlFile, input);
    }
  }

  // Returns without asking when there is no source page or document provider, or when the provider
  // reports the input deleted. A "yes" reloads the document from disk. A "no" turns checks off
  // until a window is activated or a part is opened.
  private void handleEditorInputChanged(IFile xmlFile, IEditorInput input) {
    if (multiPageMessageFlowEditor.getSource() == null || multiPageMessageFlowEditor.getSource().getDocumentProvider() == null
        || multiPageMessageFlowEditor.getSource().getDocumentProvider().isDeleted(input)) {
      return;
    }

    String title = "File Changed";
    String msg = "The file " + getInputXmlConfigFile().getName() + " has been changed on the file system."
        + " Do you want to replace the editor contents with these changes?";
    if (MessageDialog.openQuestion(getEditorSite().getShell(), title, msg)) {
      try {
        multiPageMessageFlowEditor.getSource().getDocumentProvider().resetDocument(getEditorInput());
      } catch (CoreException xe) {
        xe.printStackTrace();
      }
    } else {
      enableChecking(false);
    }
  }

  protected void enableChecking(boolean enable) {
    // Synchronized so the check flag stays consistent with safelyCheckState, which reads it under
    // the same lock.
    synchronized (this) {
      fIsCheckEnabled = enable;
    }
  }

  protected void enableHandleActivation(boolean enable) {
    synchronized (this) {
      fHandleActivation = enable;
    }
  }

  public boolean isReadOnly() {
    return readOnly;
  }
}
