/*
 * Lets the user type a script, run it against the current Mule message in a live debug session,
 * and browse the result as a tree. The outer stack layout switches between a "not connected" panel
 * and the evaluation area. Inside that area, a second stack switches between an empty placeholder
 * and the script editor. Listeners on the debugger event bus swap these panels on CONNECTED and
 * DISCONNECTED, and turn the Evaluate button on or off on message arrival and resume. An
 * evaluation sends the script to the debugger client with a callback that redraws the result tree
 * on the UI thread. The listeners are registered while the controls are built and removed in
 * dispose.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import com.garletia.mule.debugger.dto.FieldPath;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.dto.ScriptResultInfo;
import com.garletia.mule.debugger.exception.RemoteDebugException;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;

import java.util.Collections;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.ObjectFieldDefinitionTreeContentProvider;
import org.mule.tooling.ui.contribution.debugger.controller.ObjectTreeNodeBuilder;
import org.mule.tooling.ui.contribution.debugger.controller.ScriptEditorController;
import org.mule.tooling.ui.contribution.debugger.controller.TreeNodeLabelProvider;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.preferences.DebuggerPreferences;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.text.History;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.eventbus.EventBus;

public class EvaluateView extends ViewPart {

    public static final String VIEW_ID = "org.mule.tooling.ui.contribution.debugger.evaluate";

    /**
     * Shown with the disabled-debugger image whenever no debug session is active.
     */
    private static final String DEBUGGER_NOT_CONNECTED_MESSAGE = "Mule Debugger is not running.\nLaunch your Mule application in debug.";

    /**
     * Minimum height, in pixels, given to the script editor area through its grid layout data.
     */
    private static final int SCRIPT_EDITOR_MIN_SIZE = 200;

    /**
     * Replaced by a new History each time createConditionalScript runs, so earlier entries do not
     * survive a reconnect.
     */
    private History scriptHistory;

    /**
     * The result tree; each evaluation replaces its input with a single root node.
     */
    private ObjectFieldDefinitionComposite definitionComposite;
    private ScriptEditorComposite scriptEditorComposite;
    private Button evaluateButton;
    private Button addToWatchesButton;
    private Button clearButton;
    private ToolItem viewMenuButton;
    /**
     * The two children of evaluateEditor's stack are unconnectedComposite and evaluateView, and
     * exactly one of them is shown as topControl.
     */
    private Composite unconnectedComposite;
    private Composite evaluateEditor;
    private StackLayout evaluateEditorLayout;

    private SashForm evaluateView;
    /**
     * The stack here holds either noScriptLayout or the SashForm built by createConditionalScript.
     */
    private Composite conditionalScriptEditor;
    private StackLayout conditionalScriptEditorLayout;
    private Composite noScriptLayout;
    private ScriptEditorController scriptEditorController;

    /**
     * Stored so that dispose can unregister the same instances from the event bus.
     */
    private IDebuggerResumedHandler resumedListener;
    private IDebuggerDisconnectedHandler disconnectedListener;
    private INewMuleMessageArrivedHandler muleMessageArrivedListener;
    private IDebuggerConnectedHandler connectedListener;

    @Override
    public void createPartControl(Composite parent) {
        evaluateEditor = new Composite(parent, SWT.NONE);
        evaluateEditorLayout = new StackLayout();
        evaluateEditor.setLayout(evaluateEditorLayout);

        Image disabledDebuggerImage = DebuggerImages.getDebuggerImages().getImageByPath("icons/large/disabled-debugger-78x78.png");
        unconnectedComposite = UiUtils.createDisabledComposite(evaluateEditor, DEBUGGER_NOT_CONNECTED_MESSAGE, disabledDebuggerImage);

        // Starts disconnected; createScriptEditorComposite below overrides this when a session is
        // already running.
        evaluateEditorLayout.topControl = unconnectedComposite;


        evaluateView = new SashForm(evaluateEditor, SWT.NONE);

        Group evalGroup = new Group(evaluateView, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        evalGroup.setLayout(layout);

        // The toolbar must exist before the script editor, because createConditionalScript hands
        // viewMenuButton to ScriptEditorController.
        createToolBar(evalGroup);

        createScriptEditorComposite(evalGroup);

        definitionComposite = createDefinitionComposite(evalGroup);
        definitionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    private void createToolBar(Group evalGroup) {
        ToolBar toolBar = new ToolBar(evalGroup, SWT.FLAT | SWT.HORIZONTAL);
        viewMenuButton = new ToolItem(toolBar, SWT.DROP_DOWN);
        viewMenuButton.setText("Script History");
        GridDataFactory.fillDefaults()
            .align(SWT.END, SWT.CENTER)
            .grab(true, false)
            .applyTo(toolBar);
    }

    private ObjectFieldDefinitionComposite createDefinitionComposite(Group evalGroup) {
        final ObjectFieldDefinitionComposite definitionComposite = new ObjectFieldDefinitionComposite(evalGroup, SWT.NONE, SWT.V_SCROLL);
        final TreeViewer payloadTreeViewer = definitionComposite.getPayloadTreeViewer();
        payloadTreeViewer.setContentProvider(new ObjectFieldDefinitionTreeContentProvider());
        payloadTreeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeNodeLabelProvider()));
        // Each selection copies the chosen node's value into the composite's text area, so the
        // full value can be read outside the tree.
        payloadTreeViewer.addSelectionChangedListener(event -> onSelectionChanged(definitionComposite, event));
        return definitionComposite;
    }

    private void onSelectionChanged(ObjectFieldDefinitionComposite definitionComposite, SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // The casts rely on every tree element being a TreeNode that wraps an
        // ObjectFieldDefinition, as built by drawTheTreeViewerFrom.
        if (!selection.isEmpty()) {
            IStructuredSelection treeSelection = (IStructuredSelection) selection;
            TreeNode node = (TreeNode) treeSelection.getFirstElement();
            ObjectFieldDefinition def = (ObjectFieldDefinition) node.getValue();
            definitionComposite.setSelectionTextValue(def.getValue());
        } else {
            // if no selection available
            definitionComposite.setSelectionTextValue("");
        }
    }

    private Composite createNoScriptLayout(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Centred placeholder whose height hint equals seven lines of text in this composite's
        // font.
        GridDataFactory.swtDefaults()
            .align(SWT.CENTER, SWT.CENTER)
            .hint(SWT.DEFAULT, WidgetUtils.getLinesHeightInPixels(composite, 7))
            .grab(true, true)
            .applyTo(composite);
        return composite;
    }

    /**
     * Create the script editor composite and its buttons above the definition structure.
     *
     * @param parent the parent composite of the script editor composite.
     */
    protected Composite createScriptEditorComposite(Composite parent) {

        conditionalScriptEditor = new Composite(parent, SWT.NONE);
        conditionalScriptEditorLayout = new StackLayout();
        conditionalScriptEditor.setLayout(conditionalScriptEditorLayout);
        GridDataFactory.fillDefaults()
            .grab(true, true)
            .minSize(SWT.DEFAULT, SCRIPT_EDITOR_MIN_SIZE)
            .applyTo(conditionalScriptEditor);

        noScriptLayout = createNoScriptLayout(conditionalScriptEditor);
        // The CONNECTED listener is only registered further down, so a session started before this
        // view opened must be picked up here. Otherwise the editor would stay hidden until the
        // next connect.
        if (MuleDebuggerService.getDefault().isDebugging()) {
            scriptEditorComposite = createConditionalScript();

            evaluateEditorLayout.topControl = evaluateView;

            evaluateEditor.layout();
        } else {
            conditionalScriptEditorLayout.topControl = noScriptLayout;
            conditionalScriptEditor.layout();
        }

        Composite buttonComposite = new Composite(parent, SWT.NONE);
        // Three columns: Clear at the left, Evaluate taking the spare width and right-aligned, and
        // Add to watch at the far right.
        buttonComposite.setLayout(new GridLayout(3, false));

        clearButton = createButton(buttonComposite, "Clear", () -> onClearButtonPressed());
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(clearButton);

        evaluateButton = createButton(buttonComposite, "Evaluate", () -> onEvaluateButtonPressed());
        // Stays off until a MULE_MESSAGE_ARRIVED event. It is turned off again on resume or
        // disconnect, and turned back on when an evaluation result arrives.
        evaluateButton.setEnabled(false);
        GridDataFactory.fillDefaults().indent(10, 0).align(SWT.END, SWT.CENTER).grab(true, false).applyTo(evaluateButton);


        registerListenersForEvaluateButton();

        addToWatchesButton = createButton(buttonComposite, "Add to watch", () -> onAddToWatchesButtonPressed());
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).applyTo(addToWatchesButton);

        return conditionalScriptEditor;
    }

    public ScriptEditorComposite createConditionalScript() {
        // Each call adds a new SashForm to the inner stack, makes it topControl and re-lays out so
        // it becomes visible. It also starts a new history sized from the preferences.
        SashForm scriptLayout = new SashForm(conditionalScriptEditor, SWT.NONE);
        ScriptEditorComposite conditionalScript = new ScriptEditorComposite(scriptLayout, SWT.NONE, 7);
        scriptHistory = new History(DebuggerPreferences.amountOfItemsInHistory());
        scriptEditorController = new ScriptEditorController(scriptHistory, viewMenuButton, conditionalScript);
        conditionalScript.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        conditionalScriptEditorLayout.topControl = scriptLayout;
        conditionalScriptEditor.layout();

        return conditionalScript;
    }

    /**
     * Requires createConditionalScript to have run first, since both fields are set there; the
     * DISCONNECTED listener calls it.
     */
    public void deleteConditionalScript() {
        scriptEditorController.dispose();
        scriptEditorComposite.dispose();
    }

    private void onClearButtonPressed() {
        scriptEditorComposite.getEditor().setTextDocument("");
        // A null input empties the result tree.
        definitionComposite.getPayloadTreeViewer().setInput(null);
    }

    /**
     * Saves the script to history and draws a placeholder "Evaluating..." node that shows the
     * script in parentheses. For example, "payload" appears as "(payload)". It then sends the
     * script to the debugger client with the current message id. The callback later replaces the
     * placeholder with the real result.
     */
    private void onEvaluateButtonPressed() {
        String script = scriptEditorComposite.getEditor().getTextDocument();
        this.scriptHistory.addHistory(script);

        drawTheTreeViewerFrom(new ObjectFieldDefinition("Evaluating...",
                null,
                "(" + script + ")",
                Collections.<ObjectFieldDefinition>emptyList(),
                0,
                new FieldPath(""), false, null));
        MuleDebuggerService service = MuleDebuggerService.getDefault();
        service.getDebuggerClient().executeScript(script, service.getCurrentMuleMessageInfoId(), new ScriptEvaluationDebuggerCallback());
    }

    private void onAddToWatchesButtonPressed() {
        String script = scriptEditorComposite.getEditor().getTextDocument();
        // Looks up the main debugger view by its id; nothing happens unless that view is open and
        // is a MuleDebuggerView.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewPart view = page.findView("org.mule.tooling.ui.contribution.debugger.view");
        if (view instanceof MuleDebuggerView) {
            MuleDebuggerView mdv = (MuleDebuggerView) view;
            mdv.addExpressionWatch(script);
        }
    }

    private void registerListenersForEvaluateButton() {
        EventBus eventBus = MuleDebuggerService.getDefault().getEventBus();

        // Every listener body goes through asyncExec because SWT widgets may only be touched on
        // the UI thread, and bus events are not guaranteed to arrive there.
        this.resumedListener = () -> Display.getDefault().asyncExec(() -> evaluateButton.setEnabled(false));
        eventBus.registerListener(DebuggerEventTypes.RESUMED, this.resumedListener);

        // On disconnect, the tree is cleared, the editor and its controller are disposed and the
        // "not connected" panel is shown again.
        this.disconnectedListener = () -> Display.getDefault().asyncExec(() -> {
            evaluateButton.setEnabled(false);
            definitionComposite.getPayloadTreeViewer().setInput(null);
            deleteConditionalScript();
            evaluateEditorLayout.topControl = unconnectedComposite;
            evaluateEditor.layout();
        });
        eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, this.disconnectedListener);

        // A message arrival turns Evaluate on whether or not an exception was thrown.
        muleMessageArrivedListener = (muleMessageInfo, exceptionThrown) -> Display.getDefault().asyncExec(() -> evaluateButton.setEnabled(true));
        eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, this.muleMessageArrivedListener);

        // Each connect builds a fresh editor and history, mirroring the start-up path in
        // createScriptEditorComposite.
        connectedListener = () -> Display.getDefault().asyncExec(() -> {
            scriptEditorComposite = createConditionalScript();

            evaluateEditorLayout.topControl = evaluateView;

            evaluateEditor.layout();
        });
        eventBus.registerListener(DebuggerEventTypes.CONNECTED, this.connectedListener);
    }

    /**
     * Removes exactly the instances stored by registerListenersForEvaluateButton.
     */
    private void unregisterListenersForEvaluateButton() {
        EventBus eventBus = MuleDebuggerService.getDefault().getEventBus();
        eventBus.unRegisterListener(DebuggerEventTypes.RESUMED, this.resumedListener);
        eventBus.unRegisterListener(DebuggerEventTypes.DISCONNECTED, this.disconnectedListener);
        eventBus.unRegisterListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, this.muleMessageArrivedListener);
        eventBus.unRegisterListener(DebuggerEventTypes.CONNECTED, this.connectedListener);
    }

    private Button createButton(Composite buttonComposite, String label, Runnable onMouseDown) {
        Button button = new Button(buttonComposite, SWT.PUSH);
        button.setText(label);
        button.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
        // The action runs on a mouse-button press, through a mouse-down listener, rather than on
        // SWT selection events.
        button.addMouseListener(MouseListener.mouseDownAdapter(e -> onMouseDown.run()));
        return button;
    }

    /**
     * Wraps the definition in a single root node and expands two levels, so the root and its
     * direct children are visible. Selecting the root fires onSelectionChanged, which puts the
     * root's value into the text area.
     */
    private void drawTheTreeViewerFrom(ObjectFieldDefinition definition) {
        TreeViewer payloadTreeViewer = definitionComposite.getPayloadTreeViewer();
        TreeNode createdTreeNode = ObjectTreeNodeBuilder.createTreeNode(definition);
        TreeNode[] input = new TreeNode[] { createdTreeNode };
        payloadTreeViewer.setInput(input);
        payloadTreeViewer.expandToLevel(2);
        payloadTreeViewer.setSelection(new StructuredSelection(createdTreeNode));
    }

    /**
     * A successful result and a remote exception are both rendered the same way, as an
     * ObjectFieldDefinition tree.
     */
    private final class ScriptEvaluationDebuggerCallback extends DefaultDebuggerResponseCallback {

        @Override
        public void onScriptEvaluation(ScriptResultInfo info) {
            ObjectFieldDefinition excResultDef = info.getResult();
            draw(excResultDef);
        }

        @Override
        public void onScriptEvaluationException(RemoteDebugException exception) {
            ObjectFieldDefinition excResultDef = exception.getException();
            draw(excResultDef);
        }

        private void draw(ObjectFieldDefinition definition) {
            // The response may arrive on a thread other than the UI thread, so the widget updates
            // are queued on the display.
            Display.getDefault().asyncExec(() -> {
                evaluateButton.setEnabled(true);
                drawTheTreeViewerFrom(definition);
            });
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Without this, the bus would keep calling lambdas that touch disposed widgets.
        unregisterListenersForEvaluateButton();
    }

    @Override
    public void setFocus() { /** not implemented when swt widget received focus */ }


    /**
     * Forwards to the history of the current editor; the history exists only after
     * createConditionalScript has run.
     */
    public void changeHistorySize(int newValue) {
        scriptHistory.changeSize(newValue);
    }
}
