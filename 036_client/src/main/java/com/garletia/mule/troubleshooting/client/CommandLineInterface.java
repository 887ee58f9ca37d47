/*
 * Turns command-line words into one troubleshooting action run over a JMX connection, either a
 * single named operation or a full dump. The constructor first strips the "--extended" flag and
 * the "--output <path>" pair, then takes the next word as the command. Any words left over are
 * parsed as that operation's arguments. run always fetches the operation definitions from the
 * remote side first, because they are needed to check operation names and to build the Commons CLI
 * options. The default dump command runs all operations, a thread dump and, in extended mode, a
 * heap dump, then writes the results into one directory under a shared timestamp.
 */
package com.garletia.mule.troubleshooting.client;

import com.garletia.mule.troubleshooting.client.connection.JMXConnection;
import com.garletia.mule.troubleshooting.client.connection.JMXConnectionException;
import com.garletia.mule.troubleshooting.client.connection.MuleJMXBroadcastConnectionFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.module.troubleshooting.api.ArgumentDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationDefinition;

public class CommandLineInterface implements AutoCloseable {

    private static final Logger LOGGER = LogManager.getLogger(CommandLineInterface.class);
    private static final String RETRIEVE_AVAILABLE_OPERATIONS = "retrieveAvailableOperations";
    private static final String EXECUTE_OPERATION = "executeOperation";
    private static final String EXECUTE_ALL_OPERATIONS = "executeAllOperations";
    private static final String THREAD_DUMP_OPERATION = "invokeThreadDump";
    private static final String HEAP_DUMP_OPERATION = "invokeHeapDump";
    private static final String DIAF_COMMAND = "diaf";
    private static final String LOGS_DIR_NAME = "logs";
    private static final String MULE_DUMP_FILE_NAME = "mule_dump_";
    private static final String THREAD_DUMP_FILE_NAME = "thread_dump_";
    private static final String CUSTOM_OUTPUT_PATH_PARAMETER_NAME = "--output";
    private static final String EXTENDED_MODE_PARAMETER_NAME = "--extended";
    private static final String HEAP_DUMP_PREFIX = "heap_dump_";

    private final JMXConnection connection;
    private final CommandLineParser parser = new DefaultParser();
    private final HelpFormatter formatter = new HelpFormatter();
    private final String commandName;
    private final Path scriptDir;
    private final List<String> cliArguments;
    private final String customOutputPath;
    private final boolean extendedMode;

    /**
     * Opens the connection through the broadcast factory built from scriptDir; this instance owns
     * that connection and releases it in close.
     */
    public CommandLineInterface(Path scriptDir, String[] args)
            throws JMXConnectionException {
        this(new MuleJMXBroadcastConnectionFactory(scriptDir).connect(), scriptDir,
             args);
    }

    /**
     * Takes a connection that is already open; args is copied into a mutable LinkedList, so the
     * removals below never change the caller's array.
     */
    CommandLineInterface(JMXConnection connection, Path scriptDir, String[] args) {
        this.connection = connection;
        this.scriptDir = scriptDir;
        this.cliArguments = new LinkedList<>(Arrays.asList(args));
        // List.remove(Object) drops only the first match and reports whether one was found, so the
        // flag may appear anywhere; a second "--extended" would stay in the list.
        this.extendedMode = this.cliArguments.remove(EXTENDED_MODE_PARAMETER_NAME);
        String outputPath = null;
        int outputIndex = this.cliArguments.indexOf(CUSTOM_OUTPUT_PATH_PARAMETER_NAME);
        // "--output" counts only when a value follows it; a trailing "--output" stays in the list
        // like any other word. Example: ["--output", "/tmp/x", "diaf"] gives outputPath "/tmp/x"
        // and command "diaf".
        if ((outputIndex != -1) && (outputIndex + 1 < this.cliArguments.size())) {
            // Removing at the same index twice takes the flag first, then the value that has
            // shifted into its place.
            this.cliArguments.remove(outputIndex);
            outputPath = this.cliArguments.remove(outputIndex);
        }
        this.customOutputPath = outputPath;
        // With no words left the default dump command is used; any words after the command stay in
        // cliArguments for option parsing.
        this.commandName = this.cliArguments.isEmpty() ? DIAF_COMMAND : this.cliArguments.remove(0);
    }

