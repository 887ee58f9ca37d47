/*
 * Runs private methods of Application by reflection against the os.version and splash-location
 * system properties, restoring both after each test.
 */
package org.mule.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationSplashTest {

  private static final String SPLASH_PROP = "org.eclipse.equinox.launcher.splash.location";
  private final String osVersion = System.getProperty("os.version");

  @AfterEach
  void restore() {
    System.setProperty("os.version", osVersion);
    System.clearProperty(SPLASH_PROP);
  }

  /**
   * Runs a private no-argument method on a new Application; anything it throws arrives wrapped in
   * InvocationTargetException.
   */
  private Object call(String method) throws Exception {
    Method m = Application.class.getDeclaredMethod(method);
    m.setAccessible(true);
    return m.invoke(new Application());
  }

  @Test
  void sequoiaIsReadFromTheFirstTwoCharactersOfTheVersion() throws Exception {
    // Expected: major 15 counts, 14 and 9 do not, and an empty version gives false, not an error.
    System.setProperty("os.version", "15.1");
    assertTrue((Boolean) call("isSequoiaOrGreater"));
    System.setProperty("os.version", "14.6");
    assertFalse((Boolean) call("isSequoiaOrGreater"));
    System.setProperty("os.version", "9.5");
    assertFalse((Boolean) call("isSequoiaOrGreater"));
    System.setProperty("os.version", "");
    assertFalse((Boolean) call("isSequoiaOrGreater"));
  }

  @Test
  void invertedSplashFourFoldersUpWinsOverTheOneBesideTheSplash(@TempDir Path root) throws Exception {
    Path splash = Files.createDirectories(root.resolve("a/b/c")).resolve("splash.bmp");
    System.setProperty(SPLASH_PROP, splash.toString());
    // With no splash_inv.bmp four folders up, the path beside the splash is expected, though that
    // file does not exist either.
    call("flipSplash");
    assertEquals(splash.getParent().resolve("splash_inv.bmp").toString(), System.getProperty(SPLASH_PROP));

    Files.createFile(root.resolve("splash_inv.bmp"));
    // Reset first, since the previous call rewrote the property; from the file, c, b, a and root
    // are the four folders up.
    System.setProperty(SPLASH_PROP, splash.toString());
    call("flipSplash");
    assertEquals(root.resolve("splash_inv.bmp").toString(), System.getProperty(SPLASH_PROP));
  }
}
