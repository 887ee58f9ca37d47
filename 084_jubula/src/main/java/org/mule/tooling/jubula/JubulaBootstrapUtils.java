/*
 * Builds absolute paths to the jubula-bootstrap installation and its plugin folders under a build
 * directory. The class holds only static members.
 */
package org.mule.tooling.jubula;

import java.io.File;
import java.text.MessageFormat;

public abstract class JubulaBootstrapUtils {

    public final static String RCPWORKSPACE_DIRECTORY_NAME = "rcpworkspace";
    public final static String RESULTS_DIRECTORY_NAME = "results";
    public final static String SUREFIRE_RESULTS_DIRECTORY_NAME = "surefire-reports";
    public final static String JUBULA_BOOTSTRAP_DEFAULT_VERSION = "1.3";

    /**
     * In each pattern, {0} is the platform separator and {1} is the build directory's absolute
     * path. For example, /p/target on Unix gives /p/target/jubula-bootstrap/server/plugins.
     */
    public static String pathToServerPluginsDirectory(File buildDirectory) {
        return MessageFormat.format("{1}{0}jubula-bootstrap{0}server{0}plugins",
                File.separator, buildDirectory.getAbsolutePath());
    }

    public static String pathToJubulaPluginsDirectory(File buildDirectory) {
        return MessageFormat.format("{1}{0}jubula-bootstrap{0}jubula{0}plugins",
                File.separator, buildDirectory.getAbsolutePath());
    }

    /**
     * These bundled plugins sit directly under jubula-bootstrap, beside the jubula and server
     * subtrees rather than inside either of them.
     */
    public static String pathToBundledPluginsDirectory(File buildDirectory) {
        return MessageFormat.format("{1}{0}jubula-bootstrap{0}plugins",
                File.separator, buildDirectory.getAbsolutePath());
    }

    public static String pathToJubulaInstallationDirectory(File buildDirectory) {
        return MessageFormat.format("{1}{0}jubula-bootstrap",
                File.separator, buildDirectory.getAbsolutePath());
    }
}
