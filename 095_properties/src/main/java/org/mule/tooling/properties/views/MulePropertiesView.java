/*
 * Shows a properties editor for the edit part selected in a multi-page message flow editor, with
 * an optional metadata tree panel beside it. Selection changes arrive through the workbench
 * post-selection listener, event-bus events, a part listener and a page-change listener. They all
 * end in doShowSelection, which closes the previous editor, records the source editor and node,
 * builds a DataSenseInfoProvider and stacks the new editor's control on top. Shared state
 * (selectedNode, multiPageMessageFlowEditor, currentEditor, maybeDataSenseInfoProvider,
 * metadataTreeExplorer) is reset together by clearSelection. createPartControl must run first,
 * because every handler touches its widgets and actions.
 */
package org.mule.tooling.properties.views;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.mule.tooling.client.ToolingPropagationResult;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.ComponentMetadataDefinitionChangedEvent;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IComponentMetadataDefinitionChangedListener;
import org.mule.tooling.core.event.IDataSenseJobListenerAdapter;
import org.mule.tooling.core.event.IDataSenseTypeChangedListener;
import org.mule.tooling.core.event.IEditorPartChangedListener;
import org.mule.tooling.core.event.IMessageFlowEntityDeletedEventListener;
import org.mule.tooling.core.event.IMessageFlowEntityEditedListener;
import org.mule.tooling.core.event.IMetadataDefinitionChangedListener;
import org.mule.tooling.core.event.IMetadataKeyFieldEditorEditedListener;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.MessageFlowEventTypes;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.IMessageFlowEditorSavedListener;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.messageflow.events.ChangeEditPartRequestedEventListener;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.IEditPartSelectedEventListener;
import org.mule.tooling.messageflow.events.IMetadataPropagationFinishedListener;
import org.mule.tooling.messageflow.events.IMetadataPropagationRefreshRequestedListener;
import org.mule.tooling.messageflow.events.IMetadataPropagationStartedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.messageflow.metadata.MetadataTreeExplorer;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.datasense.DataSenseRequest;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.properties.Activator;
import org.mule.tooling.properties.PropertiesImages;
import org.mule.tooling.properties.editor.IPropertiesEditor;
import org.mule.tooling.properties.editor.IPropertiesTitle;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.modules.core.metadata.DataSenseInfoProvider;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.utils.DelayedRunnableScheduler;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.action.DisposableToolbarManager;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * Implements IPropertiesTitle so that an open properties editor, given this view as its title
 * handler, can set the view's part name, image, tooltip and modified marker.
 */
public class MulePropertiesView extends ViewPart implements IPropertiesTitle {

  /**
   * Prepended to the part name by markAsModified and removed by markAsSaved, which strips exactly
   * one character, so the prefix must stay one character long.
   */
  private static final String MODIFIED_PREFIX = "*";

  private static final String MULE_PROPERTIES_VIEW = "Mule Properties";
  private static final String EDIT_PROPERTIES_MESSAGE = "Select a Mule message processor to edit its properties";

  /**
   * Builds a two-column grid: the left cell is a StackLayout container that holds either the
   * placeholder message, an editor control or a dialog, and the right cell is filled by the
   * metadata explorer when it is shown. The actions and the save and page listeners are created
   * before registerListener, because the first asynchronous selection replay can open an editor
   * that uses all of them.
   */
  public void createPartControl(Composite parent_) {
    applyAction = new ApplyAction();
    metadataAction = new MetadataAction();

    view = new Composite(parent_, SWT.NONE);
    // Two columns, one for the editor stack and one for the metadata explorer that
    // showMetadataViewer adds later.
    GridLayoutFactory.swtDefaults().margins(2, 2).spacing(1, 0).numColumns(2).applyTo(view);

    container = new Composite(view, SWT.NONE);
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    containerStackLayout = new StackLayout();
    containerStackLayout.marginHeight = 0;
    containerStackLayout.marginWidth = 0;
    container.setLayout(containerStackLayout);

    text = UiUtils.createDisabledComposite(container, EDIT_PROPERTIES_MESSAGE,
                                           PropertiesImages.get().getImageByPath("icons/disabled-mule-properties.png"));
    GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
    // The disabled placeholder composite stays the top control until an editor is opened, and
    // showDefaultMessage puts it back.
    containerStackLayout.topControl = text;

    saveListener = new EditorSaveListener();
    pageChangeListener = new FlowEditorPageChangeListener();

    // Registered last, since any handler may reach container, containerStackLayout or the actions.
    registerListener();
  }

  /**
   * Records every event-bus registration so that dispose can remove all of them with one
   * unregister call.
   */
  private EventBusHelper eventBusHelper = new EventBusHelper();

  public Action getApplyAction() {
    return applyAction;
  }

  /**
   * Temporarily replaces whatever the stack shows with a dialog wrapper. The previous top control
   * and whether the metadata viewer was open are captured first, so that DialogCloserListener can
   * restore both when the dialog finishes. The metadata viewer is toggled off through its action,
   * which keeps the action's state in step with the panel.
   */
  public <T extends IPropertiesViewDialog> void showDialog(final T dialog,
                                                           IPropertiesViewDialog.OnPropertiesFinishedCallback<T> callback) {
    final Control displayedControl = containerStackLayout.topControl;
    final boolean wasMetadataViewerShown = isMetadataViewerOpen();
    if (wasMetadataViewerShown && metadataAction != null) {
      metadataAction.run();
    }
    final IPropertiesViewDialog.OnPropertiesFinishedCallback<T> onMinimize = new DialogCloserListener<T>(wasMetadataViewerShown,
                                                                                                         displayedControl,
                                                                                                         callback);
    shownDialog = new MulePropertiesInternalDialog<T>(container, SWT.NONE, dialog, onMinimize);

    containerStackLayout.topControl = shownDialog;
    container.layout();

    // Deferred so that onOpen runs after the current UI event and after the container layout above
    // has placed the dialog.
    Display.getDefault().asyncExec(() -> shownDialog.onOpen());
  }

