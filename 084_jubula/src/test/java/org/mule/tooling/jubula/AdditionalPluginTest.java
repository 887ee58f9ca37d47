/*
 * Checks the default and allowed targets of an additional plug-in, and the folders that
 * JubulaBootstrapUtils builds beneath a build directory.
 */
package org.mule.tooling.jubula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

class AdditionalPluginTest {

    @Test
    void pluginTargetsAutByDefaultAndLandsUnderTheBootstrapFolder() {
        AdditionalPlugin plugin = new AdditionalPlugin();
        plugin.setArtifactId("some-plugin");
        // A new plug-in targets aut until it is set otherwise.
        assertEquals("aut", plugin.getTarget());
        plugin.setTarget("server");
        assertEquals("server", plugin.getTarget());

        // The folder does not have to exist, because the paths come from its absolute path alone.
        File build = new File("target-x");
        String root = build.getAbsolutePath() + File.separator + "jubula-bootstrap";
        assertEquals(root, JubulaBootstrapUtils.pathToJubulaInstallationDirectory(build));
        // Server plug-ins go to server/plugins and bundled ones to plugins, both under
        // jubula-bootstrap.
        assertEquals(root + File.separator + "server" + File.separator + "plugins",
                JubulaBootstrapUtils.pathToServerPluginsDirectory(build));
        assertEquals(root + File.separator + "plugins", JubulaBootstrapUtils.pathToBundledPluginsDirectory(build));
    }

    @Test
    void targetOutsideTheThreeLowercaseNamesIsRefused() {
        AdditionalPlugin plugin = new AdditionalPlugin();
        // The check is case sensitive, and null is refused instead of falling back to aut.
        assertThrows(RuntimeException.class, () -> plugin.setTarget("AUT"));
        assertThrows(RuntimeException.class, () -> plugin.setTarget("client"));
        assertThrows(RuntimeException.class, () -> plugin.setTarget(null));
    }
}
