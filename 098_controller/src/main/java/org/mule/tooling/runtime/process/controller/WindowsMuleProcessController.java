package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.util.List;

import org.zeroturnaround.exec.ProcessExecutor;

/**
 * Controller for Windows: runs {@code bin\mule.bat} and finds the service wrapper's PID with {@code tasklist}.
 */
public class WindowsMuleProcessController extends AbstractMuleProcessController {

    private static final String MULE_BINARY = "mule.bat";
    private static final String WRAPPER_WINDOWS = "wrapper-windows*";

    public WindowsMuleProcessController(File muleHome, long timeout) {
        super(muleHome, timeout, MULE_BINARY);
    }

    /**
     * tasklist prints a CSV header and one row per match ("wrapper-windows-x86-64.exe","1234",...), or a single
     * line when nothing matches.
     */
    @Override
    protected int getPID() throws Exception {
        List<String> lines = new ProcessExecutor()
                .command("tasklist", "/FI", "IMAGENAME eq " + WRAPPER_WINDOWS, "/FO", "CSV")
                .readOutput(true)
                .execute()
                .getOutput()
                .getLines();
        if (lines.size() <= 1) {
            return -1;
        }
        return Integer.parseInt(lines.get(1).split(",")[1].replaceAll("^\"|\"$", ""));
    }
}
