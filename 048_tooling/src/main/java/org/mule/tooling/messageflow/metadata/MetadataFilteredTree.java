/*
 * A filtered tree whose filter row has an extra toolbar on its left, holding one action that lists
 * DataSense errors and warnings. createFilterControls builds that toolbar and hides it.
 * setPropagationInfo stores the propagation info and shows the toolbar only when an error or
 * warning notification points at that info's own component path, switching the icon to match.
 * Running the action opens an ErrorListDialog of the error and warning notifications. Its context
 * menu offers "Go to", which asks the event bus to select the flagged component in the active
 * message flow editor and then closes the dialog.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.events.ChangeEditPartRequestedEvent;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.errors.DefaultErrorListProvider;
import org.mule.tooling.ui.widgets.errors.ErrorItem;
import org.mule.tooling.ui.widgets.errors.ErrorListDialog;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.menu.IContextMenuProvider;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class MetadataFilteredTree extends StudioFilteredTree {

    /**
     * This stays null until createToolBar runs, so hideToolBar, setPropagationInfo and
     * isToolBarVisible all need createFilterControls to have run first.
     */
    private ToolBarManager toolBarManager;
    /**
     * Set only by setPropagationInfo; the toolbar action and the icon choice both read it, so the
     * action must not run before a value is set.
     */
    private PropagationInfo propagationInfo;
    /**
     * Keeps the most recently opened dialog so that GoToAction can close it after navigating.
     */
    private ErrorListDialog errorDialog;
    private DataSenseErrorAction dataSenseErrorAction;
    private static final String FIRST_COLUMN_NAME = "Message";

    public MetadataFilteredTree(Composite parent, int treeStyle, PatternFilter filter) {
        super(parent, treeStyle, filter);
    }

    /**
     * Only the control is hidden; a later call to setPropagationInfo can make it visible again.
     */
    public void hideToolBar() {
        toolBarManager.getControl().setVisible(false);
    }

    /**
     * The argument is dereferenced at once through the checks below, so it must not be null.
     */
    public void setPropagationInfo(PropagationInfo propagationInfo) {
        this.propagationInfo = propagationInfo;
        boolean hasErrorsOrWarningsInCurrentComponent = hasErrorsOrWarningsInCurrentComponent();
        // The icon is updated only when the toolbar is about to be shown; while it is hidden, the
        // previous icon is left as it was.
        if (hasErrorsOrWarningsInCurrentComponent) {
            dataSenseErrorAction.setImageDescriptor(getImageDescriptor());
        }
        toolBarManager.getControl().setVisible(hasErrorsOrWarningsInCurrentComponent);
    }

    /**
     * Chooses the error icon if any notification is an error, even one for another component. For
     * example, a warning on this component plus an error elsewhere shows the toolbar with the
     * error icon.
     */
    private ImageDescriptor getImageDescriptor() {
        if (propagationInfo
                .getNotifcations()
                .stream()
                .anyMatch(ComponentDataSenseNotification::isError)) {
            return WidgetsImages.getImageDescriptor("icons/errors/error.png");
        }
        return WidgetsImages.getImageDescriptor("icons/errors/warning.png");
    }

    /**
     * returns true if the edit part containing this propagation info has warnings or errors in it
     */
    private boolean hasErrorsOrWarningsInCurrentComponent() {
        IComponentPath componentPath = propagationInfo.getComponentPath();
        // A notification with no component path maps to false through orElse and never counts as a
        // match, even when it is an error.
        if (propagationInfo.hasErrorsOrWarnings() &&
            propagationInfo.getNotifcations()
                    .stream()
                    .filter(x -> x.isError() || x.isWarning())
                    .anyMatch(x -> x.getComponentPath().map((cp -> cp.equals(componentPath))).orElse(false))) {
            return true;
        }
        return false;
    }

    @Override
    protected Composite createFilterControls(Composite parent) {
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(new WidgetUtils().createNoBorderGridLayout(3, false));
        createToolBar(bar);
        Composite createFilterControls = super.createFilterControls(bar);
        createFilterControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return bar;
    }

    private void createToolBar(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.NONE);
        toolBarManager = new ToolBarManager(toolBar);
        dataSenseErrorAction = new DataSenseErrorAction();
        toolBarManager.add(dataSenseErrorAction);
        // The manager is updated so that the added action is rendered as a toolbar item before the
        // control is hidden.
        toolBarManager.update(true);
        dataSenseErrorAction.setEnabled(true);
        // The toolbar starts hidden until setPropagationInfo finds an error or warning on the
        // current component.
        toolBarManager.getControl().setVisible(false);
    }

    private final class DataSenseErrorAction extends Action {

        private DataSenseErrorAction() {
            // Starts with the error icon; setPropagationInfo replaces it with the warning icon
            // when no notification is an error.
            super("DataSense Errors/Warnings", SWT.NONE);
            setImageDescriptor(WidgetsImages.getImageDescriptor("icons/errors/error.png"));
        }

        @Override
        public void run() {
            // The list covers errors and warnings from every component in the notifications, not
            // just the current one that decides whether the toolbar is visible.
            List<ErrorItem> issues = new ArrayList<>();
            for (ComponentDataSenseNotification propagationNotification : propagationInfo.getNotifcations()) {
                // Notifications that are neither errors nor warnings are left out of the dialog.
                if (!propagationNotification.isError() && !propagationNotification.isWarning()) {
                    continue;
                }
                Optional<IComponentPath> maybeComponentPath = propagationNotification.getComponentPath();
                final ErrorItem.ErrorItemBuilder builder = new ErrorItem.ErrorItemBuilder()
                        .withErrorType(propagationNotification.isError() ? ErrorType.ERROR : ErrorType.WARNING)
                        .withTitle(propagationNotification.getMessage())
                        .withDescription(propagationNotification.getReason());
                // Without a component path the item gets no location, and the "Go to" entry for
                // that item is then disabled through the blank check in the context menu.
                if (maybeComponentPath.isPresent()) {
                    builder.withLocation(maybeComponentPath.get().toPath());
                }
                issues.add(builder
                        .build());
            }
            // Display.getCurrent returns null outside the UI thread, so this action has to run on
            // that thread.
            errorDialog = new ErrorListDialog(Display.getCurrent().getActiveShell(), new DefaultErrorListProvider(issues),
                                              new DataSenseContextMenuProvider());
            // Only the first column is shown, and it is titled "Message".
            errorDialog.setShowFirstColumnOnly(true);
            errorDialog.setFirstColumnName(MetadataFilteredTree.FIRST_COLUMN_NAME);
            errorDialog.open();
        }
    }

    private final class DataSenseContextMenuProvider implements IContextMenuProvider<ErrorItem> {

        @Override
        public void addActions(IMenuManager manager, Optional<ErrorItem> maybeSelectedElement) {
            // With nothing selected, the menu gets no entries.
            if (maybeSelectedElement.isPresent()) {
                ErrorItem errorItem = maybeSelectedElement.get();
                GoToAction goToAction = new GoToAction(errorItem.getLocation());
                // The action is added even when it is disabled, so it still appears greyed out for
                // items with a blank location.
                goToAction.setEnabled(StringUtils.isNotBlank(errorItem.getLocation()));
                manager.add(goToAction);
            }
        }
    }

    private final class GoToAction extends Action {

        private String componentPath;

        public GoToAction(String componentPath) {
            super("Go to", SWT.NONE);
            this.componentPath = componentPath;
            setImageDescriptor(WidgetsImages.getImageDescriptor("icons/goto.gif"));
        }

        @Override
        public void run() {
            IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // With no active workbench window, nothing happens and the dialog stays open.
            if (activeWorkbenchWindow == null) {
                return;
            }
            IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
            IEditorPart activeEditor = activePage.getActiveEditor();
            // Acts only when the active editor is a multi-page message flow editor; otherwise the
            // dialog stays open and nothing is selected.
            if (activeEditor instanceof MultiPageMessageFlowEditor) {
                MultiPageMessageFlowEditor editorPart = (MultiPageMessageFlowEditor) activeEditor;
                MessageFlowEditor flowEditor = editorPart.getFlowEditor();
                // The entity is looked up by path across all open editors, but the edit part is
                // then searched only in the active editor's viewer.
                final MessageFlowEntity entityForMulePath =
                        MessageFlowUtils.findEntityForMulePathInOpenEditors(componentPath, null);
                EntityEditPart<?> editPart =
                        MessageFlowEditor.findEditPartInRegistry(flowEditor.getViewer(), entityForMulePath);
                // Selection is requested through an event on the bus, not set directly; the dialog
                // is closed only after the event is fired.
                MuleCorePlugin.getEventBus().fireEvent(new ChangeEditPartRequestedEvent(editPart));
                errorDialog.close();
            }

        }
    }

    /**
     * Needs toolBarManager to exist, which means createFilterControls must already have run.
     */
    public boolean isToolBarVisible() {
        return this.toolBarManager.getControl().isVisible();
    }
}