    public void run() throws ParseException, JmxOperationException, IOException {
        final List<TroubleshootingOperationDefinition> troubleshootingOperationDefinitions = getOperationDefinitions();
        if (DIAF_COMMAND.equals(commandName)) {
            LOGGER.info("Generating Mule Dump...");
            final String diaf = invokeAllOperations(troubleshootingOperationDefinitions).toString();
            LOGGER.info("Diagnostic file successfully generated");
            // The thread dump is called as a direct no-argument MBean method rather than through
            // executeOperation.
            final String threadDump = invokeOperation(THREAD_DUMP_OPERATION).toString();
            LOGGER.info("Thread dump successfully generated");
            Path heapDumpPath = null;
            if (this.extendedMode) {
                String heapDumpPathStr = invokeOperation(HEAP_DUMP_OPERATION).toString();
                // Strip the surrounding quotes from the retrieved path.
                heapDumpPathStr = heapDumpPathStr.substring(1, heapDumpPathStr.length()-1);
                heapDumpPath = Paths.get(heapDumpPathStr);
                LOGGER.info("Heap dump successfully generated at: {}", heapDumpPath);
            }
            createMuleDump(diaf, threadDump, heapDumpPath);
        } else {
            // Any other command is looked up by exact name in the definitions, so an unknown name
            // ends in JmxOperationException before anything is invoked.
            final String result =
                    invokeOperation(commandName, troubleshootingOperationDefinitions).toString();
            LOGGER.info("Operation '{}' successfully executed:\n{}",
                        commandName,
                        result);
        }
    }

    /**
     * The reply is cast unchecked to one definition list per instance; only the first list is
     * used, and a null or empty reply ends in "No Mule instances found".
     */
    private List<TroubleshootingOperationDefinition> getOperationDefinitions()
            throws JmxOperationException, IOException {
        @SuppressWarnings("unchecked")
        final List<List<TroubleshootingOperationDefinition>> operationDefinitions =
                (List<List<TroubleshootingOperationDefinition>>) invokeOperation(RETRIEVE_AVAILABLE_OPERATIONS);
        if ((operationDefinitions != null) && !operationDefinitions.isEmpty()) {
            if (operationDefinitions.size() > 1) {
                LOGGER.warn("Multiple Mule instances found, troubleshooting operations " +
                                    "will be run only for the first one");
            }
            List<TroubleshootingOperationDefinition> result = operationDefinitions.get(0);
            // The reversal happens in place on the list from the reply, and getArgumentValues
            // builds options and parses in this reversed order.
            Collections.reverse(result);
            return result;
        }
        throw new JmxOperationException("No Mule instances found");
    }

    /**
     * Runs one operation through the executeOperation MBean method; the signature strings must
     * match the remote parameter types, String and Map.
     */
    private Object invokeOperation(String operationName,
                                   List<TroubleshootingOperationDefinition> troubleshootingOperationDefinitions)
            throws JmxOperationException, IOException, ParseException {
        // Get the arguments values
        Map<String, String> argumentValues =
                getArgumentValues(operationName, troubleshootingOperationDefinitions);
        // Invoke the ExecuteOperation method
        return connection.invoke(EXECUTE_OPERATION, new Object[]{operationName, argumentValues}, new String[]{String.class.getName(), Map.class.getName()});
    }

    /**
     * Null params and signature make this a call to a no-argument MBean method.
     */
    private Object invokeOperation(String operationName)
            throws JmxOperationException, IOException {
        return connection.invoke(operationName, null, null);
    }

    /**
     * Every operation's arguments are merged into one map and sent together in a single
     * executeAllOperations call.
     */
    private Object invokeAllOperations(List<TroubleshootingOperationDefinition> troubleshootingOperationDefinitions)
            throws JmxOperationException, IOException, ParseException {
        // Get the arguments values
        Map<String, String> argumentValues =
                getArgumentValues(troubleshootingOperationDefinitions);
        // Invoke the ExecuteAllOperations method
        return connection.invoke(EXECUTE_ALL_OPERATIONS, new Object[]{argumentValues}, new String[]{Map.class.getName()});
    }

    private TroubleshootingOperationDefinition getOperation(String operationName,
                                                            List<TroubleshootingOperationDefinition> troubleshootingOperationDefinitions)
            throws JmxOperationException {
        // Matching is exact and case-sensitive; the first definition with that name wins.
        return troubleshootingOperationDefinitions.stream()
                                                  .filter(operation -> operation.getName()
                                                                                .equals(operationName))
                                                  .findFirst()
                                                  .orElseThrow(() -> new JmxOperationException("Operation " + operationName
                                                          + " not found in any Mule instance"));
    }

    private Map<String, String> getArgumentValues(String operationName,
                                                  List<TroubleshootingOperationDefinition> troubleshootingOperationDefinitions)
            throws JmxOperationException, ParseException {
        // Find the operation
        return getArgumentValues(Collections.singletonList(getOperation(operationName,
                                                                        troubleshootingOperationDefinitions)));
    }

