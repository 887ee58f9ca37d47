// Stand-in for outside code: org.mule.maven.client.internal.DefaultSettingsSupplierFactory, with the members its callers use.
package org.mule.maven.client.internal;

import java.io.File;
import java.util.Optional;

/** Finds the Maven settings files that the environment provides. */
public class DefaultSettingsSupplierFactory {

  private final MavenEnvironmentVariables environmentVariables;

  public DefaultSettingsSupplierFactory(MavenEnvironmentVariables environmentVariables) {
    this.environmentVariables = environmentVariables;
  }

  /** The settings security file named by the environment, or else the one in the user's Maven folder, if it exists. */
  public Optional<File> environmentSettingsSecuritySupplier() {
    String location = environmentVariables.getSettingsSecurityFileLocation();
    File file = location != null ? new File(location)
        : new File(new File(System.getProperty("user.home"), ".m2"), "settings-security.xml");
    return file.isFile() ? Optional.of(file) : Optional.empty();
  }
}
