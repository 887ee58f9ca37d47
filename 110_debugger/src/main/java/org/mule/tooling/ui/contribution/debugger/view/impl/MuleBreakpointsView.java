/*
 * Shows the Mule breakpoint list in an Eclipse view and fills the view's toolbar with the
 * breakpoint actions. The editor widget is bound to a MuleBreakpointsController that listens on
 * the debugger service's shared event bus. Only the remove-selected action and the sort entries
 * are given the editor; the other actions are created without arguments. The controller lives as
 * long as the view and is disposed with it.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import java.util.Arrays;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.mule.tooling.ui.contribution.debugger.controller.MuleBreakpointsController;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.actions.EnableExceptionBreakpointAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.MuteBreakpointsAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.RemoveAllBreakpointsAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.RemoveBreakpointAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.SortBreakpointsAction;
import org.mule.tooling.ui.contribution.debugger.view.actions.SortByBreakpointsAction;
import org.mule.tooling.ui.widgets.action.DropdownAction;
import org.mule.tooling.utils.eventbus.EventBus;

public class MuleBreakpointsView extends ViewPart {

    public static final String VIEW_ID = "org.mule.tooling.ui.contribution.debugger.breakpoints";

    /**
     * Created in createPartControl and disposed in dispose.
     */
    private MuleBreakpointsController muleBPController;

    @Override
    public void createPartControl(Composite parent) {
        EventBus eventBus = MuleDebuggerService.getDefault().getEventBus();

        MuleBreakpointEditorImpl muleBreakpointEditorImpl = new MuleBreakpointEditorImpl(parent, SWT.NONE);
        // The controller gets the same event bus used by the other debugger views, so breakpoint
        // changes reach this list.
        muleBPController = new MuleBreakpointsController(muleBreakpointEditorImpl, eventBus);

        createToolBar(muleBreakpointEditorImpl);
    }

    /**
     * Creates the toolbar actions for mule breakpoint editor.
     *
     * @param muleBreakpointEditorImpl the breakpoint editor the actions work on
     */
    public void createToolBar(MuleBreakpointEditorImpl muleBreakpointEditorImpl) {
        IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
        mgr.add(new MuteBreakpointsAction());
        mgr.add(new EnableExceptionBreakpointAction());
        mgr.add(new RemoveAllBreakpointsAction());
        mgr.add(new RemoveBreakpointAction(muleBreakpointEditorImpl));
        // The cast assumes the view site's toolbar manager is a ToolBarManager; the drop-down is
        // given that toolbar's SWT control.
        DropdownAction sortByAction = new SortByBreakpointsAction(((ToolBarManager) mgr).getControl());
        // Adds one sort entry per BreakpointComparator constant, in declaration order, each acting
        // on the same editor.
        Arrays.asList(SortBreakpointsAction.BreakpointComparator.values()).forEach(comparator -> sortByAction.addAction(new SortBreakpointsAction(muleBreakpointEditorImpl,
                comparator)));
        mgr.add(sortByAction);
    }

    @Override
    public void setFocus() {}

    @Override
    public void dispose() {
        super.dispose();
        // Disposing the controller ends its work on the event bus and the editor when the view
        // closes.
        muleBPController.dispose();
    }
}
