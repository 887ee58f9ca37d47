/*
 * Builds a Maven command string, optionally appends an exchange repository URL property to it, and
 * parses the result.
 */
package org.mule.tooling.maven.cmdline;

public class MavenCommandLineBuilder
{

    private String url;
    private String command;

    public MavenCommandLineBuilder withExchangeMavenUrl(String url)
    {
        // The leading space separates the option from the command; a later call replaces the
        // earlier URL.
        this.url = " -Dexchange.maven.repository.url=" + url;
        return this;
    }

    public MavenCommandLineBuilder withCommand(String command)
    {
        this.command = command;
        return this;
    }

    public MavenCommandLine build()
    {
        // withCommand must be called first, since StringBuilder throws NullPointerException on
        // null.
        final StringBuilder mavenCommand = new StringBuilder(command);
        if (url != null)
        {
            mavenCommand.append(url);
        }
        return MavenCommandLine.fromString(mavenCommand.toString());
    }
}
