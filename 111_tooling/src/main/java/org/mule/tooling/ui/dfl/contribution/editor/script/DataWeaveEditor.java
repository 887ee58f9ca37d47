/*
 * Hosts the DataWeave transformation editor as an SWT composite that keeps one set of widgets per
 * transformation target and shows only the current one through a StackLayout. createEditor builds
 * each set the first time its target is opened: a four-pane Splitter holding the input tree, the
 * mapping painter, the output tree and a code/preview container. These are wired to a
 * TwoWayHandler and cached in the editors map as a TransformerEditorModel. Events from the context
 * bus and the core bus select, add, remove or modify targets, track the layout mode, and turn
 * metadata propagation errors into issues. Command handlers are activated in the constructor and
 * deactivated in doClose.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.validation.Issue;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.DFLEditor;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.dfl.ui.graphical.MappingPainter;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.graphical.listener.RedrawSelectionChangedListener;
import org.mule.tooling.dfl.ui.graphical.listener.RedrawTreeViewerListener;
import org.mule.tooling.dfl.ui.graphical.listener.ScrollBarSelectionListener;
import org.mule.tooling.dfl.ui.input.DFLStudioFilteredTree;
import org.mule.tooling.dfl.ui.input.DefaultContextMenuProvider;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.messageflow.events.IMetadataPropagationFinishedListener;
import org.mule.tooling.messageflow.events.IMetadataPropagationStartedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.properties.views.MulePropertiesView;
import org.mule.tooling.ui.dfl.contribution.DflPlugin;
import org.mule.tooling.ui.dfl.contribution.editor.action.CreateTargetAction;
import org.mule.tooling.ui.dfl.contribution.editor.action.EditTargetAction;
import org.mule.tooling.ui.dfl.contribution.editor.action.IEditorModelAware;
import org.mule.tooling.ui.dfl.contribution.editor.action.RemoveTargetAction;
import org.mule.tooling.ui.dfl.contribution.editor.action.SelectTransformTargetAction;
import org.mule.tooling.ui.dfl.contribution.editor.action.errors.WeaveErrorDisplay;
import org.mule.tooling.ui.dfl.contribution.editor.action.errors.WeaveErrorListProvider;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.MetadataOperations;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.TargetAwareDataSenseProvider;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.IInputLiveDataUpdated;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.IOutputLiveDataUpdated;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.IOutputMetadataUpdated;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.IToggleModeHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITogglePreviewByShortcutHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITransformationTargetAdded;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITransformationTargetModified;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITransformationTargetRemoved;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITransformationTargetSelected;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.MessageTransformerEventTypes;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.NewEditorOpenedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ToggleModeEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TogglePreviewEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputContextMenuProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputViewer;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.dfl.contribution.editor.script.output.OutputPreviewController;
import org.mule.tooling.ui.dfl.contribution.editor.script.output.OutputPreviewEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.output.SampleDataValidator;
import org.mule.tooling.ui.dfl.contribution.handlers.EditFieldAssignmentHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.InputSearchHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.OpenFunctionBrowserHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.OutputSearchHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.RedoHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.RemoveFieldAssignmentHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.SearchHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.SourceOnlyHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.SourceWithGraphicsHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.SourceWithTreeHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.TogglePreviewHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.UndoHandler;
import org.mule.tooling.ui.dfl.contribution.widget.DualCodePreviewContainer;
import org.mule.tooling.ui.splitter.SashHandler;
import org.mule.tooling.ui.splitter.Splitter;
import org.mule.tooling.ui.splitter.handlers.DefaultSashHandler;
import org.mule.tooling.ui.splitter.handlers.LeftSashHandler;
import org.mule.tooling.ui.splitter.handlers.RightSashHandler;
import org.mule.tooling.ui.widgets.action.DisposableToolbarManager;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.ui.widgets.search.LimitedLevelPatternFilter;
import org.mule.tooling.ui.widgets.toolbar.LabelControlContribution;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.OsDetect;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;
import org.mule.weave.v2.el.tooling.MuleWeaveToolingHelper;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Implements IEditorModelAware by answering through the editors map for the current target. The
 * current* getters return null, and the per-target getters return an empty Optional, when no
 * editor exists for the target.
 */
public class DataWeaveEditor extends Composite implements IEditorModelAware {


    /**
     * Names of the three context-menu groups added to each output tree, in the order Assignment,
     * Transformations, METADATA.
     */
    private static final String METADATA_GROUP_NAME = "METADATA";
    private static final String TRANSFORMATIONS_GROUP_NAME = "Transformations";
    private static final String ASSIGNMENT_GROUP_NAME = "Assignment";
    /**
     * Code stamped on every issue built from propagation notifications. The propagation-finished
     * listener deletes issues with this code before adding new ones, so each run replaces the
     * previous set instead of piling up.
     */
    private static final String METADATA_PROPAGATION_ISSUE_CODE = "Metadata Propagation";
    /**
     * Depth handed to the LimitedLevelPatternFilter of every output tree.
     */
    public static final int RECURSION_LEVEL = 8;



    /**
     * Supplies the event bus, project, node and metadata providers that every per-target editor is
     * built from.
     */
    private EditorContext context;
    private IMappingModel transformerModel;
    private Composite editorsComposite;
    private StackLayout graphicalEditorLayout;
    /**
     * Cache of built editors keyed by target. An entry is put only at the end of createEditor and
     * is removed when its target is removed, so a target with no entry has not been built or was
     * torn down.
     */
    private Map<ITransformationTarget, TransformerEditorModel> editors;
    /**
     * Target whose splitter is the StackLayout top control; null until the first openEditor call.
     */
    private ITransformationTarget currentTarget;
    /**
     * One manager shared by every target's editor, the error display and the preview controller.
     * Propagation issues go to whichever document is current.
     */
    private ErrorManager<Document, Issue> errorManager;
    /**
     * Holds the listeners registered in addListeners. It is separate from eventBusHelper, which
     * collects the per-editor preview handlers and is the one released in doClose.
     */
    private EventBusHelper helper;
    /**
     * Last layout mode announced on ON_TOOGLE_MODE. openEditor re-fires it, so a newly shown
     * target keeps the mode already in use.
     */
    private ToogleActionType currentToogleType;
    /**
     * inputViewer, outputTree, twoWayHandler and the two assignment actions are reassigned by each
     * createEditor call. They refer to the most recently built editor, not necessarily to the
     * current target's.
     */
    private InputViewer inputViewer;
    /**
     * Optional toolbars supplied from outside. They are read while an editor is being built, so
     * setting them affects only editors created afterwards. When either one is absent,
     * createDualContainer builds its own toolbar row.
     */
    private ToolBarManager layoutToolbar;
    private ToolBarManager targetToolBar;
    private EventBusHelper eventBusHelper = new EventBusHelper();

