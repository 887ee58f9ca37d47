package com.garletia.mule.troubleshooting.client;

import com.garletia.mule.troubleshooting.client.connection.LocalPIDConnectionFactory;
import com.garletia.mule.troubleshooting.client.connection.MuleJMXBroadcastConnection;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

/**
 * Starts the troubleshooting client: {@code [--pid <pid>] [--output <dir>] [--extended] [<operation> [-x value ...]]}.
 * With --pid it attaches to that JVM; otherwise it looks for the runtime whose mule.home holds the
 * script directory, {@code <mule.home>/bin}.
 */
public final class Main {

    private static final String PID_PARAMETER_NAME = "--pid";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path scriptDir = Paths.get(System.getProperty("mule.home", "."), "bin").toAbsolutePath();
        CommandLineInterface cli;
        if (args.length >= 2 && PID_PARAMETER_NAME.equals(args[0])) {
            // The interface reads one result per runtime, as the broadcast connection gives them.
            cli = new CommandLineInterface(new MuleJMXBroadcastConnection(
                    Collections.singletonList(new LocalPIDConnectionFactory(args[1]).connect())),
                                           scriptDir, Arrays.copyOfRange(args, 2, args.length));
        } else {
            cli = new CommandLineInterface(scriptDir, args);
        }
        try (CommandLineInterface running = cli) {
            running.run();
        }
    }
}
