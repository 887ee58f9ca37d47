/*
 * Shows a running Mule runtime's console output and an applications panel inside a workbench view,
 * and keeps the panel in step with runtime and project events. setLaunch changes which launch
 * feeds the console: listeners come off the old launch's first process and go onto the new one's
 * stdout and stderr monitors. Each listener prints into one of two colored streams of a single
 * MessageConsole. Runtime and project events come in on two event buses registered in the
 * constructor and are passed to the ApplicationsViewer on the display thread. A part listener
 * terminates the launch when the view closes, unless the workbench is shutting down.
 */
package org.mule.tooling.runtime.ui.view;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.console.actions.ClearOutputAction;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.events.IMuleRuntimeEventListener;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.ui.widgets.notification.AbstractNotificationPopup;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MuleRuntimeView extends ViewPart implements IMuleRuntimeEventListener, IMuleProjectEventListener
{

    public static final String RUNTIME_VIEW = "org.mule.tooling.runtime.ui.view.runtime";
    private static final String SCROLL_LOCK = "Scroll Lock";
    private static final String SHOW_APPLICATIONS = "Applications Control Panel";

    /**
     * Zero width and height hint, used to collapse the applications panel when its toolbar toggle
     * is unchecked.
     */
    private static final GridData INVISIBLE_LAYOUT_DATA = GridDataFactory.swtDefaults().hint(0, 0).create();

    /**
     * Fixed 300-pixel width hint, centered horizontally and filling vertically; applied when the
     * panel is created and whenever it is shown again.
     */
    private static final GridData VISIBLE_LAYOUT_DATA = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL).hint(300, SWT.DEFAULT).create();

    private Composite view;
    /**
     * Launch whose first process feeds the console; set through setLaunch and read by the server
     * up/down handlers and by the part listener when the view closes.
     */
    private ILaunch launch;
    private ApplicationsViewer applicationsViewer;
    private EventBusHelper helper;
    private TextConsoleViewer textConsoleViewer;
    private MessageConsoleStream consoleOutputStream;
    /**
     * Read by the text listener on every console change; true by default, so new output is
     * scrolled into view until the scroll-lock action is checked.
     */
    private boolean autoScrolling = true;
    private MessageConsoleStream consoleErrorStream;
    /**
     * Both stream listeners are created lazily and reused, so the instance removed from a stream
     * monitor is the same one that was added to it.
     */
    private IStreamListener errorStreamListener;
    private IStreamListener outputStreamListener;
    private MuleRuntimeViewPartListener partListener;
    /**
     * Top control of the stack when the new launcher is enabled; laid out again whenever the
     * applications panel is shown or hidden.
     */
    private Composite launcherComposite;

    /**
     * Registers for bus events before any control exists, so events can arrive before
     * createPartControl has built the applications viewer; the server up/down handlers check for
     * that case.
     */
    public MuleRuntimeView()
    {
        helper = new EventBusHelper();
        this.partListener = new MuleRuntimeViewPartListener();
        addListeners();
    }

    /**
     * Detaches the console listeners from the previous launch, if any, before attaching to the new
     * one. Attaching throws IllegalArgumentException when the new launch has no processes, no
     * streams proxy or a missing stdout/stderr monitor; by then the field already holds the new
     * launch.
     */
    public void setLaunch(ILaunch newLaunch)
    {
        if (this.launch != null)
        {
            detachOutput(launch);
        }
        this.launch = newLaunch;
        attachToOutput(launch);
    }

    /**
     * Subscribes this view to runtime events on the runtime plugin's bus and to project events on
     * the core plugin's bus; helper keeps both registrations so dispose can drop them with one
     * call.
     */
    private void addListeners()
    {
        helper.registerListener(MuleRuntimePlugin.getDefault().getEventBus(), MuleRuntimeEventTypes.ON_MULE_RUNTIME_EVENT, this);
        helper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_EVENT, this);
    }

    /**
     * Each of the five application lifecycle callbacks logs the event to standard output and then
     * queues a refresh of the applications panel; the server id, application name and domain are
     * not passed to the viewer.
     */
    @Override
    public void onAppStarted(String serverId, String appName, String domain)
    {
        System.out.println("App started: " + appName + " - domain: " + domain);
        this.onApplicationStatusChanged();
    }

    @Override
    public void onAppStopped(String serverId, String appName, String domain)
    {
        System.out.println("App stopped: " + appName + " - domain: " + domain);
        this.onApplicationStatusChanged();
    }

    @Override
    public void onAppDeployed(String serverId, String appName, String domain)
    {
        System.out.println("App deployed: " + appName + " - domain: " + domain);
        this.onApplicationStatusChanged();
    }

    @Override
    public void onAppUndeployed(String serverId, String appName, String domain)
    {
        System.out.println("App undeployed: " + appName + " - domain: " + domain);
        this.onApplicationStatusChanged();
    }

    @Override
    public void onAppDeploymentFailed(String serverId, String appName, String domain)
    {
        System.out.println("App deployment failed: " + appName + " - domain: " + domain);
        this.onApplicationStatusChanged();

    }

    /**
     * Unlike the application callbacks this uses syncExec, so the event thread waits until the
     * viewer has been told about the current launch; nothing happens if the part control has not
     * been built yet.
     */
    @Override
    public void onServerPoweredUp(String serverId)
    {
        System.out.println("Server up!");
        if (applicationsViewer != null)
        {
            Display.getDefault().syncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    applicationsViewer.serverUp(launch);
                }
            });

        }
    }

    /**
     * Mirror of onServerPoweredUp, telling the viewer that the current launch's server is down.
     */
    @Override
    public void onServerShutdown(String serverId)
    {
        System.out.println("Server down!");
        if (applicationsViewer != null)
        {
            Display.getDefault().syncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    applicationsViewer.serverDown(launch);
                }
            });

        }
    }

    /**
     * Queues the refresh on the UI thread and returns at once, so the event bus thread does not
     * wait for the viewer to update.
     */
    private void onApplicationStatusChanged()
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                applicationsViewer.onApplicationStatusChanged();
            }
        });
    }

    /**
     * Project open and close events are forwarded asynchronously on the UI thread, so the panel's
     * project list follows the workspace.
     */
    @Override
    public void onMuleProjectOpened(final IProject project)
    {
        Display.getDefault().asyncExec(new Runnable()
        {

            @Override
            public void run()
            {
                applicationsViewer.muleProjectAdded(project);
            }
        });
    }

    @Override
    public void onMuleProjectClosed(final IProject project)
    {
        Display.getDefault().asyncExec(new Runnable()
        {

            @Override
            public void run()
            {
                applicationsViewer.muleProjectRemoved(project);
            }
        });
    }

    /**
     * Builds both a launcher page and a warning page under a StackLayout and shows one of them,
     * depending on whether the new launcher is enabled. Toolbar actions are added only for the
     * launcher, because they act on its console viewer. The part listener is registered with the
     * window's part service to hear about closes and with the workbench to hear about shutdown.
     */
    @Override
    public void createPartControl(final Composite parent)
    {
        view = new Composite(parent, SWT.NONE);

        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, -1).applyTo(view);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(view);

        StackLayout stack = new StackLayout();
        view.setLayout(stack);

        // Both pages are always created; the stack only decides which one is visible.
        this.launcherComposite = createLauncherPart(view);
        Composite warningComposite = this.createWarningMessage(view);

        //Add toolbar actions
        if (RuntimeUtils.usesNewLauncher())
        {
            this.addToolbarActions();
        }
        // The setting is read only when the control is built, which is why the warning text tells
        // the user to reopen the view after changing it.
        stack.topControl = RuntimeUtils.usesNewLauncher() ? this.launcherComposite : warningComposite;

        this.getSite().getWorkbenchWindow().getPartService().addPartListener(this.partListener);
        this.getSite().getWorkbenchWindow().getWorkbench().addWorkbenchListener(this.partListener);

    }

    /**
     * Centered two-line notice whose link opens the preferences dialog on a fixed page id. The
     * label is bottom-aligned and the link top-aligned in cells that both grab space, so the pair
     * meets in the middle of the view.
     */
    private Composite createWarningMessage(Composite parent)
    {
        final Composite warningBaseComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().spacing(0, 0).margins(0, 0).applyTo(warningBaseComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(warningBaseComposite);

        Label label = new Label(warningBaseComposite, SWT.CENTER);
        label.setText("New Mule Runtime launcher is disabled.");

        Link infoText = new Link(warningBaseComposite, SWT.CENTER);
        infoText.setText("To enable it, go to: <a>Preferences -> Anypoint Studio</a> and check the 'Enable New Mule Runtime Launcher' option, then reopen this view.");

        infoText.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                String preferencePageId = "org.mule.tooling.ui.messageflowpage";
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, preferencePageId, null, null);
                // Non-blocking, so the link handler returns while the dialog stays open.
                dialog.setBlockOnOpen(false);
                dialog.open();
            }
        });

        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BOTTOM).grab(true, true).applyTo(label);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true).applyTo(infoText);
        return warningBaseComposite;
    }

    /**
     * Two-column grid: console text on the left takes all spare space, and the applications viewer
     * sits on the right with a fixed width hint. Both message streams belong to one
     * MessageConsole, so stdout and stderr interleave in the order they are printed and differ
     * only in the colors the debug UI uses for standard output and error.
     */
    private Composite createLauncherPart(Composite parent)
    {
        final Composite launcherBaseComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).margins(0, 0).spacing(1, -1).applyTo(launcherBaseComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(launcherBaseComposite);

        // Unnamed console with no image, shown only through the viewer created below.
        MessageConsole console = new MessageConsole("", null);

        this.consoleOutputStream = console.newMessageStream();
        //Change the color for the output stream with the one that matches
        //the usual formatting.
        ConsoleColorProvider consoleColorProvider = new ConsoleColorProvider();
        this.consoleOutputStream.setColor(consoleColorProvider.getColor(IDebugUIConstants.ID_STANDARD_OUTPUT_STREAM));

        this.consoleErrorStream = console.newMessageStream();
        this.consoleErrorStream.setColor(consoleColorProvider.getColor(IDebugUIConstants.ID_STANDARD_ERROR_STREAM));

        this.textConsoleViewer = new TextConsoleViewer(launcherBaseComposite, console);

        final StyledText textWidget = this.textConsoleViewer.getTextWidget();
        textWidget.setWordWrap(true);
        // On every text change with auto-scrolling on, reveals the start of the last line. For
        // text "a\nbc", lastIndexOf gives 1, so offset 2 with length 1 is revealed; text with no
        // newline gives -1 + 1 = 0, the very start.
        this.textConsoleViewer.addTextListener(new ITextListener()
        {
            public void textChanged(TextEvent event)
            {
                if (isAutoScrolling())
                {
                    MuleRuntimeView.this.reveal(textWidget.getText().lastIndexOf("\n") + 1, 1);
                }
            }
        });

        GridDataFactory.fillDefaults().grab(true, true).applyTo(textWidget);

        // The viewer gets whatever launch is set at this moment; later launches reach it through
        // serverUp and serverDown.
        applicationsViewer = new ApplicationsViewer(launcherBaseComposite, launch);

        // The panel starts visible, matching the initial checked state of
        // ShowApplicationsListAction.
        applicationsViewer.setLayoutData(VISIBLE_LAYOUT_DATA);
        return launcherBaseComposite;
    }

    /**
     * Toolbar order is scroll lock, clear, word wrap, then a separator before the applications
     * toggle. Must run after createLauncherPart, because the clear and word wrap actions keep
     * textConsoleViewer from the moment they are built.
     */
    private void addToolbarActions()
    {
        final IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        toolBarManager.add(new AutoScrollingAction());
        toolBarManager.add(new ClearOutputAction(this.textConsoleViewer));
        toolBarManager.add(new WordWrapAction(this.textConsoleViewer));
        toolBarManager.add(new Separator());
        toolBarManager.add(new ShowApplicationsListAction());
    }

    private void reveal(int indexOfContent, int length)
    {
        this.textConsoleViewer.revealRange(indexOfContent, length);
    }

    /**
     * Toolbar toggle whose checked state means scroll lock, so checking it turns auto-scrolling
     * off. It starts unchecked to match autoScrolling's default of true. run flips the check from
     * the tracked value: unchecked to checked sets displayed true and autoScrolling false.
     */
    private class AutoScrollingAction extends Action
    {
        private boolean displayed;

        private AutoScrollingAction()
        {
            super(SCROLL_LOCK);
            this.setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/scroll_lock.gif"));
            this.displayed = false;
            this.setChecked(displayed);
        }

        public void run()
        {
            this.setChecked(!displayed);
            this.displayed = this.isChecked();
            setAutoScrolling(!displayed);
        }
    }

    /**
     * Toggle that starts checked because the panel is created visible; each run flips the check
     * and switches the panel's layout data between the 300-pixel hint and the zero-size hint.
     */
    private class ShowApplicationsListAction extends Action
    {
        private boolean displayed;

        private ShowApplicationsListAction()
        {
            super(SHOW_APPLICATIONS);
            this.setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/applications.png"));
            this.displayed = true;
            this.setChecked(displayed);
        }

        public void run()
        {
            this.setChecked(!displayed);
            this.displayed = this.isChecked();
            if (this.isChecked())
            {
                showApplicationsViewer();
            } else
            {
                hideApplicationsViewer();
            }
        }
    }

    public boolean isAutoScrolling()
    {
        return autoScrolling;
    }

    public void setAutoScrolling(boolean autoScrolling)
    {
        this.autoScrolling = autoScrolling;
    }

    /**
     * Starts checked to match setWordWrap(true) in createLauncherPart, and on each run applies the
     * new checked state directly to the text widget.
     */
    private static class WordWrapAction extends Action
    {
        private boolean displayed = true;

        private TextConsoleViewer textConsoleViewer;

        private WordWrapAction(TextConsoleViewer textConsoleViewer)
        {
            super("Word wrapping");
            this.textConsoleViewer = textConsoleViewer;
            this.setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/word_wrap.gif"));
            this.setChecked(displayed);
        }

        public void run()
        {
            this.setChecked(!displayed);
            this.displayed = this.isChecked();
            this.textConsoleViewer.getTextWidget().setWordWrap(this.isChecked());
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus()
    {
        // The console widget exists whichever stack page is on top, because createPartControl
        // builds both pages.
        textConsoleViewer.getTextWidget().setFocus();
    }

    /**
     * Only the launch's first process is watched; any further processes in the same launch are
     * ignored, and a launch with no processes is rejected.
     */
    private void attachToOutput(ILaunch launch)
    {
        IProcess[] processes = launch.getProcesses();
        if (processes.length > 0)
        {
            final IProcess process = processes[0];
            attachToProcessOutput(process);
        } else
        {
            throw new IllegalArgumentException("Trying to attach a Launch with no processes to the Runtime View");
        }
    }

    /**
     * Adds the shared listeners to the process's stdout and stderr monitors. Both monitors must
     * exist, or nothing is attached and IllegalArgumentException is thrown; the same happens when
     * the streams proxy is missing.
     */
    private void attachToProcessOutput(final IProcess process)
    {
        IStreamsProxy streamsProxy = process.getStreamsProxy();
        if (streamsProxy != null)
        {
            final IStreamMonitor outputStreamMonitor = streamsProxy.getOutputStreamMonitor();
            final IStreamMonitor errorStreamMonitor = streamsProxy.getErrorStreamMonitor();
            if (outputStreamMonitor != null && errorStreamMonitor != null)
            {
                outputStreamMonitor.addListener(getOutputStreamListener());
                errorStreamMonitor.addListener(getErrorStreamListener());
            } else
            {
                throw new IllegalArgumentException("Trying to attach a Launch with no out/err stream monitors");
            }
        } else
        {
            throw new IllegalArgumentException("Trying to attach a Launch with no streams proxy");
        }
    }

    /**
     * Lazily creates the single error listener around consoleErrorStream and returns the same
     * instance on every call. The stream is captured once, so createLauncherPart must have set it
     * before the first call.
     */
    private IStreamListener getErrorStreamListener()
    {
        if (this.errorStreamListener == null)
        {
            this.errorStreamListener = new PrintToStreamListener(this.consoleErrorStream);
        }
        return this.errorStreamListener;
    }

    private IStreamListener getOutputStreamListener()
    {
        if (this.outputStreamListener == null)
        {
            this.outputStreamListener = new PrintToStreamListener(this.consoleOutputStream);
        }
        return this.outputStreamListener;
    }

    /**
     * Counterpart of attachToOutput that never throws: a launch with no processes, no proxy or a
     * missing monitor is left as it is.
     */
    private void detachOutput(ILaunch launch)
    {
        final IProcess[] processes = launch.getProcesses();
        if (processes.length > 0)
        {
            final IProcess iProcess = processes[0];
            detachFromProcess(iProcess);
        }

    }

    private void detachFromProcess(final IProcess iProcess)
    {
        IStreamsProxy streamsProxy = iProcess.getStreamsProxy();
        if (streamsProxy != null)
        {
            final IStreamMonitor outputStreamMonitor = streamsProxy.getOutputStreamMonitor();
            final IStreamMonitor errorStreamMonitor = streamsProxy.getErrorStreamMonitor();
            if (outputStreamMonitor != null && errorStreamMonitor != null)
            {
                outputStreamMonitor.removeListener(getOutputStreamListener());
                errorStreamMonitor.removeListener(getErrorStreamListener());
            }
        }
    }

    /**
     * Swaps in the shared layout data and lays out launcherComposite so the console column resizes
     * at once; SWT does not apply new layout data until layout runs.
     */
    protected void showApplicationsViewer()
    {
        this.applicationsViewer.setLayoutData(VISIBLE_LAYOUT_DATA);
        this.launcherComposite.layout();
    }

    protected void hideApplicationsViewer()
    {
        this.applicationsViewer.setLayoutData(INVISIBLE_LAYOUT_DATA);
        this.launcherComposite.layout();
    }

    /**
     * Copies each chunk appended to a process stream into one console stream unchanged, as the
     * stream monitor reports it.
     */
    private static class PrintToStreamListener implements IStreamListener
    {

        private MessageConsoleStream consoleStream;

        public PrintToStreamListener(MessageConsoleStream consoleStream)
        {
            this.consoleStream = consoleStream;
        }

        @Override
        public void streamAppended(String text, IStreamMonitor monitor)
        {
            consoleStream.print(text);
        }
    }

    /**
     * Drops the bus registrations and both part-listener registrations made in the constructor and
     * createPartControl before the base class disposes the part.
     */
    @Override
    public void dispose()
    {
        this.helper.unregister();
        this.getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
        this.getSite().getWorkbenchWindow().getWorkbench().removeWorkbenchListener(this.partListener);
        super.dispose();
    }

    /**
     * Listens for part closes and workbench shutdown, and only partClosed and preShutdown act.
     * Closing this view while its launch runs terminates the launch and shows a popup. Once
     * preShutdown has set shuttingDown, the launch is left alone.
     */
    private class MuleRuntimeViewPartListener implements IPartListener2, IWorkbenchListener
    {

        /**
         * Started to shutdown
         */
        private boolean shuttingDown;

        @Override
        public void partActivated(IWorkbenchPartReference partRef)
        {
            //Nothing to do
        }

        @Override
        public void partBroughtToTop(IWorkbenchPartReference partRef)
        {
            //Nothing to do
        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef)
        {
            // Compares by identity with the part without restoring it (getPart(false)), so closing
            // any other view is ignored.
            if (partRef != null && partRef.getPart(false) == MuleRuntimeView.this)
            {
                if (launch != null && !launch.isTerminated() && !shuttingDown)
                {
                    try
                    {
                        launch.terminate();

                        // The popup appears only if terminate returns without a DebugException; on
                        // failure the error is logged and no popup is shown.
                        LaunchTerminatedNotificationPopup notificationPopUpUI = new LaunchTerminatedNotificationPopup(Display.getDefault());
                        notificationPopUpUI.open();

                    } catch (DebugException e)
                    {
                        MuleCorePlugin.logError("Problem terminating ESB instance", e);
                    }
                }
            }
        }

        @Override
        public void partDeactivated(IWorkbenchPartReference partRef)
        {
            //Nothing to do
        }

        @Override
        public void partOpened(IWorkbenchPartReference partRef)
        {
            //Nothing to do
        }

        @Override
        public void partHidden(IWorkbenchPartReference partRef)
        {
            //Nothing to do
        }

        @Override
        public void partVisible(IWorkbenchPartReference partRef)
        {
            //Nothing to do
        }

        @Override
        public void partInputChanged(IWorkbenchPartReference partRef)
        {
            //Nothing to do
        }

        @Override
        public boolean preShutdown(IWorkbench workbench, boolean forced)
        {
            // Returning true never vetoes the shutdown; the flag only stops partClosed from
            // terminating the launch as views close during shutdown.
            this.shuttingDown = true;
            return true;
        }

        @Override
        public void postShutdown(IWorkbench workbench)
        {
            //Nothing to do
        }
    }

    /**
     * Small popup telling the user that closing the view stopped the server; it has one fixed
     * label, a title and the workbench's shared warning icon.
     */
    private static class LaunchTerminatedNotificationPopup extends AbstractNotificationPopup
    {

        public LaunchTerminatedNotificationPopup(Display display)
        {
            super(display);
        }

        @Override
        protected void createContentArea(Composite composite)
        {
            composite.setLayout(new GridLayout(1, true));
            Label linkGoogleNews = new Label(composite, SWT.NONE);
            String googlenewsLink = "Closing the Runtime view terminates your running\nMule server instance.";
            linkGoogleNews.setText(googlenewsLink);
            linkGoogleNews.setSize(400, 100);

        }

        @Override
        protected String getPopupShellTitle()
        {
            return "Runtime View Closed";
        }

        @Override
        protected Image getPopupShellImage(int maximumHeight)
        {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
        }
    }

}
