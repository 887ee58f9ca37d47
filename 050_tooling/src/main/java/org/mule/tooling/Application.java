/*
 * Subclasses the Eclipse IDE application so that start may rewrite the launcher splash-location
 * system property on macOS 15 or later, then always hands off to the inherited start.
 */
package org.mule.tooling;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.util.Util;
import org.eclipse.ui.internal.ide.application.IDEApplication;

/**
 * On macOS Sequoia or later, points the Eclipse launcher splash location
 * at the inverted splash image before starting the IDE application.
 */
public class Application extends IDEApplication {

  private static final String SPLASH_INV = "splash_inv.bmp";
  private static final String SPLASH_PROP = "org.eclipse.equinox.launcher.splash.location";

  private final static int SEQUOIA_VERSION = 15;

  @Override
  public Object start(IApplicationContext appContext) throws Exception {
    if (Util.isMac() && isSequoiaOrGreater()) {
      flipSplash();
    }
    return super.start(appContext);
  }

  private boolean isSequoiaOrGreater() {
    try {
      // Takes the first two characters as the major version: "15.1" gives 15 and passes, "10.15"
      // gives 10 and fails, "9.6" fails to parse "9.", and a shorter string is out of range; both
      // exceptions count as older.
      String major = System.getProperty("os.version", "").substring(0, 2);
      if (Integer.parseInt(major) < SEQUOIA_VERSION)
        return false;
      else
        return true;
    } catch (NumberFormatException | IndexOutOfBoundsException e) {
      return false;
    }
  }

  private void flipSplash() {
    String splashLoc = System.getProperty(SPLASH_PROP);
    if (splashLoc != null) {
      // Looks for the inverted image four directories above the configured one first, then falls
      // back to the configured image's own directory; if the property is unset, nothing changes.
      Path splashPath = Paths.get(splashLoc).getParent().getParent().getParent().getParent().resolve(SPLASH_INV);
      if (!Files.exists(splashPath)) {
        splashPath = Paths.get(splashLoc).getParent().resolve(SPLASH_INV);
      }
      String splashInverted = splashPath.toString();
      System.setProperty(SPLASH_PROP, splashInverted);
    }
  }
}