    /**
     * Maps command id to handler. Each entry is activated at the end of the constructor, and the
     * resulting activations are kept in handlersActivation for doClose.
     */
    private Map<String, AbstractHandler> handlers = new HashMap<>();
    private List<IHandlerActivation> handlersActivation;
    private UndoAction undoAction;
    private RedoAction redoAction;
    private EditAssignmentAction editFieldAssignmentAction;
    private DeleteAssignmentAction deleteFieldAssignment;
    private StudioFilteredTree outputTree;
    private TwoWayHandler twoWayHandler;

    /**
     * Order matters here: createControls must run before any openEditor call, because openEditor
     * sets the StackLayout top control on editorsComposite. addListeners then registers the
     * listeners that call openEditor.
     */
    public DataWeaveEditor(Composite parent, IMappingModel transformerModel, EditorContext context) {
        super(parent, SWT.NONE);
        // Handlers are built around this instance before the remaining fields are set. They are
        // only activated at the end of the constructor, once the editor is laid out.
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.undoCommand", new UndoHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.redoCommand", new RedoHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.searchCommand", new SearchHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.turnOnOffPreviewCommand", new TogglePreviewHandler(this));
        handlers.put(EditFieldAssignmentHandler.COMMAND_ID, new EditFieldAssignmentHandler(this));
        handlers.put(RemoveFieldAssignmentHandler.COMMAND_ID, new RemoveFieldAssignmentHandler(this));
        handlers.put(OpenFunctionBrowserHandler.COMMAND_ID, new OpenFunctionBrowserHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.sourceOnlyCommand", new SourceOnlyHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.sourceWithTreeCommand", new SourceWithTreeHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.sourceWithGraphicsCommand", new SourceWithGraphicsHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.inputSearchCommand", new InputSearchHandler(this));
        handlers.put("org.mule.tooling.ui.dfl.contribution.commands.outputSearchCommand", new OutputSearchHandler(this));
        // Sized to the handler count because exactly one activation is added per handler.
        handlersActivation = new ArrayList<>(handlers.size());

        this.context = context;
        this.transformerModel = transformerModel;
        undoAction = new UndoAction(this);
        redoAction = new RedoAction(this);
        this.editors = new HashMap<>();
        this.errorManager = new ErrorManager<>();
        // The initial layout mode comes from the plugin default, and afterwards follows
        // ON_TOOGLE_MODE events.
        this.currentToogleType = getDefaultAction();
        this.helper = new EventBusHelper();
        // Zero spacing lets editorsComposite fill this composite edge to edge.
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
        createControls(this);
        addListeners();

        //EVENTS
        context.getEventBus().registerUIThreadListener(MessageTransformerEventTypes.ON_INPUT_LIVE_DATA_UPDATED, (IInputLiveDataUpdated) (selector, value) -> {
            final TwoWayHandler currentTwoWayHandler = getCurrentTwoWayHandler();
            if(currentTwoWayHandler != null) {
                currentTwoWayHandler.updateInputTreeLabels();
            }
        });

        context.getEventBus().registerUIThreadListener(MessageTransformerEventTypes.ON_OUTPUT_LIVE_DATA_UPDATED, (IOutputLiveDataUpdated) () -> {
            final TwoWayHandler currentTwoWayHandler = getCurrentTwoWayHandler();
            if(currentTwoWayHandler != null) {
                currentTwoWayHandler.updateOutputTreeLabels();
            }
        });

        // When propagation is available, the trees are refreshed right away; otherwise the current
        // handler is put into the propagation-started state. Both branches act only if an editor
        // is already current, since each goes through getCurrentTwoWayHandler.
        if (context.getPropagationProvider().isPropagationAvailable()) {
            this.refreshMetadataTrees();
        } else {
            final TwoWayHandler twoWayHandler = getCurrentTwoWayHandler();
            if(twoWayHandler != null) {
                MetadataOperations.onPropagationStarted(twoWayHandler);
            }
        }

        // On disposal, the tooling app held by WeaveEngineHelperManager for this editor's project
        // is invalidated.
        addDisposeListener(event -> WeaveEngineHelperManager.invalidateToolingAppFor(context.getProject()));

        //HANDLERS
        IHandlerService handlerService = (IHandlerService) MulePropertiesView.get().getSite().getService(IHandlerService.class);
        for (Map.Entry<String, AbstractHandler> entry : handlers.entrySet()) {
            IHandlerActivation handlerActivation = handlerService.activateHandler(entry.getKey(), entry.getValue());
            handlersActivation.add(handlerActivation);
        }

