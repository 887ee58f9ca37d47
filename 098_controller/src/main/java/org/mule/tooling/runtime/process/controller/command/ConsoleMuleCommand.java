package org.mule.tooling.runtime.process.controller.command;

import org.mule.tooling.runtime.process.controller.MuleServiceWrapper;
import org.zeroturnaround.exec.StartedProcess;

/**
 * Runs the runtime in the foreground ({@code mule console <args>}) without waiting for it to end.
 */
public class ConsoleMuleCommand extends AbstractMuleCommand {

    private final String[] args;
    private StartedProcess process;

    public ConsoleMuleCommand(MuleServiceWrapper muleServiceWrapper, String[] args) {
        super(muleServiceWrapper);
        this.args = args;
    }

    @Override
    protected void doExecute() throws Exception {
        process = createMuleProcessExecutor("console", args).start();
    }

    /**
     * @return the started console process, or null until {@link #execute()} has run
     */
    public StartedProcess getProcess() {
        return process;
    }
}
