/*
 * Eclipse view for the debugger that stacks two panels: a disabled notice, and a field tree with a
 * text pane for the selected value. createPartControl builds the widgets and attaches the message
 * and watches controllers and a view controller to the shared EventBus. It then picks the panel
 * from the service's debugging state and fills the toolbar. setDebuggerConnected switches panels,
 * setDebuggerResumed sets the content description, and dispose releases both controllers before
 * the widgets go.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.mule.tooling.ui.contribution.debugger.controller.ExpressionFieldDefinition;
import org.mule.tooling.ui.contribution.debugger.controller.MuleDebuggerMuleMessageController;
import org.mule.tooling.ui.contribution.debugger.controller.MuleDebuggerViewController;
import org.mule.tooling.ui.contribution.debugger.controller.WatchesController;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.IMuleDebuggerEditor;
import org.mule.tooling.ui.contribution.debugger.view.actions.NextStepAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.OpenScriptEvaluatePopupAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.ResumeAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.RunToProcessorAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.TerminateCurrentLaunchAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.ToggleSchedulerAction;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * The Mule Debugger view: the paused event's payload, attributes and variables, the current processor and the
 * watch expressions in one tree, with the stepping actions. Until a session connects it says the debugger is not
 * running.
 */
public class MuleDebuggerView extends ViewPart implements IMuleDebuggerEditor {

    public static final String VIEW_ID = "org.mule.tooling.ui.contribution.debugger.view";

    private static final String DEBUGGER_NOT_CONNECTED_MESSAGE = "Mule Debugger is not running.\nLaunch your Mule application in debug.";

    private Composite container;
    private StackLayout layout;
    private Composite unconnectedComposite;
    private ObjectFieldDefinitionComposite definitionComposite;
    private MuleDebuggerMuleMessageController messageController;
    private WatchesController watchesController;

    @Override
    public void createPartControl(Composite parent) {
        EventBus eventBus = MuleDebuggerService.getDefault().getEventBus();
        container = new Composite(parent, SWT.NONE);
        layout = new StackLayout();
        // StackLayout shows only its topControl; both panels are children of the container, and
        // one is raised at a time.
        container.setLayout(layout);
        Image disabledDebuggerImage = DebuggerImages.getDebuggerImages().getImageByPath("icons/large/disabled-debugger-78x78.png");
        unconnectedComposite = UiUtils.createDisabledComposite(container, DEBUGGER_NOT_CONNECTED_MESSAGE, disabledDebuggerImage);
        definitionComposite = new ObjectFieldDefinitionComposite(container, SWT.NONE);
        // Shows the selected node's raw value in the text pane below the tree; an empty selection
        // sets the pane to an empty string.
        definitionComposite.getPayloadTreeViewer().addSelectionChangedListener(event -> {
            Object node = event.getStructuredSelection().getFirstElement();
            // Nodes of this tree hold ObjectFieldDefinition values, so the double cast is expected
            // to hold.
            definitionComposite.setSelectionTextValue(node == null ? ""
                    : ((com.garletia.mule.debugger.dto.ObjectFieldDefinition) ((org.eclipse.jface.viewers.TreeNode) node).getValue()).getValue());
        });

        // The controllers are built on the composite before the first panel is chosen; both are
        // kept so that dispose can release them.
        messageController = new MuleDebuggerMuleMessageController(definitionComposite, eventBus);
        watchesController = new WatchesController(definitionComposite, eventBus);
        // Not stored here: the view hands itself to this controller as its IMuleDebuggerEditor.
        new MuleDebuggerViewController(this, eventBus);
        // A view opened while a session is already running starts on the tree panel rather than
        // the notice.
        setDebuggerConnected(MuleDebuggerService.getDefault().isDebugging());
        createToolBar(eventBus);
        // Runs last, once the watches controller is in place.
        MuleDebuggerService.getDefault().getExpressionWacthesService().loadPersistedMarkersIfNotLoaded();
    }

    private void createToolBar(EventBus eventBus) {
        // Actions appear left to right in the order added: stepping, then scheduler start and
        // stop, then the watch actions, with separators between the groups.
        IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
        toolBar.add(new ResumeAction(eventBus));
        toolBar.add(new NextStepAction(eventBus));
        toolBar.add(new RunToProcessorAction(eventBus));
        toolBar.add(new OpenScriptEvaluatePopupAction(eventBus));
        toolBar.add(new TerminateCurrentLaunchAction(eventBus));
        toolBar.add(new Separator());
        toolBar.add(new ToggleSchedulerAction(ToggleSchedulerAction.SchedulerAction.START_SCHEDULER));
        toolBar.add(new ToggleSchedulerAction(ToggleSchedulerAction.SchedulerAction.STOP_SCHEDULER));
        toolBar.add(new Separator());
        // The watch actions work through watchesController, so the toolbar has to be built after
        // it.
        toolBar.add(new AddExpressionToWatches(getSite().getShell(), watchesController));
        toolBar.add(new RemoveExpressionFromWatches(definitionComposite, watchesController));
        toolBar.add(new RemoveAllExpressionsFromWatches(watchesController));
    }

    public void addExpressionWatch(String expression) {
        watchesController.addExpressionWatch(expression);
    }

    public void addExpressionWatchFromMarker(ExpressionFieldDefinition expressionFieldDefinition) {
        watchesController.addExpressionWatchFromMarker(expressionFieldDefinition);
    }

    @Override
    public void setDebuggerConnected(Boolean connect) {
        // A call may arrive after the view's widgets were disposed, and touching them then would
        // throw, so the method returns early.
        if (container.isDisposed()) {
            return;
        }
        // Boolean.TRUE.equals treats null as not connected, which shows the notice.
        layout.topControl = Boolean.TRUE.equals(connect) ? definitionComposite : unconnectedComposite;
        container.layout();
    }

    @Override
    public void setDebuggerResumed(Boolean resume) {
        // Same null handling: only TRUE shows "Running", and anything else clears the description.
        setContentDescription(Boolean.TRUE.equals(resume) ? "Running" : "");
    }

    @Override
    public void setFocus() {
        container.setFocus();
    }

    @Override
    public void dispose() {
        // Controllers go first, while the widgets they use still exist.
        messageController.dispose();
        watchesController.dispose();
        super.dispose();
    }
}
