/*
 * Runs a connectivity test for a global element of a Mule configuration and then shows the
 * outcome. run opens a cancellable progress dialog. Inside the project's design context, that
 * dialog starts a worker thread running TestConnectionRunnable and polls it, interrupting the
 * thread if the user cancels. The runnable builds a TestConnectionExecutor and stores its
 * ServiceResponse in connectionResult, which run then shows unless the interrupted flag was set.
 * Property values come from the open property pages when these are given, and from the element's
 * own stored properties otherwise.
 */
package org.mule.tooling.messageflow.action;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.client.TestConnectionExecutor;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.client.startup.ToolingNotAvailableException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.ui.preferences.MuleStudioPreference;

public class TestConnectorConnectionFromMuleConfigAction extends Action
{
    private static final String TEST_CONN_OK_MESSAGE = "Test connection successful";
    private static final String TEST_CONN_GENERAL_ERROR_MESSAGE = "Error while doing connectivity test";
    public static final String TEST_CONNECTION = "Test connection";
    private final IMuleProject muleProject;
    /**
     * Written by the worker thread, or by run's catch block, and read by displayResultMessage only
     * when the test was not cancelled.
     */
    private ServiceResponse<?> connectionResult;
    /**
     * Set when the user cancels, and it stays set until setInterrupted(false) is called. While it
     * is true, run shows no result message.
     */
    private boolean interrupted;
    private final MuleConfiguration muleConfiguration;
    private final MessageFlowNode globalElement;
    /**
     * When null, the test uses the global element's stored properties instead of values edited in
     * pages.
     */
    private final List<MessageFlowNodeComposite> contributedPages;

    public TestConnectorConnectionFromMuleConfigAction(IMuleProject muleProject, MuleConfiguration muleConfiguration, MessageFlowNode globalElement,
        List<MessageFlowNodeComposite> contributedPages)
    {
        this.contributedPages = contributedPages;
        this.muleProject = muleProject;
        this.muleConfiguration = muleConfiguration;
        this.globalElement = globalElement;
    }

    /**
     * Tests the element as its configuration holds it, with no property pages open (the Connections
     * Explorer).
     */
    public TestConnectorConnectionFromMuleConfigAction(IMuleProject muleProject, MuleConfiguration muleConfiguration, MessageFlowNode globalElement)
    {
        this(muleProject, muleConfiguration, globalElement, null);
    }