        // CSS class used by the theme engine to style this editor.
        ThemeUtils.setCssClass(this, "DataWeave");
    }

    /**
     * Takes effect only for editors built after the call; see createDualContainer and
     * createTargetToolBar.
     */
    public void setTargetToolBar(ToolBarManager targetToolBar) {
        this.targetToolBar = targetToolBar;
    }

    public void setLayoutToolbar(ToolBarManager layoutToolbar) {
        this.layoutToolbar = layoutToolbar;
    }

    public UndoAction getUndoAction() {
        return undoAction;
    }

    public RedoAction getRedoAction() {
        return redoAction;
    }

    public EditorContext getContext() {
        return context;
    }


    /**
     * Reads the plugin-wide default mode; called once from the constructor.
     */
    private ToogleActionType getDefaultAction() {
        return DflPlugin.getDefaultToogleMode();

    }

    /**
     * Returns the live map itself, so callers see, and can change, the cache that openEditor and
     * onTransformationRemoved maintain.
     */
    public Map<ITransformationTarget, TransformerEditorModel> getEditors() {
        return editors;
    }

    /**
     * Registers every bus listener through helper: target lifecycle and mode events on the context
     * bus, and propagation and output-metadata events on the core bus. The ones that open editors
     * or refresh trees are registered through registerUIListener.
     */
    private void addListeners() {

        // Removal goes to onTransformationRemoved, which disposes the target's widgets and may
        // reopen the first remaining target.
        helper.registerListener(context.getEventBus(), MessageTransformerEventTypes.ON_TRANSFORMATION_REMOVED, (ITransformationTargetRemoved) this::onTransformationRemoved);

        // Selecting and adding a target both show its editor, building it on first use, and then
        // refresh the trees and mappings for it.
        helper.registerUIListener(context.getEventBus(), MessageTransformerEventTypes.ON_TRANSFORMATION_SELECTED, (ITransformationTargetSelected) target -> {
            this.openEditor(target);
            this.refreshTwoWayHandler();
        });

        helper.registerUIListener(context.getEventBus(), MessageTransformerEventTypes.ON_TRANSFORMATION_ADDED, (ITransformationTargetAdded) target -> {
            this.openEditor(target);
            this.refreshTwoWayHandler();
        });


        // A modification redraws only that target's graphical view, found by looking the target up
        // directly in editors.
        helper.registerListener(context.getEventBus(), MessageTransformerEventTypes.ON_TRANSFORMATION_MODIFIED, (ITransformationTargetModified) target -> editors.get(target).getTwoWayHandler().refreshGraphicalView());


        // Only records the new mode; openEditor re-announces it when another target is shown.
        helper.registerListener(context.getEventBus(), MessageTransformerEventTypes.ON_TOOGLE_MODE, (IToggleModeHandler) toogledType -> currentToogleType = toogledType);



        //Adds metadata propagation errors as issues of the current document
        helper.registerListener(MuleCorePlugin.getEventBus(), PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED, (IMetadataPropagationFinishedListener) propagationInfo -> {
            // With no current editor the event is dropped, so no propagation issues are recorded
            // for it.
            final DFLEmbeddedEditor currentEditor = getCurrentEditor();

            if(currentEditor != null) {
                final XtextDocument currentDocument = currentEditor.getDocument();
                // Clears only earlier propagation issues, matched by their code, and leaves issues
                // with other codes in place.
                errorManager.deleteAll(currentDocument, issue -> METADATA_PROPAGATION_ISSUE_CODE.equals(issue.getCode()));

                List<Issue> newIssues = new ArrayList<>();
                // Only notifications flagged as errors become issues. Example: three notifications
                // of which one is an error yield one ERROR issue, whose message is that
                // notification's message and whose data holds its reason.
                if (propagationInfo.hasErrors()) {
                    for(ComponentDataSenseNotification propagationNotification : propagationInfo.getNotifcations()) {
                        if(propagationNotification.isError()) {
                            // Marked as a non-syntax ERROR; no offset, line or length is set on
                            // it.
                            final Issue.IssueImpl issue = new Issue.IssueImpl();
                            issue.setSyntaxError(false);
                            issue.setSeverity(Severity.ERROR);
                            issue.setCode(METADATA_PROPAGATION_ISSUE_CODE);
                            issue.setMessage(propagationNotification.getMessage());
                            issue.setData(new String[] {propagationNotification.getReason()});
                            newIssues.add(issue);
                        }
                    }
                }

                for(Issue issue : newIssues) {
                    errorManager.addIssue(currentDocument, issue);
                }
            }
        });

        // Second listener on the same event, registered through registerUIListener, that refreshes
        // trees and mappings once propagation ends.
        helper.registerUIListener(MuleCorePlugin.getEventBus(), PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED, (IMetadataPropagationFinishedListener) propagationInfo -> {
            this.refreshTwoWayHandler();
        });

        helper.registerUIListener(MuleCorePlugin.getEventBus(), MessageTransformerEventTypes.ON_OUTPUT_METADATA_UPDATED, (IOutputMetadataUpdated) () -> this.refreshTwoWayHandler());

        // Reacts only when the propagating entity is this editor's node, compared by identity.
        helper.registerUIListener(MuleCorePlugin.getEventBus(), PropagationEventTypes.ON_METADATA_PROPAGATION_STARTED, (IMetadataPropagationStartedListener) entity -> {
            if (context.getNode() == entity) {
                final TwoWayHandler twoWayHandler = getCurrentTwoWayHandler();
                if(twoWayHandler != null) {
                    MetadataOperations.onPropagationStarted(twoWayHandler);
                }
            }
        });

        helper.unregisterWith(this);
    }


    /**
     * Tears down a removed target's editor. Focus moves to the shell before the splitter is
     * disposed, so it does not stay on a widget being destroyed. Then the code editor's dispose
     * listener is cleaned, the two-way handler is disposed and the cache entry is dropped. If the
     * removed target was current and targets remain, the first target's cache entry is dropped as
     * well, so openEditor builds it afresh and makes it current.
     */
    private void onTransformationRemoved(ITransformationTarget target) {
        TransformerEditorModel model = editors.get(target);
        Composite parent = model.getParent();
        // Disposal is skipped when the splitter is missing or already disposed.
        if (parent != null && !parent.isDisposed()) {
            getShell().setFocus();
            parent.dispose();
        }
        final DFLEmbeddedEditor sideEditor = model.getEditor();
        if ((sideEditor != null)) {
            sideEditor.cleanDisposeListener();
        }

        model.getTwoWayHandler().dispose();
        editors.remove(target);
        // Example: with targets A and B, A current and B first in the model's list after removal,
        // removing A shows a freshly built editor for B. Removing a target that is not current
        // leaves currentTarget unchanged.
        if ((target.equals(currentTarget)) && (!transformerModel.getTargets().isEmpty())) {
            final ITransformationTarget firstTarget = transformerModel.getTargets().get(0);
            editors.remove(firstTarget);
            this.openEditor(firstTarget);
            this.refreshTwoWayHandler();
        }
    }

    /**
     * Shows the target's editor by making its splitter the StackLayout top control, building and
     * caching it through createEditor on first use. layout(true) is what makes StackLayout apply
     * the new top control. The ToggleModeEvent re-applies currentToogleType, so the shown editor
     * uses the same layout mode as the previous one.
     */
    public void openEditor(ITransformationTarget target) {
        Composite parent = null;
        if (editors.containsKey(target)) {
            parent = editors.get(target).getParent();
        } else {
            parent = createEditor(target);
        }

        currentTarget = target;
        graphicalEditorLayout.topControl = parent;
        editorsComposite.layout(true);
        context.getEventBus().fireEvent(new ToggleModeEvent(currentToogleType));
    }

    /**
     * Writes every modified target's script back to its source; see saveTargetSources.
     */
    public void doSave() {
        saveTargetSources();
    }


    /**
     * Optionally saves, then releases the preview handlers collected in eventBusHelper and
     * deactivates each command handler through the service that activated it. Listeners held by
     * helper are not unregistered here.
     */
    public void doClose(boolean saveTargetSources) {
        if (saveTargetSources) {
            saveTargetSources();
        }
        eventBusHelper.unregister();
        for(IHandlerActivation handlerActivation : handlersActivation) {
            handlerActivation.getHandlerService().deactivateHandler(handlerActivation);
        }
    }

    /**
     * isMappingsActive returns true, so this always refreshes the current two-way handler and the
     * input viewer. It needs a current target that has an entry in editors.
     */
    public void refresh() {
        if (isMappingsActive()) {
            editors.get(currentTarget).getTwoWayHandler().refresh();
            inputViewer.refresh();
        }
    }

    /**
     * Flips the preview state of the current target's container and fires TogglePreviewEvent; does
     * nothing when no editor is current.
     */
    public void togglePreview() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            final DualCodePreviewContainer dualContainer = editors.get(currentTarget).getDualContainer();
            dualContainer.setPreviewEnabled(!dualContainer.isPreviewEnabled());
            context.getEventBus().fireEvent(new TogglePreviewEvent());
        }
    }

    /**
     * The three show* methods run the same ToogleControlAction objects that the layout toolbar
     * holds, so keyboard commands and toolbar buttons follow one path. Each does nothing when no
     * editor is current.
     */
    public void showSourceOnly() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            final DualCodePreviewContainer dualContainer = editors.get(currentTarget).getDualContainer();
            dualContainer.getToogleControlManager().getShowOnlyCode().run();
        };
    }

    public void showSourceWithTree() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            final DualCodePreviewContainer dualContainer = editors.get(currentTarget).getDualContainer();
            dualContainer.getToogleControlManager().getHideMappings().run();
        };
    }

    public void showSourceWithGraphics() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            final DualCodePreviewContainer dualContainer = editors.get(currentTarget).getDualContainer();
            dualContainer.getToogleControlManager().getShowFullMapping().run();
        };
    }

    /**
     * Moves keyboard focus to the search field of the painter's left tree, which
     * createMappingPainter sets to the input tree. The next method does the same for the right,
     * output tree.
     */
    public void assignFocusToInputSearch() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            final TwoWayHandler twoWayHandler = editors.get(currentTarget).getTwoWayHandler();
            twoWayHandler.getMappingPainter().getLeftFilteredTree().getFilterControl().setFocus();
        };
    }

    public void assignFocusToOutputSearch() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            final TwoWayHandler twoWayHandler = editors.get(currentTarget).getTwoWayHandler();
            twoWayHandler.getMappingPainter().getRightFilteredTree().getFilterControl().setFocus();
        };
    }

    /**
     * Returns null when no target is current or the current one has no cached editor, for example
     * after the last target was removed.
     */
    @Override
    public DFLEmbeddedEditor getCurrentEditor() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            return editors.get(currentTarget).getEditor();
        }
        return null;
    }

    @Override
    public TwoWayHandler getCurrentTwoWayHandler() {
        if(currentTarget != null && editors.containsKey(currentTarget)) {
            return editors.get(currentTarget).getTwoWayHandler();
        }
        return null;
    }

    @Override
    public ITransformationTarget getCurrentTarget() {
        return currentTarget;
    }

    /**
     * Both per-target lookups return empty for targets that were never opened; neither one builds
     * an editor.
     */
    @Override
    public Optional<DFLEmbeddedEditor> getEditor(ITransformationTarget target) {
        if(editors.containsKey(target)) {
            return Optional.of(editors.get(target).getEditor());
        }
        return Optional.empty();
    }

    @Override
    public Optional<TransformerEditorModel> getEditorModel(ITransformationTarget target) {
        if(editors.containsKey(target)) {
            return Optional.of(editors.get(target));
        }
        return Optional.empty();
    }

    /**
     * Last mode seen on ON_TOOGLE_MODE, or the plugin default if none has been seen.
     */
    public ToogleActionType getCurrentToogleType() {
        return currentToogleType;
    }


    /**
     * Depth-first search of the control tree for the focus owner. Disposed controls count as
     * unfocused and are not descended into. Example: focus in the code editor's text widget,
     * several composites below this one, makes the call on this composite return true.
     */
    private boolean isControlOrChildFocused(Control control) {
        if (control.isDisposed()) { return false; }
        if (control.isFocusControl()) { return true; }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (isControlOrChildFocused(child)) { return true; }
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // Focus leaves this editor before the children are disposed, so it is not left on a dead
        // widget.
        if (isControlOrChildFocused(this)) {
            getShell().setFocus();
        }
        // Each cached target is disposed along with its code editor listener, dual container and
        // splitter. The map is cleared before the composite itself is disposed.
        for (Map.Entry<ITransformationTarget, TransformerEditorModel> pair : editors.entrySet()) {
            ITransformationTarget target = pair.getKey();
            target.dispose();

            TransformerEditorModel transformerEditorModel = pair.getValue();
            transformerEditorModel.getEditor().cleanDisposeListener();
            transformerEditorModel.getDualContainer().dispose();
            transformerEditorModel.getParent().dispose();
        }
        editors.clear();
        super.dispose();
    }

    /**
     * Builds the single child that holds one splitter per target. The StackLayout set below
     * replaces the GridLayout applied by the factory, while the GridData lets the stack take all
     * of this composite's space.
     */
    private void createControls(Composite parent) {
        this.editorsComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(this.editorsComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this.editorsComposite);
        graphicalEditorLayout = new StackLayout();

        this.editorsComposite.setLayout(graphicalEditorLayout);
    }

    /**
     * Builds the full UI for one target inside a new Splitter and caches it. Panes are created in
     * splitter order: input, mapping painter, output, code/preview. The weights and the sash
     * indexes (0 next to the input tree, 1 next to the output tree) rely on that order. The data
     * sense provider is scoped to this target and handed to the code editor. Returns the splitter,
     * which openEditor makes the top control.
     */
    private Composite createEditor(ITransformationTarget target) {

        final IDataSenseProvider datasenseProvider = new TargetAwareDataSenseProvider(context.getInputMetadataProvider(), target, context.getOutputMetadataProvider());

        final Splitter splitter = createSplitter();
        final Composite inputWrapper = new Composite(splitter, SWT.NONE);
        inputWrapper.setBackground(WeaveUIConstants.WHITE);


        GridLayoutFactory.fillDefaults().applyTo(inputWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(inputWrapper);

        // The field is reassigned for each editor, so refresh uses whichever input viewer was
        // built last.
        this.inputViewer = createInputView(inputWrapper, splitter);
        StudioFilteredTree inputTree = this.inputViewer.getInputMetadataTree();

        // The same provider is later handed to this target's TwoWayHandler.
        final InputContextMenuProvider inputContextMenuProvider = new InputContextMenuProvider(context, inputViewer, transformerModel);
        inputContextMenuProvider.provideContextMenuFor(inputTree.getViewer());

        final Composite mappingPainterWrapper = new Composite(splitter, 4);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mappingPainterWrapper);
        mappingPainterWrapper.setLayout(new FillLayout());


        final Composite outputWrapper = new Composite(splitter, SWT.NONE);
        outputWrapper.setBackground(WeaveUIConstants.WHITE);
        GridLayoutFactory.fillDefaults().applyTo(outputWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(outputWrapper);

        this.outputTree = createOutputViewer(outputWrapper, splitter);

        // Private bus shared only by this target's mapping painter and TwoWayHandler, separate
        // from the context bus.
        final EventBus eventBus = new EventBus();

        final MappingPainter mappingPainter = createMappingPainter(mappingPainterWrapper, inputTree, outputTree, splitter, eventBus);

        // One handler listens to both trees' refresh jobs, so a finished filter on either side
        // redraws the mapping painter.
        final SearchJobHandler jobHandler = new SearchJobHandler(mappingPainter);
        ((DFLStudioFilteredTree)inputTree).getRefreshJob().addJobChangeListener(jobHandler);
        ((DFLStudioFilteredTree)outputTree).getRefreshJob().addJobChangeListener(jobHandler);

        final Composite dualWrapper = new Composite(splitter, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(dualWrapper);
        dualWrapper.setLayout(new FillLayout(SWT.VERTICAL));
        // Must run after the other three wrappers exist, because the layout toggle actions receive
        // them to show or hide.
        final DualCodePreviewContainer dualContainer = createDualContainer(dualWrapper, splitter, inputWrapper, outputWrapper, mappingPainterWrapper, target);
        final DFLEmbeddedEditor codeEditor = createCodeEditor(dualContainer, datasenseProvider, target);
        codeEditor.getViewer().getControl().setBackground(DFLEditor.WHITE);

        // The document goes into an already completed future, so consumers that take a future get
        // it at once: the preview controller and the NewEditorOpenedEvent listeners.
        final XtextDocument document = codeEditor.getDocument();
        final SettableFuture<IXtextDocument> futureDocument = SettableFuture.create();
        futureDocument.set(document);

        // One validator shared by the preview editor and its controller.
        final SampleDataValidator sampleDataValidator = new SampleDataValidator(context);

        OutputPreviewEditor previewEditor = new OutputPreviewEditor(dualContainer, context, inputViewer, this, sampleDataValidator, document);
        OutputPreviewController outputPreviewController = new OutputPreviewController(context, futureDocument, transformerModel, dualContainer, errorManager, sampleDataValidator);

        // The controller's handlers are collected in eventBusHelper so that doClose can release
        // them.
        eventBusHelper.addAllHandler(outputPreviewController.handle(previewEditor, codeEditor));

        // The field now points at this target's handler, which applyFunctionToField uses.
        twoWayHandler = new TwoWayHandler(codeEditor, mappingPainter, context, inputContextMenuProvider, errorManager, target, this.transformerModel, eventBus);
        // Document edits reach the graphical view through IdleDocumentEventListener, using the
        // delay from the dfl.preview.delay preference.
        document.addDocumentListener(new IdleDocumentEventListener(getDelayTime(), new GraphicalEditorDocumentChange(twoWayHandler), splitter));

        // One weight per pane in creation order, totalling 100: 18 input, 16 painter, 18 output
        // and 48 for code and preview.
        splitter.setWeights(new int[]{18, 16, 18, 48});

        // Fired only once the code editor and its document exist, so listeners can use both.
        context.getEventBus().fireEvent(new NewEditorOpenedEvent(target, futureDocument, codeEditor));

        // Output tree context menu: the Assignment group holds explode, delete and edit;
        // Transformations holds the Apply Transformation submenu; METADATA holds set and clear
        // output metadata.
        final DefaultContextMenuProvider contextMenuProvider = DefaultContextMenuProvider.createContextMenu(outputTree.getViewer());

        contextMenuProvider.addGroup(ASSIGNMENT_GROUP_NAME);
        final ExplodeMappingAction explodeMappings = new ExplodeMappingAction(twoWayHandler, outputTree.getViewer());
        contextMenuProvider.addAction(explodeMappings, ASSIGNMENT_GROUP_NAME);


        // The delete and edit actions are kept in fields so the command handlers can trigger them
        // through removeFieldAssignment and editFieldAssignment.
        deleteFieldAssignment = new DeleteAssignmentAction(twoWayHandler, outputTree.getViewer());
        contextMenuProvider.addAction(deleteFieldAssignment, ASSIGNMENT_GROUP_NAME);

        editFieldAssignmentAction = new EditAssignmentAction(twoWayHandler, outputTree.getViewer());
        contextMenuProvider.addAction(editFieldAssignmentAction, ASSIGNMENT_GROUP_NAME);


        contextMenuProvider.addGroup(TRANSFORMATIONS_GROUP_NAME);

        final MenuManager transformations = new MenuManager("Apply Transformation");
        // JFace empties the submenu each time it is shown, and the
        // TransformationContextMenuManager listener refills it.
        transformations.setRemoveAllWhenShown(true);

        final TransformationContextMenuManager menuManager = new TransformationContextMenuManager(twoWayHandler, outputTree.getViewer());
        transformations.addMenuListener(menuManager);
        contextMenuProvider.addSubMenu(transformations, TRANSFORMATIONS_GROUP_NAME);

        contextMenuProvider.addGroup(METADATA_GROUP_NAME);
        contextMenuProvider.addAction(new SetOutputTargetMetadataAction(transformerModel, twoWayHandler), METADATA_GROUP_NAME);
        contextMenuProvider.addAction(new ClearOutputTargetMetadataAction(transformerModel, twoWayHandler), METADATA_GROUP_NAME);
        // Cached last, so a failure while building, such as the RuntimeException from
        // createCodeEditor, leaves no entry and the next openEditor tries again.
        editors.put(target, new TransformerEditorModel(splitter, codeEditor, dualContainer, twoWayHandler));
        return splitter;
    }

    /**
     * Runs the latest built editor's edit action only when it exists and is enabled.
     */
    public void editFieldAssignment() {
        if( editFieldAssignmentAction != null && editFieldAssignmentAction.isEnabled()) {
            editFieldAssignmentAction.run();
        }
    }

    /**
     * Opens the function browser for the first selected output node. The node's model decides the
     * type: field and attribute types use their value type, a plain MetadataType is used as is,
     * and any other model returns without action. An empty selection or an unresolved metadata
     * node does nothing. Uses outputTree and twoWayHandler, which belong to the most recently
     * built editor.
     */
    public void applyFunctionToField() {
        final IStructuredSelection selection = (IStructuredSelection) outputTree.getViewer().getSelection();
        final IMuleProject project = context.getProject();
        if (!selection.isEmpty()) {
            final GraphicalTreeNode<?> element = (GraphicalTreeNode<?>) selection.getFirstElement();
            if (!GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
                MetadataType metadataType;
                final Object model = element.getModel();
                if (model instanceof ObjectFieldType) {
                    ObjectFieldType field = (ObjectFieldType) model;
                    metadataType = field.getValue();
                } else if (model instanceof AttributeFieldType) {
                    metadataType = ((AttributeFieldType) model).getValue();
                } else if (model instanceof MetadataType) {
                    metadataType = ((MetadataType) model);
                } else {
                    return;
                }
                // The browser receives the DataWeave type converted from the metadata type.
                final WeaveType selectedWeaveType = MuleWeaveToolingHelper.toWeaveType(metadataType);
                new OpenFunctionBrowserAction(selectedWeaveType, twoWayHandler, project, element, outputTree.getViewer()).run();
            }
        }
    }

    public void removeFieldAssignment() {
        if( deleteFieldAssignment != null && deleteFieldAssignment.isEnabled()) {
            deleteFieldAssignment.run();
        }
    }

    /**
     * Builds the code side of one target: an optional toolbar row, a thin separator and the
     * DualCodePreviewContainer. The row is created only when an external layout or target toolbar
     * is missing. The create*ToolBar helpers then return the external manager if one is set, or a
     * new toolbar placed in this row.
     */
    private DualCodePreviewContainer createDualContainer(Composite dualWrapper, Splitter splitter, Composite inputWrapper, Composite outputWrapper, Composite mappingsWrapper, ITransformationTarget currentTarget) {
        final Composite codeContainer = new Composite(dualWrapper, 4);
        GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(0,0,0,0).spacing(0, 0).applyTo(codeContainer);
        codeContainer.setBackground(WeaveUIConstants.WHITE);

        Composite toolbarContainer = null;
        // If one external toolbar is set and the other is not, the row still exists but holds only
        // the internally created toolbar.
        if(layoutToolbar == null || targetToolBar == null) {
            toolbarContainer = new Composite(codeContainer, 8);
            GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(7,0,0,0).applyTo(toolbarContainer);
            configureLayoutDataForToolbar(toolbarContainer);
            toolbarContainer.setBackground(WeaveUIConstants.WHITE);
        }

        final ToolBarManager targetToolbar = createTargetToolBar(toolbarContainer);
        DisposableToolbarManager targetToolbarManager = new DisposableToolbarManager(targetToolbar);
        // Target navigation actions appear only for models that support several targets; the error
        // display is added in every case.
        if (this.transformerModel.supportsMultipleTargets()) {
            targetToolbarManager.add(new LabelControlContribution("Output"));
            targetToolbarManager.add(new SelectTransformTargetAction(targetToolbar.getControl(), this.transformerModel, this, context, currentTarget));
            targetToolbarManager.add(new CreateTargetAction(this.transformerModel, this.context.getProject()));
            targetToolbarManager.add(new EditTargetAction(this.transformerModel, context, this, currentTarget));
            targetToolbarManager.add(new RemoveTargetAction(targetToolbar.getControl(), this.transformerModel, context, currentTarget));
        }
        final WeaveErrorDisplay errorDisplay = new WeaveErrorDisplay(targetToolbarManager, new WeaveErrorListProvider(transformerModel, this, errorManager), errorManager);
        // The issue count is shown on the label only when the target toolbar is built here.
        errorDisplay.setAmountOfIssuesOnLabel(targetToolBar == null);
        final ActionContributionItem errorContributionItem = new ActionContributionItem(errorDisplay);
        errorContributionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT | 0x20000);
        targetToolbarManager.add(errorContributionItem);

        targetToolbarManager.update(true);

        final ToolBarManager layoutItemsToolbar = createLayoutToolbar(toolbarContainer);
        DisposableToolbarManager layoutToolbarManager = new DisposableToolbarManager(layoutItemsToolbar);

        // Three layout modes. MAPPING_VIEW shows all four panes and starts checked. TWO_PANE_VIEW
        // hides the mapping painter. SOURCE_VIEW hides the painter and the output, and also the
        // input when the plugin preference asks for it.
        final ToogleControlAction showFullMapping = new ToogleControlAction(ToogleActionType.MAPPING_VIEW, splitter, context.getEventBus(), this);
        showFullMapping.setControls2Show(inputWrapper, mappingsWrapper, outputWrapper, dualWrapper);
        showFullMapping.setChecked(true);
        layoutToolbarManager.add(showFullMapping);
        final ToogleControlAction hideMappings = new ToogleControlAction(ToogleActionType.TWO_PANE_VIEW, splitter, context.getEventBus(), this);
        hideMappings.setControls2Hide(mappingsWrapper);
        hideMappings.setControls2Show(inputWrapper, outputWrapper, dualWrapper);
        layoutToolbarManager.add(hideMappings);

        final ToogleControlAction showOnlyCode = new ToogleControlAction(ToogleActionType.SOURCE_VIEW, splitter, context.getEventBus(), this);
        if(DflPlugin.hideInputOnSourceOnlyView()) {
            showOnlyCode.setControls2Hide(mappingsWrapper, outputWrapper, inputWrapper);
            showOnlyCode.setControls2Show(dualWrapper);
        } else {
            showOnlyCode.setControls2Hide(mappingsWrapper, outputWrapper);
            showOnlyCode.setControls2Show(inputWrapper, dualWrapper);
        }
        layoutToolbarManager.add(showOnlyCode);
        // Makes the three actions reachable from the show* methods through the container.
        final ToogleControlManager toogleControlManager = new ToogleControlManager(codeContainer, showOnlyCode, hideMappings, showFullMapping);
        // Given the context bus, the splitter and the three layout actions; the instance itself is
        // not kept.
        new ToogleSizeManager(context.getEventBus(), splitter, showOnlyCode, hideMappings, showFullMapping);
        layoutToolbarManager.add(new Separator());

        // Thin rule between toolbar and code: a height hint of 1 with horizontal grab, coloured
        // ALUMINUM_4.
        final Composite toolbarSeparator = new Composite(codeContainer, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).hint(4, 1).applyTo(toolbarSeparator);
        toolbarSeparator.setBackground(WeaveUIConstants.ALUMINUM_4);
        GridLayoutFactory.fillDefaults().applyTo(toolbarSeparator);

        final DualCodePreviewContainer dualContainer = new DualCodePreviewContainer(codeContainer, toogleControlManager, SWT.NONE);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(dualContainer);
        GridLayoutFactory.fillDefaults().applyTo(dualContainer);

        // Keeps the checkbox in step with the container when preview is toggled by shortcut. The
        // listener lives in eventBusHelper, which doClose releases.
        final TooglePreviewAction tooglePreview = new TooglePreviewAction(dualContainer, context);
        this.eventBusHelper.registerUIListener(context.getEventBus(), MessageTransformerEventTypes.ON_SHORTCUT_PREVIEW, (ITogglePreviewByShortcutHandler) transformationTarget -> tooglePreview.setChecked(dualContainer.isPreviewEnabled()));


        layoutToolbarManager.add(tooglePreview);

        layoutToolbarManager.update(true);

        // Both toolbar managers are disposed along with the container, which dispose and the
        // target's removal tear down.
        dualContainer.addDisposeListener(e -> {
            layoutToolbarManager.dispose();
            targetToolbarManager.dispose();
        });

        ThemeUtils.setCssClass(dualContainer, "DualCodePreview");

        return dualContainer;
    }

    /**
     * Returns the external layout toolbar when one is set, otherwise a flat toolbar aligned to the
     * end of the row. toolbarContainer is non-null in that branch, because createDualContainer
     * builds the row whenever either external toolbar is missing.
     */
    private ToolBarManager createLayoutToolbar(Composite toolbarContainer) {
        if(layoutToolbar != null) {
            return layoutToolbar;
        } else {
            final ToolBar layoutItemsToolbar = new ToolBar(toolbarContainer, SWT.FLAT | SWT.RIGHT);
            GridLayoutFactory.fillDefaults().applyTo(layoutItemsToolbar);
            GridDataFactory.fillDefaults().grab(true, true).align(SWT.END, SWT.CENTER).applyTo(layoutItemsToolbar);
            return new ToolBarManager(layoutItemsToolbar);
        }
    }

    /**
     * Same as createLayoutToolbar but for the target toolbar, aligned to the start of the row.
     */
    private ToolBarManager createTargetToolBar(Composite toolbarContainer) {
        if(targetToolBar != null) {
            return targetToolBar;
        } else {
            final ToolBar targetToolbar = new ToolBar(toolbarContainer, SWT.FLAT | SWT.RIGHT);
            GridLayoutFactory.fillDefaults().applyTo(targetToolbar);
            GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(targetToolbar);
            return new ToolBarManager(targetToolbar);
        }
    }

    /**
     * Grabs horizontal space and centres the row vertically; on macOS a height hint of 36 is
     * added.
     */
    private void configureLayoutDataForToolbar(Composite toolbarContainer) {
        GridDataFactory toolbarContainerDf = GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER);
        if(OsDetect.getOperatingSystemType() == OsDetect.OsType.OSX) {
            toolbarContainerDf.hint(4, 36 );
        }
        toolbarContainerDf.applyTo(toolbarContainer);
    }

    /**
     * The margin is the extra height the filtered tree adds around its inner Tree, plus 2.
     * Example: a filtered tree preferring 300 pixels around a Tree preferring 270 gives 32. The
     * same value goes to the splitter and to both sides of the painter.
     */
    private MappingPainter createMappingPainter(Composite parent, StudioFilteredTree inputTree, StudioFilteredTree outputTree, Splitter splitter, EventBus eventBus) {

        final Point treeViewerSize = inputTree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        final Point treeSize = inputTree.getViewer().getTree().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        final int margin = treeViewerSize.y - treeSize.y + 2;
        splitter.setMargin( margin);
        final MappingPainter mappingPainter = new MappingPainter(parent, eventBus, SWT.NONE);
        mappingPainter.setInputSplitter(splitter);
        mappingPainter.setLeftMargin(margin);
        mappingPainter.setRightMargin(margin);
        mappingPainter.setLeftFilteredTree(inputTree);
        mappingPainter.setRightFilteredTree(outputTree);
        return mappingPainter;
    }


    /**
     * IPreferenceStore.getLong returns 0 when the key has neither a value nor a default, so the
     * delay passed on is then 0.
     */
    private long getDelayTime() {
        return getPreferenceStore().getLong("dfl.preview.delay");
    }

    private IPreferenceStore getPreferenceStore() {
        return DFLExtendedActivator.getInstance().getPreferenceStore();
    }

    /**
     * Output pane: multi-select with scrollbars, and margins of 10 left, 10 right, 7 top and 10
     * bottom from createDiffRectangle. It also gets a filter bounded by RECURSION_LEVEL and sash 1
     * redraws. Hash lookup makes the viewer find items by element through equals and hashCode.
     */
    private StudioFilteredTree createOutputViewer(Composite parent, Splitter splitter) {
        Rectangle margins = Geometry.createDiffRectangle(10, 10, 7, 10);
        StudioFilteredTree outputMetadataTree = new DFLStudioFilteredTree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, new LimitedLevelPatternFilter(RECURSION_LEVEL), margins);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(outputMetadataTree);
        registerMetadataTreeListeners(splitter, outputMetadataTree, 1);
        outputMetadataTree.setBackground(WeaveUIConstants.WHITE);
        outputMetadataTree.setInitialText("Output");
        outputMetadataTree.getFilterControl().setToolTipText(BindingServiceHelper.getShortcut("org.mule.tooling.ui.dfl.contribution.commands.outputSearchCommand"));
        final TreeViewer outputTreeViewer = outputMetadataTree.getViewer();
        final Tree outputTree = outputTreeViewer.getTree();
        outputTree.setBackground(WeaveUIConstants.WHITE);
        outputTreeViewer.setUseHashlookup(true);
        outputTreeViewer.setLabelProvider(new WeaveGraphicalTreeLabelProvider(this.transformerModel));
        outputTreeViewer.setContentProvider(new GraphicalTreeContentProvider());
        return outputMetadataTree;
    }


    /**
     * Sash handlers by index: 0 left, 1 right, 2 default. Indexes 0 and 1 match those passed to
     * registerMetadataTreeListeners for the input and output trees.
     */
    private Splitter createSplitter() {
        final Map<Integer, SashHandler> handlers = new HashMap<>();
        handlers.put(0, new LeftSashHandler());
        handlers.put(1, new RightSashHandler());
        handlers.put(2, new DefaultSashHandler());
        final Splitter splitter = new Splitter(editorsComposite, handlers);
        GridLayoutFactory.fillDefaults().applyTo(splitter);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(splitter);
        return splitter;
    }




    /**
     * The editor starts from the target's stored script. A CoreException is rethrown unchecked,
     * which aborts createEditor before the editor is cached.
     */
    private DFLEmbeddedEditor createCodeEditor(Composite parent, IDataSenseProvider datasense, ITransformationTarget target) {
        try {
            Composite editorWrapper = new Composite(parent, SWT.NONE);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(editorWrapper);
            editorWrapper.setLayout(new FillLayout());
            return DFLEditorHelper.createEditor(editorWrapper, target.getSource().getSourceContent(), datasense, context, errorManager);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Input pane: tooltips enabled on the viewer, sash 0 redraws, and a search-field tooltip
     * showing the input search shortcut.
     */
    private InputViewer createInputView(Composite parent, Splitter splitter) {
        InputViewer inputView = new InputViewer(parent, context);
        StudioFilteredTree inputMetadataTree = inputView.getInputMetadataTree();
        TreeViewer inputTreeviewer = inputMetadataTree.getViewer();
        inputTreeviewer.setLabelProvider(new WeaveGraphicalTreeLabelProvider(this.transformerModel));
        ColumnViewerToolTipSupport.enableFor(inputTreeviewer);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(inputView);
        registerMetadataTreeListeners(splitter, inputMetadataTree, 0);
        inputMetadataTree.setInitialText("Input");
        inputMetadataTree.getFilterControl().setToolTipText(BindingServiceHelper.getShortcut("org.mule.tooling.ui.dfl.contribution.commands.inputSearchCommand"));
        return inputView;
    }

    /**
     * Expanding or collapsing items and scrolling redraw the given sash; selection changes redraw
     * the whole splitter.
     */
    private void registerMetadataTreeListeners(Splitter splitter, StudioFilteredTree filteredTree, int sashIndex) {
        filteredTree.getViewer().getTree().addTreeListener(new RedrawTreeViewerListener(splitter, new SashRedraw(sashIndex)));
        filteredTree.getViewer().getTree().getVerticalBar().addSelectionListener(new ScrollBarSelectionListener(splitter, new SashRedraw(sashIndex)));
        filteredTree.getViewer().addSelectionChangedListener(new RedrawSelectionChangedListener(splitter, new SplitterRedraw()));
    }


    /**
     * Walks every cached editor, not only the current one, and writes the text back only where the
     * document was modified. Targets never opened keep their stored source.
     */
    private void saveTargetSources() {
        for (Map.Entry<ITransformationTarget, TransformerEditorModel> entry : editors.entrySet()) {
            ITransformationTarget target = entry.getKey();
            DFLEmbeddedEditor embeddedEditor = entry.getValue().getEditor();
            if (embeddedEditor.isDocumentModified()) {
                target.getSource().setSourceContent(embeddedEditor.getDocument().get());
            }
        }
    }

    /**
     * Fixed at true, so refresh never skips its work.
     */
    private boolean isMappingsActive() {
        return true;
    }

    /**
     * Refreshes the metadata trees, then the mappings and the input viewer; does nothing without a
     * current editor.
     */
    private void refreshTwoWayHandler() {
        final TwoWayHandler twoWayHandler = getCurrentTwoWayHandler();
        if(twoWayHandler != null) {
            this.refreshMetadataTrees();
            this.refresh();
        }
    }

    /**
     * Called from the constructor and from refreshTwoWayHandler; does nothing when no editor is
     * current.
     */
    public void refreshMetadataTrees() {
        final TwoWayHandler currentTwoWayHandler = getCurrentTwoWayHandler();
        if(currentTwoWayHandler != null) {
            MetadataOperations.refreshMetadataTrees(currentTwoWayHandler);
        }
    }

    /*Refresh the mapping painter after a search job is done*/
    private static final class SearchJobHandler extends JobChangeAdapter {

        /**
         * Painter of the target whose input and output trees share this handler.
         */
        private MappingPainter mappingPainter;

        public SearchJobHandler(MappingPainter mappingPainter) {
            this.mappingPainter = mappingPainter;
        }

        /**
         * Display.syncExec runs the painter update on the display thread and makes the job wait
         * until refreshItems and reload finish.
         */
        @Override
        public void done(IJobChangeEvent event) {
            super.done(event);
            Display.getDefault().syncExec(() -> {
                this.mappingPainter.refreshItems();
                this.mappingPainter.reload();
            });
        }
    }

    /**
     * Checkbox action on the layout toolbar. run copies the checked state into the container and
     * fires TogglePreviewEvent, so toolbar clicks and togglePreview end in the same event.
     */
    private static final class TooglePreviewAction extends Action {

        private EditorContext context;
        private DualCodePreviewContainer dualContainer;

        public TooglePreviewAction(DualCodePreviewContainer dualContainer, EditorContext context) {
            // The ampersand makes P the mnemonic, and the tooltip includes the key binding of the
            // preview command.
            super("&Preview", AS_CHECK_BOX);
            setToolTipText("Preview (" + BindingServiceHelper.getShortcut("org.mule.tooling.ui.dfl.contribution.commands.turnOnOffPreviewCommand") + ")");
            this.context = context;
            this.dualContainer = dualContainer;
        }

        @Override
        public void run() {
            dualContainer.setPreviewEnabled(isChecked());
            context.getEventBus().fireEvent(new TogglePreviewEvent());
        }
    }

}
