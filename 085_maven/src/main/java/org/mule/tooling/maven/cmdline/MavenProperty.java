package org.mule.tooling.maven.cmdline;

/**
 * A -Dkey[=value] property of a Maven command line. The value is null when the command line gives none.
 */
public class MavenProperty
{
    private final String key;
    private final String value;

    public MavenProperty(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