  /**
   * Wires the view to the workbench and the event bus. The part and post-selection listeners live
   * on the workbench window. The event-bus listeners keep the editor, the DataSense provider and
   * the metadata explorer in sync with model and metadata changes.
   */
  protected void registerListener() {
    final IMuleProjectEventListener listener = new DeleteOrCloseProjectListener(this);
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT, listener);

    viewEditorPartListener = new EditorPartListener();
    getSite().getWorkbenchWindow().getPartService().addPartListener(viewEditorPartListener);

    selectionListener = new MuleSelectionListener();
    ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
    selectionService.addPostSelectionListener(selectionListener);
    // Replays the selection that already exists when the view opens, so the view does not wait for
    // the next selection change; it is asynchronous so that creation of the part finishes first.
    Display.getCurrent().asyncExec(this::showCurrentSelection);

    // When the entity behind the shown edit part is deleted, the editor is closed without applying
    // changes, since there is no entity left to write them to.
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_DELETED,
                                    new IMessageFlowEntityDeletedEventListener() {

                                      public void onNodeDeleted(IMuleProject muleProject_, IFile muleConfigurationFile_,
                                                                MuleConfiguration muleConfiguration_, IMessageFlowEntity node_) {
                                        if (selectedNode instanceof EntityEditPart) {
                                          if (((EntityEditPart) selectedNode).getEntity().equals(node_)) {
                                            doClose(false);
                                          }
                                        }
                                      }
                                    });
    // Acts only when the event's configuration is the one shown by the active multi-page editor.
    // showCollapsed runs as the follow-up, either right away if the same node is already shown or
    // after the scheduled selection.
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), EditPartEventTypes.ON_EDIT_PART_SELECTED,
                                    (IEditPartSelectedEventListener) (muleConfiguration_, editPart_) -> {
                                      MultiPageMessageFlowEditor currentEditor = MessageFlowUtils
                                          .getMultiPageMessageFlowEditor();
                                      if (currentEditor != null && currentEditor.getFlowEditor().getMuleConfigurationDecorator()
                                          .getEntity().equals(muleConfiguration_)) {
                                        showSelectionAsynchronously(currentEditor, editPart_,
                                                                    () -> editPart_.showCollapsed());
                                      }
                                    });
    // Re-setting the same editor runs preEditorSet and postEditorSet, which removes all of its
    // property listeners and attaches a fresh config-ref/connector-ref listener.
    eventBusHelper.registerListener(UtilsPlugin.getEventBus(), CoreEventTypes.ON_CURRENT_EDITOR_PART_CHANGED,
                                    new IEditorPartChangedListener() {

                                      public void onCurrentEditorPartChanged(IEditorPart currentPart_) {
                                        if (getCurrentEditor() != null) {
                                          setCurrentEditor(getCurrentEditor());
                                        }
                                      }

                                      @Override
                                      public void onCurrentEditorClosed() {}
                                    });
    // Pushes the requested node into the flow editor's selection; the view then picks it up
    // through its own selection listener, like any user selection.
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), EditPartEventTypes.ON_CHANGE_EDIT_PART_REQUESTED,
                                    (ChangeEditPartRequestedEventListener) nodeRequestedForAddEdit_ -> {
                                      multiPageMessageFlowEditor.getFlowEditor()
                                          .setSelection(new StructuredSelection(nodeRequestedForAddEdit_));
                                    });
    // A metadata key edit reloads DataSense from the new property values; nothing happens when no
    // provider exists for the current node.
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), MessageFlowEventTypes.ON_METADATA_KEY_FIELD_EDITOR_EDITED,
                                      ((IMetadataKeyFieldEditorEditedListener) (muleProject_, node_, previousProperties_,
                                                                                newProperties_) -> getDataSenseInfoProvider()
                                                                                                                                                          .ifPresent(pip -> pip
                                                                                                                                                              .reload(DataSenseRequest.DataSenseRequestType.BOTH,
                                                                                                                                                                      newProperties_,
                                                                                                                                                                      true, false))));
    // Like the handlers that follow, this funnels into reloadPropagationIfNecessary, which reloads
    // only while the metadata viewer is open and no editor is being closed.
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_DATASENSE_TYPE_CHANGE_EVENT,
                                      (IDataSenseTypeChangedListener) (muleProject_) -> {
                                        reloadPropagationIfNecessary();
                                      });
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_DATASENSE_JOB_EVENT,
                                      new IDataSenseJobListenerAdapter() {

                                        @Override
                                        public void onDataSenseJobSuccessfulCompletion(IMuleProject eventMuleProject_,
                                                                                       IMessageFlowNode node_) {
                                          reloadPropagationIfNecessary();
                                        }
                                      });
    // An OUTPUT definition change needs only a new propagation; any other type reloads the
    // component's own DataSense.
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_COMPONENT_METADATA_DEFINITION_CHANGED,
                                    (IComponentMetadataDefinitionChangedListener) (muleProject_, type_) -> {
                                      getDataSenseInfoProvider().ifPresent(provider -> {
                                        if (type_ == ComponentMetadataDefinitionChangedEvent.CompenentMetadataType.OUTPUT) {
                                          provider.reloadPropagation();
                                        } else {
                                          provider.reloadComponentDataSense();
                                        }
                                      });
                                    });
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_EDITED,
                                      (IMessageFlowEntityEditedListener) (muleProject_, entity_,
                                                                          previousProperties_) -> reloadPropagationIfNecessary());
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_METADATA_DEFINITION_CHANGED,
                                      (IMetadataDefinitionChangedListener) (entity_) -> {
                                        reloadPropagationIfNecessary();
                                      });
    // The loading indicator is shown only if the explorer exists, because hidden explorers are
    // disposed and set to null.
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), PropagationEventTypes.ON_METADATA_PROPAGATION_STARTED,
                                      (IMetadataPropagationStartedListener) (entity_) -> {
                                        if (isMetadataViewerOpen())
                                          metadataTreeExplorer.showLoadingIndicator();
                                      });
    // Updates the explorer only when an entity is selected, the viewer is open, and the result is
    // either the shared EMPTY instance (compared by identity) or one computed for the selected
    // entity's path.
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED,
                                      new IMetadataPropagationFinishedListener() {

                                        @Override
                                        public void onMetadataPropagationFinished(PropagationInfo propagationInfo_) {
                                          Optional<MessageFlowEntity> maybeMessageFlowEntity = getCurrentMessageFlowEntity();
                                          if (maybeMessageFlowEntity.isPresent() && isMetadataViewerOpen()) {
                                            if (ToolingPropagationResult.PropagationResultBuilder.EMPTY == propagationInfo_
                                                || belongsToMe(maybeMessageFlowEntity.get(), propagationInfo_)) {
                                              metadataTreeExplorer.updateMetadata(propagationInfo_);
                                            }
                                          }
                                        }

                                        // Matches a propagation result to the selected entity by
                                        // comparing the string form of the entity's MulePath in
                                        // the current configuration with the result's component
                                        // path.
                                        private boolean belongsToMe(MessageFlowEntity messageFlowEntity_,
                                                                    PropagationInfo propagationInfo_) {
                                          MuleConfiguration muleConfiguration = multiPageMessageFlowEditor
                                              .getMuleConfiguration();
                                          boolean belongsToMe = false;
                                          if (muleConfiguration != null) {
                                            Optional<MulePath> maybeCurrentNodePath = Optional
                                                .ofNullable(muleConfiguration.getPathFor(messageFlowEntity_));
                                            // An entity with no path maps to an empty string. A
                                            // result without a component path yields null, which
                                            // equals never matches, so such results are rejected.
                                            String currentNodePath = maybeCurrentNodePath.map(Object::toString).orElse("");
                                            IComponentPath componentPath = propagationInfo_.getComponentPath();
                                            String propagationComponentPath = componentPath != null ? componentPath.toPath()
                                                                                                    : null;
                                            belongsToMe = currentNodePath.equals(propagationComponentPath);
                                          }
                                          return belongsToMe;
                                        }
                                      });
    // Builds a copy of the current node from the values held in the editor's contributed pages,
    // which may not be applied yet, and reloads DataSense with those properties. The reload runs
    // only for message flow nodes with a property manager.
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), PropagationEventTypes.ON_METADATA_PROPAGATION_REQUEST_REQUESTED,
                                      (IMetadataPropagationRefreshRequestedListener) () -> {
                                        Optional<MessageFlowEntity> maybeMessageFlowEntity = getCurrentMessageFlowEntity();
                                        maybeMessageFlowEntity.ifPresent(mfw -> {
                                          if (mfw instanceof IMessageFlowNode && getCurrentEditor() != null
                                              && getCurrentEditor().getPropertiesManager().isPresent()) {
                                            List<MessageFlowNodeComposite> contributedPages =
                                                ((IMessageFlowNodePropertyManager) getCurrentEditor().getPropertiesManager().get())
                                                    .getContributedPages();
                                            IMessageFlowNode updatedCurrentNode = MessageFlowUtils
                                                .generateNodeToTestSupplier((IMessageFlowNode) mfw).get();
                                            Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider =
                                                MessageFlowUtils.updatedPropertiesProvider(contributedPages);
                                            getDataSenseInfoProvider().ifPresent(pip -> pip
                                                .reload(DataSenseRequest.DataSenseRequestType.BOTH,
                                                        updatedPropertiesProvider.apply(updatedCurrentNode).asPropertyCollection(),
                                                        true, true));
                                          }
                                        });
                                      });
  }

  /**
   * Routes the window's current selection through the same listener as live selection events, but
   * only when an active multi-page editor exists and the selection is non-empty.
   */
  public void showCurrentSelection() {
    ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
    MultiPageMessageFlowEditor activeEditor = MessageFlowUtils.getMultiPageMessageFlowEditor();
    ISelection selection = selectionService.getSelection();

    if (activeEditor != null && selection != null && !selection.isEmpty()) {
      selectionListener.selectionChanged(activeEditor, selection);
    }
  }

  /**
   * A selection whose first element is not a graphical edit part clears the recorded state and
   * returns false without touching the open editor or widgets.
   */
  public boolean showSelection(final MultiPageMessageFlowEditor sourcepart_, ISelection selection_) {
    GraphicalEditPart newSelectedNode = getSelectedEditPart(selection_);
    if (newSelectedNode == null) {
      clearSelection();
      return false;
    }
    return showSelection(sourcepart_, newSelectedNode);
  }

  /**
   * The request is scheduled even for a null node, because prepareDeselection then closes the open
   * editor and the scheduled doShowSelection falls back to the default message; the fields are
   * cleared immediately afterwards.
   */
  public void showSelectionAsynchronously(final MultiPageMessageFlowEditor sourcePart_, ISelection selection_, Runnable followUp) {
    GraphicalEditPart newSelectedNode = getSelectedEditPart(selection_);
    showSelectionAsynchronously(sourcePart_, newSelectedNode, followUp);
    if (newSelectedNode == null) {
      clearSelection();
    }
  }

  /**
   * Defers selection requests; hasSchedules tells prepareDeselection whether a request is still
   * pending.
   */
  private DelayedRunnableScheduler selectionRequestScheduler = new DelayedRunnableScheduler(250);
  /**
   * Set only by initDataSenseInfo and emptied by clearSelection.
   */
  private Optional<DataSenseInfoProvider> maybeDataSenseInfoProvider = Optional.empty();

  /**
   * @return the provider for the current data sense info. Note that the provider may be empty if:<br/>
   *         - Not informed current editor part<br/>
   *         - Not informed a current selected node<br/>
   *         - The current selected node is not a {@link EntityEditPart}, e.g., a Global Element<br/>
   *         - Was not able to obtain the {@link MulePath} for the current selected node
   */
  public Optional<DataSenseInfoProvider> getDataSenseInfoProvider() {
    return maybeDataSenseInfoProvider;
  }

  /**
   * Delegates to the open editor and does nothing when none is open.
   */
  public void apply(boolean suspendDataSense) {
    if (getCurrentEditor() != null) {
      getCurrentEditor().apply(suspendDataSense);
    }
  }

  /**
   * Synchronous counterpart of showSelectionAsynchronously; the same checks happen inside
   * doShowSelection.
   */
  public boolean showSelection(final MultiPageMessageFlowEditor sourcepart_, GraphicalEditPart editPart_) {
    return doShowSelection(sourcepart_, editPart_);
  }

  /**
   * If the node is already shown and nothing is pending, the follow-up runs at once and nothing is
   * rescheduled. Otherwise the current editor is closed now and doShowSelection is scheduled. The
   * scheduled task, including the follow-up, is skipped if the source editor has been disposed by
   * the time it runs.
   */
  public void showSelectionAsynchronously(final MultiPageMessageFlowEditor sourcePart_, GraphicalEditPart newSelectedNode,
                                          Runnable followUp) {
    if (!prepareDeselection(sourcePart_, newSelectedNode)) {
      if (followUp != null) {
        followUp.run();
      }
      return;
    }

    selectionRequestScheduler.schedule(() -> {
      if (!sourcePart_.isDisposed()) {
        doShowSelection(sourcePart_, newSelectedNode);
        Optional.ofNullable(followUp).ifPresent(Runnable::run);
      }
    });
  }

  /**
   * Returns false only when no request is pending, a node is shown, and the new edit part has an
   * equal model; selecting the same processor twice with nothing pending keeps the editor open. In
   * every other case an open editor is closed with its changes applied and true is returned.
   */
  private boolean prepareDeselection(final MultiPageMessageFlowEditor sourcepart_, GraphicalEditPart editPart_) {
    // if we request a selection while a selection was scheduled for execution,
    // we should execute the request always.
    // also if a selection was already made and current selection equals the
    // newly selected node, we skip selection
    if (!selectionRequestScheduler.hasSchedules() && selectedNode != null && editPart_ != null
        && selectedNode.getModel().equals(editPart_.getModel())) {
      return false;
    }
    if (isEditorOpened()) {
      closeCurrentEditor(true);
    }
    return true;
  }

  /**
   * Returns true only when an editor was opened. The returns false when the node is unchanged, and
   * false after falling through to the default message when there is no node or the factory has no
   * editor for it.
   */
  private boolean doShowSelection(final MultiPageMessageFlowEditor sourcepart_, GraphicalEditPart editPart_) {
    if (!prepareDeselection(sourcepart_, editPart_))
      return false;
    // Detaches the save and page listeners from the previous multi-page editor before the
    // reference is replaced; otherwise they would stay on an editor this view no longer tracks.
    unRegisterMultiPageListener();
    multiPageMessageFlowEditor = sourcepart_;
    selectedNode = editPart_;

    // Runs before open so that the provider already exists when the editor and the metadata viewer
    // ask for it.
    initDataSenseInfo(multiPageMessageFlowEditor, selectedNode);

    if (selectedNode != null) {
      // Read-only editors get the generic read-only properties editor, with no save or page
      // listeners and no metadata handling.
      if (sourcepart_.isReadOnly()) {
        IPropertiesEditor<GraphicalEditPart> editor = PropertiesEditorFactoryManager.getReadOnlylementPropertiesEditor();
        editor.setTitleHandler(this);
        open(editor);
        return true;
      } else {
        IPropertiesEditor<GraphicalEditPart> editor =
            PropertiesEditorFactoryManager.getDefault().getFactoryFor(selectedNode);
        if (editor != null) {
          showMulePropertiesView();
          multiPageMessageFlowEditor.addSavedListener(saveListener);
          multiPageMessageFlowEditor.addPageChangedListener(pageChangeListener);
          IMuleProject muleProject = sourcepart_.getFlowEditor().getMuleProject();
          editor.setMuleProject(muleProject);
          editor.setTitleHandler(this);
          editor.setEditor(sourcepart_);
          open(editor);
          // Editors without DataSense always hide the panel; otherwise it reappears only if the
          // Metadata action is checked.
          if (!editor.showDataSense()) {
            hideMetadataViewer();
          } else {
            if (metadataAction.isChecked()) {
              showMetadataViewer();
            }
          }
          return true;
        }
      }
    }
    if (metadataAction.isDisplayed()) {
      showMetadataViewer();
    }
    showDefaultMessage();
    return false;
  }

  /**
   * Brings the view forward only when the UI preference asks for it. Failures are logged rather
   * than thrown, so the selection still goes on to open the editor.
   */
  private void showMulePropertiesView() {
    try {
      IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
      if (preferenceStore.getBoolean("show_mule_properties_view_on_selection")) {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .showView("org.mule.tooling.properties.views.MulePropertiesView", null, IWorkbenchPage.VIEW_VISIBLE);
      }
    } catch (Exception ex) {
      MuleCorePlugin.logError("Unexpected error activating view", ex);
    }
  }

  /**
   * Closes with changes applied; doClose(false) is used when the edited entity was deleted.
   */
  public void close() {
    doClose(true);
  }

  /**
   * Unregisters the explorer from events before the editor closes. The multi-page listeners and
   * selection fields are cleared even when no editor was open.
   */
  protected void doClose(boolean applyChanges) {
    if (isEditorOpened()) {
      if (isMetadataViewerOpen()) {
        metadataTreeExplorer.unregisterFromEvents();
      }

      closeCurrentEditor(applyChanges);
      showDefaultMessage();
    }
    unRegisterMultiPageListener();
    clearSelection();
  }

  /**
   * Resets only the recorded selection state; widgets, toolbar and listeners are left as they are.
   */
  private void clearSelection() {
    selectedNode = null;
    currentEditor = null;
    multiPageMessageFlowEditor = null;
    maybeDataSenseInfoProvider = Optional.empty();
  }

  /**
   * Returns early if the container is already disposed, since this can run from asynchronous
   * closes after the view is gone. Otherwise it restores the placeholder, the default part name,
   * an empty tooltip (setDescription maps to the tooltip) and the default image, and removes the
   * metadata panel.
   */
  protected void showDefaultMessage() {
    if (container.isDisposed()) {
      return;
    }
    containerStackLayout.topControl = text;
    setPartName(MULE_PROPERTIES_VIEW);
    setDescription("");
    container.layout();
    setImage(PropertiesImages.get().getImageByPath("icons/properties-24x16.png"));
    hideMetadataViewer();
    view.layout();
  }

  /**
   * True only while closeCurrentEditor runs; reloadPropagationIfNecessary checks it so that events
   * fired by the final apply do not trigger propagation reloads.
   */
  private boolean isClosing = false;

  /**
   * Expects an open editor; callers check isEditorOpened first. The field is cleared before apply
   * and onClose run, so isEditorOpened is already false during them. The toolbar is emptied in a
   * finally block so the closed editor's actions disappear even if onClose fails.
   */
  protected void closeCurrentEditor(boolean applyChanges_) {
    try {
      isClosing = true;
      if (shownDialog != null) {
        shownDialog.onClose();
      }
      IActionBars actionBars = getViewSite().getActionBars();
      IToolBarManager mgr = actionBars.getToolBarManager();
      IPropertiesEditor<GraphicalEditPart> tmpEditor = getCurrentEditor();
      setCurrentEditor(null);
      try {
        if (applyChanges_) {
          tmpEditor.apply(false);
        }
        tmpEditor.onClose();
      } catch (Exception e) {
        Activator.logError("Un expected error while closing editor", e);
      } finally {
        mgr.removeAll();
        actionBars.updateActionBars();
      }
      if (currentEditorControl != null) {
        if (!currentEditorControl.isDisposed()) {
          currentEditorControl.dispose();
        }
        currentEditorControl = null;
      }
    } finally {
      isClosing = false;
    }
  }

  /**
   * The order matters: the edit element is set before createControl, and onOpen runs before the
   * editor becomes current. Its own actions come before Apply, and Metadata is added only for
   * DataSense editors. Errors are logged. In that case currentEditorControl is not recorded,
   * though currentEditor may already be set if the failure came after setCurrentEditor.
   */
  public void open(IPropertiesEditor<GraphicalEditPart> editor_) {
    try {
      IActionBars actionBars = getViewSite().getActionBars();
      IToolBarManager mgr = new DisposableToolbarManager(actionBars.getToolBarManager());

      editor_.setEditElement(selectedNode);
      long start = System.currentTimeMillis();
      Control editorContainer = editor_.createControl(container);
      editor_.onOpen();
      setCurrentEditor(editor_);
      editor_.addActions(mgr);
      mgr.add(applyAction);
      if (editor_.showDataSense()) {
        mgr.add(metadataAction);
      }
      actionBars.updateActionBars();
      containerStackLayout.topControl = editorContainer;
      container.layout();
      long end = System.currentTimeMillis();
      long timeInMillis = end - start;
      // Traces the render time between createControl and layout, for example "Editor [id] took 120
      // ms to render type [...]".
      Activator.debugTracer().trace(Activator.CREATE_UI_PERFORMANCE_ID,
                                    String.format("Editor [%s] took %s ms to render type [%s]", editor_.getEditorId(),
                                                  Long.toString(timeInMillis), editor_.getContentDescriptor()));
      currentEditorControl = editorContainer;
    } catch (Exception e) {
      Activator.logError("Unexpected error while opening editor", e);
    }
  }


  private MuleSelectionListener selectionListener;

  /**
   * Edit part whose properties are shown; its model is what prepareDeselection compares to detect
   * reselection.
   */
  private GraphicalEditPart selectedNode;

  private IMessageFlowEditorSavedListener saveListener;
  private FlowEditorPageChangeListener pageChangeListener;
  /**
   * Multi-page editor the shown node came from, and the one holding this view's save and page
   * listeners.
   */
  private MultiPageMessageFlowEditor multiPageMessageFlowEditor;
  private EditorPartListener viewEditorPartListener;

  /**
   * Top control of the current editor, disposed by closeCurrentEditor.
   */
  private Control currentEditorControl;
  private Composite container;
  private StackLayout containerStackLayout;
  private Composite text;
  private IPropertiesEditor<GraphicalEditPart> currentEditor;
  private ApplyAction applyAction;
  private Composite view;
  private MetadataAction metadataAction;
  private MetadataTreeExplorer metadataTreeExplorer;
  /**
   * Non-null while a dialog occupies the stack; closeCurrentEditor closes it and
   * DialogCloserListener resets it.
   */
  private MulePropertiesInternalDialog<?> shownDialog;

  /**
   * Creates the explorer lazily as the second grid column, with a fixed 300-pixel width. Data is
   * requested only for an entity node with an open editor. The loading indicator stays until the
   * provider already has propagation info, or until the propagation-finished event delivers it.
   */
  protected void showMetadataViewer() {
    if (metadataTreeExplorer == null) {
      metadataTreeExplorer = new MetadataTreeExplorer(view, SWT.NONE);
      GridData layoutData = new GridData(GridData.FILL_VERTICAL);
      layoutData.widthHint = 300;
      layoutData.minimumWidth = 300;
      metadataTreeExplorer.setLayoutData(layoutData);
      view.layout();
    }

    if (multiPageMessageFlowEditor != null && selectedNode instanceof EntityEditPart && getCurrentEditor() != null) {
      metadataTreeExplorer.showLoadingIndicator();
      getDataSenseInfoProvider().ifPresent(dsip -> {
        if (dsip.isPropagationAvailable()) {
          metadataTreeExplorer.updateMetadata(dsip.getPropagationInfo());
        }
      });
    }
  }

  /**
   * Returns null while no multi-page editor is tracked.
   */
  public IMuleProject getMuleProject() {
    if (multiPageMessageFlowEditor != null) {
      return multiPageMessageFlowEditor.getFlowEditor().getMuleProject();
    }
    return null;
  }

  /**
   * Disposes and nulls the explorer, so that isMetadataViewerOpen, which checks for null, reports
   * it as closed.
   */
  protected void hideMetadataViewer() {
    if (isMetadataViewerOpen()) {
      metadataTreeExplorer.dispose();
      metadataTreeExplorer = null;
      view.layout();
    }
  }

  public boolean isMetadataViewerOpen() {
    if (metadataTreeExplorer != null) {
      return true;
    }
    return false;
  }

  /**
   * Reloads only when the panel is visible, no close is in progress, and the provider knows the
   * entity's MulePath.
   */
  private void reloadPropagationIfNecessary() {
    if (isMetadataViewerOpen() && !isClosing) {
      getDataSenseInfoProvider().ifPresent(infoProvider -> {
        if (infoProvider.getEntityMulePath().isPresent()) {
          infoProvider.reloadPropagation();
        }
      });
    }
  }

  /**
   * The cast is unchecked, so the selection must be structured. Only the first element counts, and
   * anything that is not a GraphicalEditPart, including the null of an empty selection, yields
   * null.
   */
  public GraphicalEditPart getSelectedEditPart(ISelection selection_) {
    IStructuredSelection muleSelection = ((IStructuredSelection) selection_);
    Object firstElement = muleSelection.getFirstElement();
    if (firstElement instanceof GraphicalEditPart) {
      return (GraphicalEditPart) firstElement;
    }
    return null;
  }

  @Override
  public void setFocus() {
    container.setFocus();
  }

  /**
   * Removes the workbench listeners and every event-bus registration and drops the editor
   * references; the open properties editor is not closed here.
   */
  @Override
  public void dispose() {
    getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(selectionListener);
    getSite().getWorkbenchWindow().getPartService().removePartListener(viewEditorPartListener);
    eventBusHelper.unregister();
    multiPageMessageFlowEditor = null;
    currentEditor = null;
    super.dispose();
  }

  /**
   * Safe to call with no tracked editor; it is called before multiPageMessageFlowEditor is
   * reassigned or cleared.
   */
  private void unRegisterMultiPageListener() {
    if (multiPageMessageFlowEditor != null) {
      multiPageMessageFlowEditor.removeSavedListener(saveListener);
      multiPageMessageFlowEditor.removePageChangedListener(pageChangeListener);
    }
  }

  @Override
  public void setImage(Image image_) {
    setTitleImage(image_);
  }

  @Override
  public void setTooltip(String tooltip_) {
    setTitleToolTip(tooltip_);
  }

  /**
   * Editors' descriptions are shown as the tooltip, not as a content description.
   */
  @Override
  public void setDescription(String description_) {
    setTitleToolTip(description_);
  }

  /**
   * Abbreviates with an ellipsis to at most 32 characters, so a 40-character title becomes its
   * first 29 characters followed by "...".
   */
  @Override
  public void setTitleMessage(String title_) {
    setPartName(StringUtils.abbreviate(title_, 32));
  }

  protected boolean isEditorOpened() {
    if (getCurrentEditor() != null) {
      return true;
    }
    return false;
  }

  /**
   * Radio-style toolbar toggle for the metadata panel. displayed records the last state this
   * action chose and starts true, so the panel is shown by default.
   */
  private final class MetadataAction extends Action {

    private boolean displayed;

    private MetadataAction() {
      super("Metadata", IAction.AS_RADIO_BUTTON);
      setImageDescriptor(PropertiesImages.get().getImageDescriptor("icons/metadata.png"));
      displayed = true;
      setChecked(true);
    }

    /**
     * The next state is derived from displayed, not from the current checked value: with displayed
     * true it unchecks, records false and hides the panel; the next run shows it again.
     */
    @Override
    public void run() {
      this.setChecked(!this.displayed);
      this.displayed = this.isChecked();

      if (this.isChecked()) {
        showMetadataViewer();
      } else {
        hideMetadataViewer();
      }
    }

    public boolean isDisplayed() {
      return this.displayed;
    }
  }

  /**
   * Restores the view once a dialog from showDialog finishes. The caller's callback runs first,
   * and the restoration sits in finally so the previous control returns even if the callback
   * throws.
   */
  private final class DialogCloserListener<T extends IPropertiesViewDialog>
      implements IPropertiesViewDialog.OnPropertiesFinishedCallback<T> {

    private final boolean wasMetadataViewerShown;
    private final Control displayedControl;
    private final IPropertiesViewDialog.OnPropertiesFinishedCallback<T> callback;

    private DialogCloserListener(boolean wasMetadataViewerShown, Control displayedControl,
                                 IPropertiesViewDialog.OnPropertiesFinishedCallback<T> callback) {
      this.wasMetadataViewerShown = wasMetadataViewerShown;
      this.displayedControl = displayedControl;
      this.callback = callback;
    }

    @Override
    public void onFinished(T dialog_) {
      try {
        this.callback.onFinished(dialog_);
      } finally {
        Control oldControl = containerStackLayout.topControl;
        containerStackLayout.topControl = displayedControl;
        container.layout();
        // The dialog wrapper was the top control, so it is disposed here once the previous control
        // is back on top.
        oldControl.dispose();
        // Reopens the panel through the action only if it was open before the dialog and is not
        // open now, so the action's displayed flag stays consistent.
        if (!isMetadataViewerOpen() && this.wasMetadataViewerShown && metadataAction != null) {
          metadataAction.run();
        }
        container.getParent().layout(true);

        shownDialog = null;
      }
    }
  }

  /**
   * Toolbar action that pushes the editor's values into the model and then saves the multi-page
   * editor if one is tracked.
   */
  private final class ApplyAction extends Action {

    private ApplyAction() {
      super("Apply");
      setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));
      setTooltip();
    }

    private void setTooltip() {
      setToolTipText("Apply Changes");
    }

    @Override
    public void run() {
      getCurrentEditor().apply(true);
      if (multiPageMessageFlowEditor != null) {
        multiPageMessageFlowEditor.doSave(new NullProgressMonitor());
      }
    }
  }

  public IPropertiesEditor<GraphicalEditPart> getCurrentEditor() {
    return currentEditor;
  }

  /**
   * Every editor switch goes through here so that property listeners never stay on an editor that
   * is no longer current.
   */
  public void setCurrentEditor(IPropertiesEditor<GraphicalEditPart> currentEditor_) {
    preEditorSet();
    this.currentEditor = currentEditor_;
    postEditorSet();
  }

  private void preEditorSet() {
    if (this.currentEditor != null) {
      this.currentEditor.removeAllPropertyValueChangeListeners();
    }
  }

  /**
   * Watches the config-ref and connector-ref properties, the ones that affect the explorer's
   * refresh link, and updates that link only while the explorer exists.
   */
  private void postEditorSet() {
    if (this.currentEditor != null) {
      IPropertyValueChangeListener propertyListener = (name_, old_, new_) -> {
        if (name_.equals("config-ref") || name_.equals("connector-ref")) {
          if (metadataTreeExplorer != null) {
            metadataTreeExplorer.enableOrDisableRefreshLink();
          }
        }
      };
      this.currentEditor.addPropertyValueChangeListener(propertyListener);
    }
  }

  public MetadataTreeExplorer getMetadataTreeExplorer() {
    return metadataTreeExplorer;
  }

  /**
   * Same id used by showMulePropertiesView and EditorPartListener to recognise this view.
   */
  public final static String ID = "org.mule.tooling.properties.views.MulePropertiesView";

  /**
   * Opens the view as visible without activating it. Returns null if the part cannot be created.
   */
  public static MulePropertiesView show() {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {
      IViewPart showView = page.showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
      return (MulePropertiesView) showView;
    } catch (PartInitException e) {
      Activator.logError("Un expected exception while trying to open properties window", e);
    }

    return null;
  }

  /**
   * Returns the existing instance or opens one, so callers may still get null from show.
   */
  public static MulePropertiesView get() {
    Optional<MulePropertiesView> view = getViewIfPresent();
    if (!view.isPresent()) {
      return show();
    }
    return view.get();
  }

  /**
   * Scans the active page's view references for this id. getView(false) does not restore a view
   * that has not been instantiated, so such a reference gives an empty result.
   */
  public static Optional<MulePropertiesView> getViewIfPresent() {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IViewReference[] viewReferences = page.getViewReferences();
    MulePropertiesView view = null;

    for (IViewReference viewReference : viewReferences) {
      if (viewReference.getId().equals(ID)) {
        view = (MulePropertiesView) viewReference.getView(false);
        break;
      }
    }
    return Optional.ofNullable(view);
  }

  /**
   * Reacts only to selections from multi-page flow editors. An empty selection closes the open
   * editor. When the configuration edit part itself is first, the flow editor's own selection is
   * used instead of the incoming one.
   */
  private class MuleSelectionListener implements ISelectionListener {

    @Override
    public void selectionChanged(final IWorkbenchPart sourcePart_, ISelection selection_) {
      if (sourcePart_ instanceof MultiPageMessageFlowEditor) {
        final MultiPageMessageFlowEditor multiPageFlowEditor = (MultiPageMessageFlowEditor) sourcePart_;
        if (selection_.isEmpty()) {
          if (isEditorOpened()) {
            close();
          }
        } else if (selection_ instanceof IStructuredSelection) {
          IStructuredSelection structuredSelection = (IStructuredSelection) selection_;
          Object firstElement = structuredSelection.getFirstElement();
          if (firstElement instanceof MuleConfigurationEditPart) {
            ISelection selectedElement = multiPageFlowEditor.getFlowEditor().getSelection();
            showSelectionAsynchronously(multiPageFlowEditor, selectedElement, null);
          } else {
            showSelectionAsynchronously(multiPageFlowEditor, selection_, null);
          }
        }
      }
    }
  }

  /**
   * Idempotent: "Logger" becomes "*Logger", and a second call leaves it unchanged.
   */
  @Override
  public void markAsModified() {
    if (!getPartName().startsWith(MODIFIED_PREFIX)) {
      setPartName(MODIFIED_PREFIX + getPartName());
    }
  }

  @Override
  public void markAsSaved() {
    if (getPartName().startsWith(MODIFIED_PREFIX)) {
      setPartName(getPartName().substring(1));
    }
  }

  /**
   * Empty for edit parts that are not EntityEditPart instances.
   */
  public Optional<MessageFlowEntity> getCurrentMessageFlowEntity() {
    if (selectedNode instanceof EntityEditPart) {
      return Optional.of(((EntityEditPart) selectedNode).getEntity());
    }
    return Optional.empty();
  }

  /**
   * Before the tracked flow editor saves, gives the open properties editor its onSave call.
   */
  private final class EditorSaveListener implements IMessageFlowEditorSavedListener {

    @Override
    public void onBeforeSave() {
      if (isEditorOpened()) {
        getCurrentEditor().onSave();
      }
    }

    @Override
    public void onAfterSave() {}
  }

  /**
   * Identifies the properties view and the flow editor by part id and ties editor lifetime,
   * pending changes and the key-binding context to their activation, hiding and closing.
   */
  private final class EditorPartListener implements IPartListener2 {

    private static final String MULE_PROPERTIES_VIEW_ID = "org.mule.tooling.properties.views.MulePropertiesView";
    private static final String MESSAGEFLOW_MESSAGE_FLOW_EDITOR_ID = "org.mule.tooling.messageflow.messageFlowEditor";
    private IContextActivation propertiesContextActivation;

    @Override
    public void partVisible(IWorkbenchPartReference partRef_) {}

    public boolean isMessageFlowEditor(IWorkbenchPartReference partRef_) {
      return MESSAGEFLOW_MESSAGE_FLOW_EDITOR_ID.equals(partRef_.getId());
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef_) {}

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef_) {}

    /**
     * When the flow editor is hidden, the properties editor is closed if its
     * requiresMultiPageEditorShown() returns false.
     */
    @Override
    public void partHidden(IWorkbenchPartReference partRef_) {
      if (isEditorOpened()) {
        if (isMessageFlowEditor(partRef_)) {
          if (!getCurrentEditor().requiresMultiPageEditorShown()) {
            close();
          }
        }
      }
    }

    /**
     * When this view loses focus, pending values are applied after the deactivation event
     * finishes; a failing apply is logged and the editor closed. The key-binding context activated
     * in partActivated is also deactivated.
     */
    @Override
    public void partDeactivated(IWorkbenchPartReference partRef_) {
      if (isPartMulePropertiesView(partRef_)) {
        Display.getCurrent().asyncExec(() -> {
          if (isEditorOpened()) {
            try {
              getCurrentEditor().apply(false);
            } catch (Exception e) {
              Activator.logError("Un expected error while appling changes", e);
              close();
            }
          }
        });
        if (this.propertiesContextActivation != null) {
          IContextService contextService =
              (IContextService) PlatformUI.getWorkbench().getService(IContextService.class);
          contextService.deactivateContext(this.propertiesContextActivation);
        }
      }
    }

    protected boolean isPartMulePropertiesView(IWorkbenchPartReference partRef_) {
      return MULE_PROPERTIES_VIEW_ID.equals(partRef_.getId());
    }

    /**
     * Closing this view closes the editor with changes applied; closing the flow editor only drops
     * the reference.
     */
    @Override
    public void partClosed(IWorkbenchPartReference partRef_) {
      if (isPartMulePropertiesView(partRef_)) {
        if (isEditorOpened()) {
          close();
        }
      } else if (isMessageFlowEditor(partRef_)) {
        multiPageMessageFlowEditor = null;
      }
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef_) {}

    /**
     * Activating this view enables its key-binding context. Activating a flow editor while no
     * properties editor is open passes an empty selection, which clears the recorded selection
     * state.
     */
    @Override
    public void partActivated(IWorkbenchPartReference partRef_) {
      if (isPartMulePropertiesView(partRef_)) {
        IContextService contextService =
            (IContextService) PlatformUI.getWorkbench().getService(IContextService.class);
        this.propertiesContextActivation =
            contextService.activateContext("org.mule.tooling.contexts.mulePropertiesEditor");
      } else if (!isEditorOpened() && isMessageFlowEditor(partRef_)) {
        IWorkbenchPart editor = partRef_.getPart(true);
        if (editor instanceof MultiPageMessageFlowEditor) {
          MultiPageMessageFlowEditor multiPageEditor = (MultiPageMessageFlowEditor) editor;
          showSelection(multiPageEditor, StructuredSelection.EMPTY);
        }
      }
    }
  }

  /**
   * Returning to the graphical flow page re-shows that page's selection; switching to any other
   * page closes the open editor.
   */
  private class FlowEditorPageChangeListener implements IPageChangedListener {

    @Override
    public void pageChanged(PageChangedEvent event_) {
      Object selectedPage = event_.getSelectedPage();
      if (selectedPage instanceof MessageFlowEditor) {
        showSelection(MessageFlowUtils.getMultiPageMessageFlowEditor(),
                      ((MessageFlowEditor) selectedPage).getSelection());
      } else if (isEditorOpened()) {
        close();
      }
    }
  }

  /**
   * On a project close, closes the view asynchronously on the UI thread if the tracked editor's
   * file belongs to that project. The cast requires the editor input to be a FileEditorInput.
   */
  private static class DeleteOrCloseProjectListener implements IMuleProjectEventListener {

    private final MulePropertiesView mulePropertiesView;

    public DeleteOrCloseProjectListener(MulePropertiesView mulePropertiesView) {
      this.mulePropertiesView = mulePropertiesView;
    }

    @Override
    public void onMuleProjectOpened(IProject project) {}

    @Override
    public void onMuleProjectClosed(IProject project) {
      MultiPageMessageFlowEditor multiPageMessageFlowEditor = this.mulePropertiesView.multiPageMessageFlowEditor;
      if (multiPageMessageFlowEditor != null) {
        FileEditorInput editorInput = (FileEditorInput) multiPageMessageFlowEditor.getEditorInput();
        if (editorInput.getFile().getProject().equals(project)) {
          Display.getDefault().asyncExec(this.mulePropertiesView::close);
        }
      }
    }
  }

  /**
   * Creates a provider only for entity edit parts whose entity has a MulePath in the editor's
   * configuration; in other cases the field is left unchanged.
   */
  protected void initDataSenseInfo(MultiPageMessageFlowEditor multiPageMessageFlowEditor_, GraphicalEditPart selectedNode_) {
    if (multiPageMessageFlowEditor_ != null && selectedNode_ != null && selectedNode_ instanceof EntityEditPart) {
      final MessageFlowEditor flowEditor = multiPageMessageFlowEditor_.getFlowEditor();
      final IMuleProject project = flowEditor.getMuleProject();
      MuleConfiguration muleConfiguration = multiPageMessageFlowEditor_.getMuleConfiguration();
      MessageFlowEntity entity = ((EntityEditPart) selectedNode_).getEntity();

      MulePath mulePath = muleConfiguration.getPathFor(entity);

      if (mulePath != null) {
        maybeDataSenseInfoProvider =
            Optional.of(new DataSenseInfoProvider(MuleCorePlugin.getEventBus(), project, muleConfiguration, entity));
      }
    }
  }
}
