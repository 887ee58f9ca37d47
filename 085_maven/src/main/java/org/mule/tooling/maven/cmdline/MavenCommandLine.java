/*
 * Parses a Maven command line once, inside fromString, into arguments, goals, profiles and -D
 * properties, which the getters then return. The flag checks instead run a regex over the full
 * command on every call. A leading mvn word is dropped only for the raw argument string and its
 * split list; goals, profiles and properties are matched against the full command.
 */
package org.mule.tooling.maven.cmdline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.tooling.utils.lang.StringUtilities;

public class MavenCommandLine
{

    private static final String VALUE_IN_QUOTES = "\".+?\"";
    private static final String COMMA_WITH_WS = "\\s*,\\s*";

    private static final String PROFILE_NAME = "[^,\\s]+";
    /**
     * Captures the comma-separated list after -P, allowing spaces after -P and around commas; for
     * example, -P dev, ci captures "dev, ci".
     */
    private static final String PROFILE_REGEX = "-P\\s*((?:" + PROFILE_NAME + ")(?:" + COMMA_WITH_WS + "(?:" + PROFILE_NAME + "+))*)";
    private static final String PROPERTY_NAME = "[^=\\s]+";
    private static final String PROPERTY_VALUE = "\\S+";
    /**
     * A whole property wrapped in quotes, such as "-Dkey=some value"; group 1 is the name and
     * group 2 the value with its leading equals sign.
     */
    private static final String PROPERTY_QUOTED_REGEX = "\"-D\\s*(" + PROPERTY_NAME + ")(=.+?)?\"";
    /**
     * Either the quoted form (groups 1 and 2), or a bare -D with the name in group 3 and an
     * optional value in group 4, which is either a quoted string or a non-space run.
     */
    private static final String PROPERTY_REGEX = PROPERTY_QUOTED_REGEX + "|-D\\s*(" + PROPERTY_NAME + ")(=" + VALUE_IN_QUOTES + "|=" + PROPERTY_VALUE + ")?";
    /**
     * A whitespace, then a token of two or more non-space characters whose first character is not
     * a dash; a first token with no whitespace before it is never matched.
     */
    private static final String GOALS_REGEX = "\\s([^\\s]{1}(?<!-)[^\\s]+)";


    private String command;
    private String rawCommandArguments;
    private List<String> arguments;
    private List<String> goals;
    private List<String> profiles;
    private List<MavenProperty> properties;

    private MavenCommandLine()
    {

    }

    private MavenCommandLine(String command)
    {
        this.command = command;
    }

    /**
     * The only way to get an instance; all parsing happens here, so the getters return precomputed
     * lists.
     */
    public static MavenCommandLine fromString(String commandline)
    {
        final MavenCommandLine mavenCommandLine = new MavenCommandLine(commandline);
        mavenCommandLine.initialize();
        return mavenCommandLine;
    }

    public List<String> getArgumentsList()
    {
        return arguments;
    }

    public String getRawCommandArguments()
    {
        return this.rawCommandArguments;
    }

    /**
     * True when the arguments start with -v or --v, or contain either after a space, so -v,
     * --version and any option beginning with those letters all count.
     */
    public boolean isMavenVersionCommand()
    {
        if (rawCommandArguments.startsWith("-v") || rawCommandArguments.startsWith("--v") || rawCommandArguments.contains(" -v") || rawCommandArguments.contains(" --v"))
        {
            return true;
        }
        return false;
    }

    public List<MavenProperty> getProperties()
    {
        return properties;
    }

    public Properties getLiteralProperties()
    {
        final Properties literalProperties = new Properties();
        getProperties().forEach(p -> {
            // A property given without a value, such as -DskipTests, is stored as the string true.
            literalProperties.setProperty(p.getKey(), p.getValue() != null ? p.getValue() : Boolean.TRUE.toString());
        });
        return literalProperties;
    }

    public List<String> getProfiles()
    {
        return profiles;
    }

    public List<String> getGoals()
    {
        return goals;
    }

    /**
     * Returns the provided command.
     */
    public String getCommand()
    {
        return command;
    }

    public boolean isDebug()
    {
        return matchesFlag("-X");
    }

    public boolean isOffline()
    {
        if (matchesFlag("-o") || matchesFlag("--offline"))
        {
            return true;
        }

        return false;
    }

