package org.mule.tooling.client.test.utils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.function.Supplier;

import org.mule.maven.client.test.MavenTestUtils;

/**
 * Versions read from the pom of the project that holds this test framework.
 */
public final class MavenUtils {

  private static final String TOOLING_TEST_MULE_VERSION = "tooling.test.mule.version";

  private MavenUtils() {}

  /**
   * Where the pom of a class's project is read: the jar the class was loaded from, or, from a classes folder such as
   * /a/b/target/classes, the parent project folder /a.
   */
  public static Supplier<File> pomFromParentOrJar(Class<?> clazz) {
    return () -> {
      try {
        File location = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
        return location.isDirectory() ? location.getParentFile().getParentFile().getParentFile() : location;
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
    };
  }

  public static String getToolingVersion() {
    return MavenTestUtils.getMavenProjectVersion(pomFromParentOrJar(MavenUtils.class));
  }

  /**
   * The runtime version set by the pom property tooling.test.mule.version, or else the tooling version.
   */
  public static String getMuleVersion() {
    String muleVersion = MavenTestUtils.getMavenProperty(TOOLING_TEST_MULE_VERSION, pomFromParentOrJar(MavenUtils.class));
    return muleVersion != null ? muleVersion : getToolingVersion();
  }
}
