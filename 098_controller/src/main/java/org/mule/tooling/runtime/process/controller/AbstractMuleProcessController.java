/*
 * Starts, checks and stops a Mule runtime launched through its console script. The constructor
 * checks that the binary exists and can be executed before building the shared MuleServiceWrapper.
 * start registers a shutdown hook, launches the console command, then polls the subclass's getPID
 * until it returns something other than -1, and keeps that PID as wrapperProcess. isRunning and
 * stop act only on that PID, so both do nothing useful until start has succeeded.
 */
package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.awaitility.Awaitility;
import org.mule.tooling.runtime.process.controller.command.ConsoleMuleCommand;
import org.mule.tooling.runtime.process.controller.exception.MuleProcessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.process.PidProcess;
import org.zeroturnaround.process.ProcessUtil;
import org.zeroturnaround.process.Processes;

/**
 * Abstract Process Controller class for posix and windows process wrapper which handles the lifecycle (start, isRunning, stop) of the Mule Standalone process.
 */
public abstract class AbstractMuleProcessController implements MuleProcessController {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final MuleServiceWrapper muleServiceWrapper;
    /**
     * Process launched by the console command; stop destroys it after the wrapper.
     */
    private StartedProcess consoleProcess;
    /**
     * Null until start resolves a PID; isRunning and stop key off this field.
     */
    private PidProcess wrapperProcess;
    private Thread shutdownHook;

    /**
     * For example, muleHome /opt/mule with muleBinary "mule" checks /opt/mule/bin/mule, throwing
     * IllegalStateException before the wrapper is built.
     */
    AbstractMuleProcessController(File muleHome, long timeout, String muleBinary) {
        File bin = new File(new File(muleHome, "bin"), muleBinary);
        checkState(bin.exists(), muleBinary + " not present");
        checkState(bin.canExecute(), muleBinary + " cannot be executed");
        this.muleServiceWrapper = new MuleServiceWrapper(muleHome, timeout, muleBinary);
    }

    private void checkState(boolean condition, String errorMessage) {
        if (!condition) {
            throw new IllegalStateException(errorMessage);
        }
    }

    protected MuleServiceWrapper getMuleServiceWrapper() {
        return muleServiceWrapper;
    }

    @Override
    public void start(String... args) throws MuleProcessException {
        if (logger.isInfoEnabled()) {
            logger.info("Starting Mule Runtime from: {}", muleServiceWrapper.getMuleHome().getAbsolutePath());
        }

        // Registered before launching, so a JVM exit after a successful start still runs stop.
        shutdownHook = new Thread(this::stop);
        Runtime.getRuntime().addShutdownHook(shutdownHook);

        ConsoleMuleCommand consoleCommand = new ConsoleMuleCommand(muleServiceWrapper, args);

        consoleCommand.execute();
        consoleProcess = consoleCommand.getProcess();

        // Waits 250 ms, then polls every 500 ms up to the timeout in milliseconds; a 30000 ms
        // timeout allows about 60 polls before Awaitility throws its timeout exception.
        Awaitility.with().timeout(muleServiceWrapper.getProcessInvocationTimeout(), TimeUnit.MILLISECONDS)
                .pollInterval(500, TimeUnit.MILLISECONDS)
                .pollDelay(250, TimeUnit.MILLISECONDS)
                .until(() -> this.getPID() != -1);
        // until does not hand back the polled value, so the PID is read again here.
        int pid;
        try {
            pid = getPID();
        } catch (Exception e) {
            // Any cleanup error is swallowed so the caller sees the PID failure instead.
            stopQuietly();
            throw new MuleProcessException("Error while getting PID for wrapper process", e);
        }
        if (pid == -1) {
            stopQuietly();
            throw new MuleProcessException("Could not get PID for wrapper");
        }
        wrapperProcess = Processes.newPidProcess(pid);
        if (logger.isDebugEnabled()) {
            logger.debug("Wrapper process PID: {}", wrapperProcess.getPid());
        }
    }

    /**
     * Must return -1 while the wrapper PID is not yet known; start polls it repeatedly.
     */
    protected abstract int getPID() throws Exception;

    /**
     * Errors from stop are dropped so they cannot mask the exception that start is about to throw.
     */
    private void stopQuietly() {
        try {
            stop();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isRunning() throws MuleProcessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Checking if Mule Runtime is running");
        }
        try {
            // Reports false both before start and when the liveness check itself fails.
            return wrapperProcess != null ? wrapperProcess.isAlive() : false;
        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("Error while checking status", e);
            }
            return false;
        }
    }

    @Override
    public void stop() throws MuleProcessException {

        if (logger.isInfoEnabled()) {
            logger.info("Stopping Mule Runtime");
        }

        if (wrapperProcess != null) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Destroying service wrapper process");
                }
                // Tries a graceful stop first, then a forced one, and blocks until the process has
                // exited.
                ProcessUtil.destroyGracefullyOrForcefullyAndWait(wrapperProcess);

                // Removing the hook keeps stop from running a second time at JVM exit.
                Runtime.getRuntime().removeShutdownHook(shutdownHook);

            } catch (Exception e) {
                throw new MuleProcessException(e);
            } finally {
                // Runs even when destroying the wrapper fails, so the console process is always
                // torn down here.
                consoleProcess.getProcess().destroy();
            }
        }
    }
}
