// Stand-in for outside code: org.mule.runtime.config.api.dsl.processor.ConfigFile, with the members its callers use.
package org.mule.runtime.config.api.dsl.processor;

import java.util.List;

/** A configuration file: its name and its top elements. */
public class ConfigFile {

  private final String filename;
  private final List<ConfigLine> configLines;

  public ConfigFile(String filename, List<ConfigLine> configLines) {
    this.filename = filename;
    this.configLines = configLines;
  }

  public String getFilename() {
    return filename;
  }

  public List<ConfigLine> getConfigLines() {
    return configLines;
  }
}
