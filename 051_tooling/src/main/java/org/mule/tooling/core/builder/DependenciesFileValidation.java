/*
 * Decides, file by file, whether a validation pass visits a file: it does only when the
 * configurations cache gives one of the supplied configurations that same file.
 */
package org.mule.tooling.core.builder;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Incremental validation: only the files of the changed configurations and of the configurations related to
 * them.
 */
public class DependenciesFileValidation implements ValidationVisitFileStrategy {

  private final IMuleConfigurationsCache configurationsCache;
  private final Collection<MuleConfiguration> configurations;

  public DependenciesFileValidation(IMuleConfigurationsCache configurationsCache, Collection<MuleConfiguration> configurations) {
    this.configurationsCache = configurationsCache;
    this.configurations = configurations;
  }

  @Override
  public boolean shouldValidate(IFile file) {
    // Scans every configuration for each file asked about. An empty collection rejects all files.
    // The check relies on the file's own equals, so a configuration whose cached file is null
    // never matches.
    for (MuleConfiguration configuration : configurations) {
      if (file.equals(configurationsCache.getConfigurationFile(configuration))) {
        return true;
      }
    }
    return false;
  }
}
