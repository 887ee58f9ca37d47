/*
 * Holds the pom default values as public static strings, which the static block fills from the
 * pom-defaults message bundle through Eclipse NLS.
 */
package org.mule.tooling.core.m2;

import org.eclipse.osgi.util.NLS;

public class PomDefaults extends NLS
{

    private static final String BUNDLE_NAME = "org.mule.tooling.core.m2.pom-defaults"; //$NON-NLS-1$

    public static String Pom_defaults_muleToolsVersion;

    public static String Pom_defaults_transports;

    public static String Pom_defaults_modules;

    public static String Pom_defaults_muleMavenPluginVersion;

    /**
     * Runs once when the class loads and sets each public static field to the bundle value whose
     * key equals the field name.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PomDefaults.class);
    }

    private PomDefaults()
    {
    }
}
