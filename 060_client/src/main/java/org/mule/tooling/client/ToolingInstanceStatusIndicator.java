/*
 * Shows a workbench status indicator for the tooling instance and lets the user restart Studio
 * services or open their preferences while the instance is down. The constructor subscribes to the
 * core event bus, and each status-change event schedules a UI-thread refresh of the elements bound
 * to COMMAND_PATH, through which the workbench calls updateElement. updateElement asks
 * ToolingManager whether the instance is running. If it is, the icon is blanked and the indicator
 * disabled; if not, a red icon appears, an analytics event is tracked and a
 * ToolingInstanceStatusNotification opens unless one is already visible. Clicking the element runs
 * execute, which shows the context menu built in the constructor only while the indicator is
 * enabled.
 */
package org.mule.tooling.client;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.menus.UIElement;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IToolingInstanceStatusChangeListener;
import org.mule.tooling.runtime.controller.MuleControllerException;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class ToolingInstanceStatusIndicator extends AbstractHandler implements IElementUpdater {

    private static final String RESTART_STUDIO_SERVICE = "Restart Studio services";
    private static final String ERROR_INITIALIZING_DATASENSE = "There was an error initializing some Studio services";
    private static final String TOOLING_CLIENT_PREFERENCES = "org.mule.tooling.client.ui.preferences.tooling";
    private static final String RESTARTING_DATASENSE_MESSAGE = "Restarting Studio services";
    /**
     * Command id passed to refreshElements, so the workbench updates the UI elements contributed
     * for this handler's command.
     */
    private static final String COMMAND_PATH = "org.mule.tooling.client.toolingInstanceStatusIndicator";

    /**
     * Created once by createContextualMenu in the constructor and only made visible by execute.
     */
    private Menu contextMenu;

    /**
     * Last popup opened; kept so that updateElement does not open a second popup while this one
     * still shows.
     */
    private ToolingInstanceStatusNotification toolingInstanceNotification = null;
    /**
     * Taken from the active window in the constructor; both refresh calls check it for null first.
     */
    ICommandService commandService;
    /**
     * Set true only when the last update found the instance not running; it gates execute and
     * isEnabled.
     */
    private boolean indicatorEnabled = false;
    /**
     * Starts true, and updateElement does nothing while it holds, so the icon is left alone until
     * the first status-change event has been handled on the UI thread.
     */
    private boolean initializingStudio = true;
    private final EventBusHelper eventBusHelper = new EventBusHelper();

    /**
     * Needs an active workbench window at construction, both here and in createContextualMenu;
     * with none, the getService and getShell calls would throw NullPointerException.
     */
    public ToolingInstanceStatusIndicator() {
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        commandService = (ICommandService) win.getService(ICommandService.class);
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_TOOLING_INSTANCE_STATUS_CHANGE,
                                        (IToolingInstanceStatusChangeListener) () -> {
                                            if (commandService != null) {
                                                // The event may arrive on any thread, so the refresh
                                                // and the flag change run on the UI thread through
                                                // asyncExec.
                                                Display.getDefault().asyncExec(() -> {
                                                    commandService.refreshElements(COMMAND_PATH, null);
                                                    initializingStudio = false;
                                                });
                                            }
                                        });

        // Building the menu up front leaves execute with nothing to do but show it.
        createContextualMenu();
    }

    /**
     * The handler's enabled state follows the last status seen, so the command counts as enabled
     * only while the instance was found down.
     */
    public boolean isEnabled() {
        return indicatorEnabled;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // While the instance runs, a click does nothing and execute still returns null.
        if (indicatorEnabled) {
            contextMenu.setVisible(true);
        }
        return null;
    }

    /**
     * Opens the tooling client preference page without blocking, so the caller, a menu action
     * here, returns at once.
     */
    public static void openToolingInstancePreferences(Shell shell) {
        PreferenceDialog dialog =
                PreferencesUtil.createPreferenceDialogOn(shell, TOOLING_CLIENT_PREFERENCES,
                        null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    /**
     * Called by the workbench for each element when COMMAND_PATH is refreshed; parameters is not
     * read.
     */
    public void updateElement(UIElement element, Map parameters) {
        if (!initializingStudio) {
            boolean isRunning = ToolingManager.getInstance().isRunning();
            if (isRunning) {
                indicatorEnabled = false;
                element.setIcon(MuleImages.getManaged("", "empty-icon.png"));
                element.setTooltip("");
            } else {
                indicatorEnabled = true;
                // Tracked on every update that finds the instance down, not only on the first one.
                AnalyticsRecordsFactory.single(Events.TOOLING_INSTANCE_TURNS_OFF).track();
                element.setIcon(MuleImages.getManaged("", "red-indicator.png"));
                element.setTooltip("DataSense status");
                Display display = PlatformUI.getWorkbench().getDisplay();
                // A new popup is created when none was opened yet or the last one is no longer
                // visible; isVisible returns false once a popup has closed, so a closed popup is
                // replaced and an open one is reused.
                display.asyncExec(() -> {
                    if (toolingInstanceNotification == null || !toolingInstanceNotification.isVisible()) {
                        toolingInstanceNotification = new ToolingInstanceStatusNotification();
                        toolingInstanceNotification.open();
                    }
                });
            }
        }
    }


    /**
     * Builds a context menu on the active window's shell whose two actions, restart and
     * preferences, are added again by the listener each time the menu is about to show.
     */
    private void createContextualMenu() {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        MenuManager menuMgr = new MenuManager();
        this.contextMenu = menuMgr.createContextMenu(shell);
        menuMgr.addMenuListener(manager -> {
            manager.add(new Action(RESTART_STUDIO_SERVICE) {
                @Override
                public void run() {
                    AnalyticsRecordsFactory.single(Events.RESTART_TOOLING_INSTANCE, "from", "statusIndicator").track();
                    // The restart runs in a background job so the UI thread is not blocked;
                    // setUser(true) marks it as a user job in progress reporting.
                    Job job = new Job(RESTARTING_DATASENSE_MESSAGE) {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                ToolingManager.getInstance().restart();
                                // After a successful restart the elements are refreshed from the
                                // job thread so updateElement checks the status again; a
                                // MuleControllerException is only logged, and the job reports OK
                                // in both cases.
                                if (commandService != null)
                                    commandService.refreshElements(COMMAND_PATH, null);
                            } catch (MuleControllerException e) {
                                MuleCorePlugin.logError(ERROR_INITIALIZING_DATASENSE, e);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    job.setUser(true);
                    job.schedule();
                }
            });
            manager.add(new Action("Go to preferences") {
                @Override
                public void run() {
                    openToolingInstancePreferences(shell);
                }
            });
        });
        // With remove-all-when-shown, the menu is emptied before each show, so the listener's add
        // calls do not pile up duplicate actions.
        menuMgr.setRemoveAllWhenShown(true);
    }


}
