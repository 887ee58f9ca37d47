package org.mule.tooling.maven.ui.actions;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.DefaultMavenRunnerConfiguration;
import org.mule.tooling.maven.runner.MavenRunnerBuilder;
import org.mule.tooling.maven.runner.MavenRunnerCallback;
import org.mule.tooling.maven.ui.MavenUIPlugin;

/**
 * Checks a Maven installation (the embedded one or the one at a home folder) by running "mvn -version" with it, and
 * keeps what it printed.
 */
public class MavenInstallationTester {

  private static final String VERSION_COMMAND = "mvn -version";

  private final boolean embedded;
  private final String mavenHome;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  public MavenInstallationTester(boolean embedded, String mavenHome) {
    this.embedded = embedded;
    this.mavenHome = mavenHome;
  }

  /**
   * Runs the check; the callback gets Maven's exit code (0 when the installation works).
   */
  public void test(MavenRunnerCallback callback) {
    String mavenOpts = MavenUIPlugin.getDefault().getPreferences().getMavenOpts();
    try {
      MavenRunnerBuilder.with(new DefaultMavenRunnerConfiguration(!embedded, mavenHome, mavenOpts))
          .setJavaHome(VMUtils.getDefaultJvmHome(null)).build()
          .runBare(MavenCommandLine.fromString(VERSION_COMMAND), callback, output);
    } catch (RuntimeException e) {
      output.writeBytes(String.valueOf(e.getMessage()).getBytes(Charset.defaultCharset()));
      callback.finished(-1);
    }
  }

  public String getOutput() {
    return output.toString(Charset.defaultCharset());
  }
}