    public Boolean isQuiet()
    {
        if (matchesFlag("-q") || matchesFlag("--quiet"))
        {
            return true;
        }

        return false;
    }

    public boolean isStrictChecksum()
    {
        if (matchesFlag("-C") || matchesFlag("--strict-checksums"))
        {
            return true;
        }

        return false;
    }

    public boolean isLaxChecksum()
    {
        if (matchesFlag("-c") || matchesFlag("--lax-checksums"))
        {
            return true;
        }

        return false;
    }

    public boolean isLogErrors()
    {
        if ((matchesFlag("-e")) || matchesFlag("--errors"))
        {
            return true;
        }

        return false;
    }

    public boolean isUpdateSnapshots()
    {
        if (matchesFlag("-U") || matchesFlag("--update-snapshots"))
        {
            return true;
        }

        return false;
    }

    public boolean isNoSnapshotUpdates()
    {
        if (matchesFlag("-nsu") || matchesFlag("--no-snapshot-updates"))
        {
            return true;
        }

        return false;
    }

    private boolean matchesFlag(String flag)
    {
        // The flag is spliced into a regex and must be followed by whitespace or the end of the
        // command: mvn install -X matches the second alternative, while -Xs would not.
        return command.matches(".*" + flag + "\\s.*|.*" + flag + "$");
    }

    @Override
    public String toString()
    {
        return "MavenCommandLine [command=" + command + "]";
    }

    private void initialize()
    {
        // Removes a leading mvn and the whitespace after it; a command without that prefix is kept
        // whole.
        rawCommandArguments = command.replaceAll("^mvn\\s+", "");
        arguments = StringUtilities.splitStringRespectingQuotes(rawCommandArguments, " ");
        goals = loadGoals();
        properties = loadProperties();
        profiles = loadProfiles();
    }

    private List<String> loadGoals()
    {
        String auxiliaryCommand = command;
        // Each quoted string, together with any whitespace before it, becomes x, so spaces inside
        // quotes cannot split off goal-like tokens.
        auxiliaryCommand = auxiliaryCommand.replaceAll("\\s*\"[^\"]+\"", "x");
        auxiliaryCommand = auxiliaryCommand.replaceAll(PROFILE_REGEX, "");
        // Drops each space-led option token together with the non-space run that follows it.
        auxiliaryCommand = auxiliaryCommand.replaceAll("\\s-\\w+\\s*[^\\s]+", "");

        // Example: in mvn clean install -Pdev, -Pdev is removed above, leaving clean and install
        // as goals.
        final List<String> goals = new ArrayList<String>();
        Pattern pattern = Pattern.compile(GOALS_REGEX);
        Matcher matcher = pattern.matcher(auxiliaryCommand);
        while (matcher.find())
        {
            final String goal = matcher.group(1);
            goals.add(goal);
        }
        return goals;
    }

    private List<String> loadProfiles()
    {
        final List<String> profiles = new ArrayList<>();

        Pattern pattern = Pattern.compile(PROFILE_REGEX);
        Matcher matcher = pattern.matcher(command);
        while (matcher.find())
        {
            final String group = matcher.group(1);
            // Example: -P dev, ci yields dev and ci; several -P options add to the same list, in
            // order.
            profiles.addAll(Arrays.asList(group.split(COMMA_WITH_WS)));
        }
        return profiles;
    }

    private List<MavenProperty> loadProperties()
    {
        final ArrayList<MavenProperty> properties = new ArrayList<>();
        Pattern pattern = Pattern.compile(PROPERTY_REGEX);
        Matcher matcher = pattern.matcher(command);

        while (matcher.find())
        {
            // The quoted alternative fills groups 1 and 2 and the bare one fills groups 3 and 4,
            // so exactly one name group is set.
            final String propertyName = matcher.group(1) != null ? matcher.group(1) : matcher.group(3);
            // substring(1) drops the equals sign: -Dfoo=bar gives bar, -Dx="a b" keeps the quotes,
            // and -DskipTests gives null.
            final String propertyValue = matcher.group(2) != null ? matcher.group(2).substring(1) : matcher.group(4) != null ? matcher.group(4).substring(1) : null;
            properties.add(new MavenProperty(propertyName, propertyValue));
        }
        return properties;
    }
}
