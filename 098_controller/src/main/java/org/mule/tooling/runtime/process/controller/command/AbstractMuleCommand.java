/*
 * Base for commands that run the Mule binary. Every overload funnels into the list version, which
 * puts the binary path first and adds MULE_HOME to the environment. It also logs the child's
 * output and applies the wrapper's timeout. execute is the only entry point and wraps any failure
 * from a subclass's doExecute in MuleProcessException.
 */
package org.mule.tooling.runtime.process.controller.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.mule.tooling.runtime.process.controller.MuleServiceWrapper;
import org.mule.tooling.runtime.process.controller.exception.MuleProcessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.stream.slf4j.Slf4jStream;

/**
 * Abstract definition for any {@link MuleCommand} implementation
 *
 */
public abstract class AbstractMuleCommand implements MuleCommand {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Receives the child process's output: stderr at error level, stdout at debug level.
     */
    private final Logger runtimeLogger = LoggerFactory.getLogger("com.garletia.mule.distributions");

    private MuleServiceWrapper muleServiceWrapper;

    public AbstractMuleCommand(MuleServiceWrapper muleServiceWrapper) {
        Objects.requireNonNull(muleServiceWrapper, "muleServiceWrapper cannot be null");
        this.muleServiceWrapper = muleServiceWrapper;
    }

    protected MuleServiceWrapper getMuleServiceWrapper() {
        return this.muleServiceWrapper;
    }

    protected ProcessExecutor createMuleProcessExecutor(String command) {
        return createMuleProcessExecutor(Collections.singletonList(command));
    }

    /**
     * The args follow the command in order, so ("console", ["-a"]) yields the binary, then
     * "console", then "-a".
     */
    protected ProcessExecutor createMuleProcessExecutor(String command, String[] args) {
        List<String> commands = new ArrayList<>();
        commands.add(command);
        commands.addAll(Arrays.asList(args));
        return createMuleProcessExecutor(commands);
    }

    protected ProcessExecutor createMuleProcessExecutor(List<String> command) {
        List<String> commands = new ArrayList<>();
        commands.add(getMuleServiceWrapper().getMuleBinaryCommand());
        commands.addAll(command);
        // The parts are joined with spaces and split again on whitespace, so "/opt/mule/bin/mule
        // console -a" becomes three arguments, and any element that contains whitespace becomes
        // several.
        return new ProcessExecutor()
                .commandSplit(String.join(" ", commands))
                .redirectError(Slf4jStream.of(runtimeLogger).asError())
                .redirectOutput(Slf4jStream.of(runtimeLogger).asDebug())
                .timeout(getMuleServiceWrapper().getProcessInvocationTimeout(), TimeUnit.MILLISECONDS)
                .environment(MuleServiceWrapper.MULE_HOME, getMuleServiceWrapper().getMuleHome().getAbsolutePath());
    }


    @Override
    public final void execute() {
        try {
            doExecute();
        } catch (Exception e) {
            throw new MuleProcessException("Error while executing command", e);
        }
    }

    protected abstract void doExecute() throws Exception;

    /**
     * Shared precondition helper for subclasses; it throws IllegalStateException with the given
     * message.
     */
    protected static void checkState(boolean condition, String errorMessage) {
        if (!condition) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
