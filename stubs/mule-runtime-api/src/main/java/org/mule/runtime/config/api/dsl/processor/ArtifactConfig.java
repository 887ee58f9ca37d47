// Stand-in for outside code: org.mule.runtime.config.api.dsl.processor.ArtifactConfig, with the members its callers use.
package org.mule.runtime.config.api.dsl.processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The configuration files of an artifact. */
public class ArtifactConfig {

  private final List<ConfigFile> configFiles;

  private ArtifactConfig(List<ConfigFile> configFiles) {
    this.configFiles = Collections.unmodifiableList(configFiles);
  }

  public List<ConfigFile> getConfigFiles() {
    return configFiles;
  }

  public static class Builder {

    private final List<ConfigFile> configFiles = new ArrayList<>();

    public Builder addConfigFile(ConfigFile configFile) {
      configFiles.add(configFile);
      return this;
    }

    public ArtifactConfig build() {
      return new ArtifactConfig(new ArrayList<>(configFiles));
    }
  }
}
