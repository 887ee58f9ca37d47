package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.tooling.runtime.process.controller.command.StatusMuleCommand;

/**
 * Controller for Unix-like systems: runs {@code bin/mule} and reads the wrapper PID from {@code mule status}.
 */
public class UnixMuleProcessController extends AbstractMuleProcessController {

    private static final String MULE_BINARY = "mule";
    /**
     * "Mule is running: PID:54321" or "Mule Enterprise Edition (standalone) is running (12345)."; group 3 holds the PID.
     */
    private static final Pattern STATUS_PATTERN =
            Pattern.compile("Mule(\\sEnterprise Edition \\(standalone\\))? is running(\\s|:\\sPID:)?\\(?([0-9]+)\\)?.*");
    private static final Pattern STATUS_FALLBACK_PATTERN = Pattern.compile("Mule Enterprise Edition is running \\(([0-9]+)\\)\\.");

    public UnixMuleProcessController(File muleHome, long timeout) {
        super(muleHome, timeout, MULE_BINARY);
    }

    @Override
    protected int getPID() throws Exception {
        StatusMuleCommand statusCommand = new StatusMuleCommand(getMuleServiceWrapper());
        statusCommand.execute();
        String output = statusCommand.getProcessOutput().getString();
        Matcher matcher = STATUS_PATTERN.matcher(output);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(3));
        }
        Matcher fallbackMatcher = STATUS_FALLBACK_PATTERN.matcher(output);
        if (fallbackMatcher.find()) {
            return Integer.parseInt(fallbackMatcher.group(1));
        }
        return -1;
    }
}
