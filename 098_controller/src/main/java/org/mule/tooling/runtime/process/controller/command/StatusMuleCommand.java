/*
 * Runs the wrapper's status action once through execute() and keeps the process exit value and
 * captured output for callers such as the Unix PID lookup. Both getters reject calls made before
 * execute() has stored a result.
 */
package org.mule.tooling.runtime.process.controller.command;

import org.mule.tooling.runtime.process.controller.MuleServiceWrapper;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessOutput;
import org.zeroturnaround.exec.ProcessResult;

/**
 * Runs {@code mule status} and keeps its exit value and output.
 */
public class StatusMuleCommand extends AbstractMuleCommand {

    /**
     * Boxed so that null can mean "not executed"; with an int, an exit value of 0 would look the
     * same as unset.
     */
    private Integer exitValue;
    private ProcessOutput processOutput;

    public StatusMuleCommand(MuleServiceWrapper muleServiceWrapper) {
        super(muleServiceWrapper);
    }

    @Override
    protected void doExecute() throws Exception {
        ProcessExecutor executor = createMuleProcessExecutor("status");
        // Makes the executor collect the process output into the result so getOutput has text to
        // return.
        executor.readOutput(true);
        ProcessResult result = executor.execute();
        exitValue = result.getExitValue();
        processOutput = result.getOutput();
    }

    public int getExitValue() {
        // checkState fails with the message while no exit value has been stored.
        checkState(exitValue != null, "Status command has not been executed");
        return exitValue;
    }

    public ProcessOutput getProcessOutput() {
        checkState(processOutput != null, "Status command has not been executed");
        return processOutput;
    }
}