    /**
     * Options accumulate across operations and the words are parsed again after each operation is
     * added, so each later parse also checks the earlier operations' required options. The short
     * option is the first character of the argument name, so "timeout" becomes "-t".
     */
    private Map<String, String> getArgumentValues(List<TroubleshootingOperationDefinition> troubleshootingOperationDefinitions)
            throws ParseException {
        Map<String, String> argumentValues = new HashMap<>();
        // get the argument names and if they are mandatory
        List<String> definitionArgumentNames = new ArrayList<>();

        final Options options = new Options();
        for (TroubleshootingOperationDefinition operation : troubleshootingOperationDefinitions) {
            for (ArgumentDefinition argumentDefinition : operation.getArgumentDefinitions()) {
                String argumentName = argumentDefinition.getName();
                definitionArgumentNames.add(argumentName);
                final Option option = new Option(String.valueOf(argumentName.charAt(0)),
                                                 argumentName,
                                                 true,
                                                 argumentDefinition.getDescription());
                option.setRequired(argumentDefinition.isRequired());
                options.addOption(option);
            }
            try {
                // With stopAtNonOption set to true, an unrecognised word and everything after it
                // are kept as plain arguments instead of raising an error, but a missing required
                // option still throws.
                CommandLine cmd = parser.parse(options, this.cliArguments.toArray(new String[0]), true);
                for (String argumentName : definitionArgumentNames) {
                    // The value is null when the option is absent; with no type set on the option,
                    // it comes back as the raw string.
                    String argumentValue = (String) cmd.getParsedOptionValue(argumentName);
                    argumentValues.put(argumentName, argumentValue);

                }
            } catch (ParseException e) {
                // Help lists every option collected so far under the name of the failing
                // operation, and the exception is then rethrown to the caller.
                formatter.printHelp(operation.getName(),
                                    options);
                throw e;
            }
        }
        return argumentValues;
    }

    private void createMuleDump(final String diaf,
                                final String threadDump,
                                final Path heapDumpPath) throws IOException {
        // One timestamp names all files, so a set stays matched, e.g. mule_dump_12345.diaf,
        // thread_dump_12345.txt and heap_dump_12345.hprof.
        long timestampMillis = System.currentTimeMillis();

        String diafFileName = MULE_DUMP_FILE_NAME + timestampMillis + ".diaf";
        String threadDumpFileName = THREAD_DUMP_FILE_NAME + timestampMillis + ".txt";
        String heapDumpFileName = (heapDumpPath != null ? HEAP_DUMP_PREFIX + timestampMillis + ".hprof" : null);

        final Path directoryPath;
        if (this.customOutputPath != null) {
            // A relative custom path is resolved against the process working directory.
            directoryPath = Paths.get(this.customOutputPath).toAbsolutePath();
        } else {
            // By default the files go into a logs directory beside scriptDir, so scriptDir must
            // have a parent.
            directoryPath = scriptDir.getParent().resolve(LOGS_DIR_NAME);
        }
        if (!Files.exists(directoryPath)) {
            try {
                // createDirectories also creates any missing parent directories.
                Files.createDirectories(directoryPath);
            } catch (IOException e) {
                throw new IOException("Could not create output directory: " +
                                              directoryPath.toAbsolutePath(), e);
            }
        }

        final Path diafFilePath = directoryPath.resolve(diafFileName);
        // getBytes uses the platform default charset, and Files.write with no options creates the
        // file or truncates an existing one.
        Files.write(diafFilePath, diaf.getBytes());
        LOGGER.info("DIAF file written: {}", diafFilePath.toAbsolutePath());

        final Path threadDumpFilePath = directoryPath.resolve(threadDumpFileName);
        Files.write(threadDumpFilePath, threadDump.getBytes());
        LOGGER.info("Thread dump file written: {}", threadDumpFilePath.toAbsolutePath());

        if (heapDumpPath != null) {
            // If heap dump was generated, copy it to the same directory of the previous files.
            final Path heapDumpFilePath = directoryPath.resolve(heapDumpFileName);
            // Without copy options the copy fails if the target already exists; the source is
            // deleted only after the copy has succeeded.
            Files.copy(heapDumpPath, heapDumpFilePath);
            // Delete the original heap dump
            Files.delete(heapDumpPath);
            LOGGER.info("Heap dump file written: {}", heapDumpFilePath.toAbsolutePath());
        }

        LOGGER.info("Mule dump files written to directory: {}", directoryPath.toAbsolutePath());
    }

    @Override
    public void close() throws Exception {
        // Releases the JMX connection opened or passed in at construction.
        connection.close();
    }


}
