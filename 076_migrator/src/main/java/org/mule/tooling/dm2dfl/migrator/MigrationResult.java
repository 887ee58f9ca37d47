package org.mule.tooling.dm2dfl.migrator;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dm.migrator.MigrationMessage;

/**
 * Migration result
 */
public class MigrationResult
{

    /** Generated WEAVE script */
    private Optional<String> result;

    /** Migration messages */
    private List<MigrationMessage> messages;

    /**
     * Creates a new instance
     * 
     * @param result
     *            Generated DFL script.
     * @param messages
     *            Migration messages.
     */
    public MigrationResult(String result, List<MigrationMessage> messages)
    {
        // A null script is held as absent, which is how error results carry no script.
        this.result = Optional.fromNullable(result);
        // The list is kept as given, not copied.
        this.messages = messages;
    }

    /**
     * Gets the generated DFL script
     * 
     * @return Generated DFL script
     */
    public Optional<String> getResult()
    {
        return this.result;
    }

    /**
     * Returns the list of messages from the migration.
     * 
     * @return List of migration messages.
     */
    public List<MigrationMessage> getMessages()
    {
        return this.messages;
    }

    /**
     * Creates a migration error result. In case of error, the result script is null and the list of message is a singleton with the message generated.
     * 
     * @param message
     *            Message of the error found
     * @return The result.
     */
    public static MigrationResult createErrorResult(MigrationMessage message)
    {
        // Arrays.asList gives a fixed-size list, so adding messages to an error result throws
        // UnsupportedOperationException.
        return new MigrationResult(null, Arrays.asList(message));
    }

    /**
     * Creates a successful result of migration.
     * 
     * @param weaveCode
     *            DFL code generated.
     * @param messages
     *            List of messages generated during the migration.
     * @return The result of migration.
     */
    public static MigrationResult createResult(String weaveCode, List<MigrationMessage> messages)
    {
        return new MigrationResult(weaveCode, messages);
    }

}