    @Override
    public boolean isEnabled()
    {
        // compareVersionTo returns zero or more for 3.4.0 and later, so a 3.4.0 server enables the
        // action and a 3.3 server disables it.
        if (getMuleProject().getServerDefinition().compareVersionTo("3.4.0") >= 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public void run()
    {
        // The shell is captured before the dialog opens so the result message is parented to the
        // same window.
        Shell activeShell = Display.getDefault().getActiveShell();
        final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(activeShell);
        try
        {
            // The first true forks the work off the UI thread and the second true shows a Cancel
            // button. The callable runs inside the design context of this action's project.
            progressMonitorDialog.run(true, true, progressMonitor -> StudioDesignContextRunner.runSilentWithMuleProject((Callable<Void>) () -> {
                // A separate thread keeps the polling loop free to notice a cancel while the test
                // call blocks.
                final Thread testConnectionThread = new Thread(new TestConnectionRunnable(progressMonitor), "TestConnectionThread");
                testConnectionThread.start();
                while (testConnectionThread.isAlive())
                {
                    if (progressMonitor.isCanceled())
                    {
                        testConnectionThread.interrupt();
                        setInterrupted(true);
                        break;
                    }
                    // Waits at most 500 ms per pass, so a cancel is noticed within about half a
                    // second. After a cancel the loop breaks without waiting for the worker to
                    // finish.
                    testConnectionThread.join(500);
                }
                return null;
            }, getMuleProject()));
        }
        catch (InvocationTargetException | InterruptedException e)
        {
            // A failure of the dialog run becomes a failed response, so the user still sees an
            // error message.
            MuleCorePlugin.logError("Invocation test connection failure.", e);
            connectionResult = ServiceResponseFactory.failure(e);
        }
        if (!isInterrupted())
        {
            displayResultMessage(activeShell);
        }
    }
    
    /**
     * The preference is stored in seconds; for example, 30 becomes 30000 ms.
     */
    private int getTimeoutInMilliseconds(){
        return MuleStudioPreference.getDatasenseTimeoutInSeconds() * 1000;
    }

    private void displayResultMessage(Shell parent)
    {
        // Successful responses get a plain information dialog, and failures are passed with their
        // message and reason to the shared metadata error dialog.
        if (connectionResult.isSuccess())
        {
            MessageDialog.openInformation(parent, TEST_CONNECTION, TEST_CONN_OK_MESSAGE);
        }
        else
        {
            MetadataUtils.showTestConnectionErrorMessage(connectionResult.getMessage(), connectionResult.getReason());
        }
    }

    /**
     * Work done on the worker thread. It writes its result into the enclosing action's
     * connectionResult.
     */
    private final class TestConnectionRunnable implements Runnable
    {
        private final IProgressMonitor progressMonitor;

        private TestConnectionRunnable(IProgressMonitor progressMonitor)
        {
            this.progressMonitor = progressMonitor;
        }

        @Override
        public void run()
        {
            // An unknown amount of work gives an indeterminate progress bar labelled with
            // getInfoText.
            progressMonitor.beginTask(getInfoText(), IProgressMonitor.UNKNOWN);
            Supplier<IMessageFlowNode> newMessageFlowNodeSupplier = MessageFlowUtils.generateNodeToTestSupplier(getGlobalElement());
            // With pages, the properties are collected from the edited pages. Without pages, the
            // lambda ignores its argument and wraps the global element's current properties.
            Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = contributedPages != null
                    ? MessageFlowUtils.updatedPropertiesProvider(contributedPages)
                    : currentElement -> new PropertyCollectionMap(getGlobalElement().getProperties());
            try
            {
                // The executor receives the workspace, the tooling instance, the project, the
                // configuration, the element, both providers and the preference timeout.
                TestConnectionExecutor testConnector = new TestConnectionExecutor.TestConnectionExecutorBuilder()
                                .toolingWorkspace(ToolingWorkspace.getInstance())
                                .muleInstance(ToolingManager.getInstance().getToolingInstance())
                                .project(muleProject)
                                .muleConfiguration(muleConfiguration)
                                .generalErrorMessage(TEST_CONN_GENERAL_ERROR_MESSAGE)
                                .messageFlowNode(getGlobalElement())
                                .newMessageFlowNodeSupplier(newMessageFlowNodeSupplier)
                                .updatedPropertiesProvider(updatedPropertiesProvider)
                                .timeOutInMilliseconds(getTimeoutInMilliseconds())
                                .build();
                connectionResult = testConnector.runServiceRequest();
            }
            catch (ToolingNotAvailableException e)
            {
                MuleCorePlugin.logError(TEST_CONN_GENERAL_ERROR_MESSAGE, e);
                connectionResult = ServiceResponseFactory.failure(e);
            }
        }
    }

    private String getInfoText()
    {
        // An element named "db-config" gives "Testing connection with db-config..."; with no
        // element or no name the text is "Testing connection...".
        return "Testing connection" + (globalElement != null && globalElement.getName() != null ? " with " + globalElement.getName() : "") + "...";
    }

    public MuleConfiguration getMuleConfiguration()
    {
        return muleConfiguration;
    }

    public MessageFlowNode getGlobalElement()
    {
        return globalElement;
    }

    public IMuleProject getMuleProject()
    {
        return muleProject;
    }

    public boolean isInterrupted()
    {
        return interrupted;
    }

    /**
     * Called from the polling loop in run when the user cancels.
     */
    public void setInterrupted(boolean interrupted)
    {
        this.interrupted = interrupted;
    }
}
