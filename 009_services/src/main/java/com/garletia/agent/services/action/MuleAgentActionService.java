/*
 * Carries out server actions for the agent. Restart and shutdown go straight to the administration
 * service on the caller's thread. Certificate renewal is queued to a background thread, and its
 * outcome is then sent to every injected handler as a new action with the original id and type and
 * a COMPLETED or FAILED status. The switch has no default branch, so any other action type does
 * nothing.
 */
package com.garletia.agent.services.action;

import com.garletia.agent.domain.action.ServerAction;
import com.garletia.agent.domain.action.ServerActionStatus;
import com.garletia.agent.exception.RuntimeRestartException;
import com.garletia.agent.exception.RuntimeShutdownException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ActionService;
import com.garletia.agent.services.AdministrationService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Named("mule.agent.action.service")
@Singleton
public class MuleAgentActionService implements ActionService {

    private static final Logger LOGGER = LogManager.getLogger(MuleAgentActionService.class);
    @Inject
    private List<InternalMessageHandler<ServerAction>> serverActionHandlers;
    @Inject
    private AdministrationService administrationService;

    /**
     * A single thread runs queued renewals one at a time, in the order they were submitted.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    @Override
    public void performAction(ServerAction action) throws RuntimeRestartException, RuntimeShutdownException {
        LOGGER.debug("perform action: {}", action.getActionType());
        switch (action.getActionType()) {
            case RESTART:
                administrationService.restartRuntime();
                break;
            case SHUTDOWN:
                administrationService.shutdownRuntime();
                break;
            case RENEW_CERTIFICATE:
                performRenewCertificateAction(action);
                break;
        }
    }

    /**
     * Returns as soon as the task is queued, so performAction never sees a renewal error; the
     * outcome reaches callers only through the handlers.
     */
    private void performRenewCertificateAction(ServerAction serverAction) {
        // Renewal runs in the background; its outcome is reported to the handlers afterwards
        executorService.submit(() -> {
            try {
                administrationService.renewAgentCertificate();

                // A new action is built instead of reusing the request, so the report carries only
                // the id, type, status and empty description and reason.
                ServerAction action = new ServerAction();
                action.setId(serverAction.getId());
                action.setActionType(serverAction.getActionType());
                action.setStatus(ServerActionStatus.COMPLETED);
                action.setDescription("");
                action.setReason("");

                reportActionStatus(action);
            } catch (Exception e) {
                // The error is logged only at debug level, and the same id and type are reported
                // with FAILED status.
                LOGGER.debug("Renew Certificate Error {} ", serverAction, e);
                ServerAction action = new ServerAction();
                action.setId(serverAction.getId());
                action.setActionType(serverAction.getActionType());
                action.setStatus(ServerActionStatus.FAILED);
                action.setDescription("");
                action.setReason("");

                reportActionStatus(action);
            }
        });
    }

    private void reportActionStatus(ServerAction serverAction) {

        LOGGER.trace("Reporting the server action {}. ", serverAction);

        // Handlers are called in list order; if one throws, a warning with the root cause message
        // is logged and the loop moves on to the next handler.
        for (InternalMessageHandler<ServerAction> handler : serverActionHandlers) {
            try {
                handler.handle(serverAction);
            } catch (Exception e) {
                LOGGER.warn("Unable to report the server action {}. Error was: {}.",
                        serverAction,
                        ExceptionUtils.getRootCauseMessage(e));
                LOGGER.debug(e);
            }
        }
    }
}
