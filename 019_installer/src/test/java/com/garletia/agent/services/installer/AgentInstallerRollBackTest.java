/*
 * Calls the installer's rollBack directly on three temporary folders: the saved component, the
 * uploaded one, and a plug-ins folder that already holds the uploaded files.
 */
package com.garletia.agent.services.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * When installing a component fails half way, the files it put in the plug-ins folder are removed and the
 * saved ones go back in their place.
 */
class AgentInstallerRollBackTest {

  @Test
  void rollBackPutsTheSavedComponentBackInPlaceOfTheNewOne(@TempDir Path root) throws Exception {
    Path saved = Files.createDirectories(root.resolve("old"));
    Path uploaded = Files.createDirectories(root.resolve("new"));
    Path plugins = Files.createDirectories(root.resolve("plugins"));
    Files.writeString(saved.resolve("mule-agent.jar"), "old");
    Files.writeString(uploaded.resolve("mule-agent.jar"), "new");
    // extra.jar exists only in the upload, so the last assert shows rollBack removes it rather
    // than only copying the saved files over.
    Files.writeString(uploaded.resolve("extra.jar"), "new");
    Files.writeString(plugins.resolve("mule-agent.jar"), "new");
    Files.writeString(plugins.resolve("extra.jar"), "new");

    // rollBack is reached by reflection, with setAccessible lifting the access check. Its
    // arguments are the saved folder, the uploaded folder and the plug-ins path as a string.
    Method rollBack = AgentInstallerService.class.getDeclaredMethod("rollBack", File.class, File.class, String.class);
    rollBack.setAccessible(true);
    rollBack.invoke(new AgentInstallerService(), saved.toFile(), uploaded.toFile(), plugins.toString());

    assertEquals("old", Files.readString(plugins.resolve("mule-agent.jar")));
    assertFalse(Files.exists(plugins.resolve("extra.jar")));
  }
}
