package org.mule.tooling.core.runtime.server;

import java.io.File;

import org.mule.tooling.core.io.IMuleResources;

/**
 * The domain that a runtime gives the applications which name none: its name and its folder in the
 * runtime's launch area. It is provided when that folder holds a domain configuration, whose
 * shared resources (an HTTP listener configuration, for example) the applications may then use.
 */
public class DefaultDomainDefinition {

  private final String name;
  private final File folder;

  public DefaultDomainDefinition(String name, File folder) {
    this.name = name;
    this.folder = folder;
  }

  public String getName() {
    return name;
  }

  public String getAbsolutePath() {
    return folder.getAbsolutePath();
  }

  public boolean isProvided() {
    return new File(folder, IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME).isFile();
  }
}
