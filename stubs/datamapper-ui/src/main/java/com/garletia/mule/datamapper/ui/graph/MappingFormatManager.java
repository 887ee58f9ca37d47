// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.MappingFormatManager, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** The data formats contributed on the extension point {@code com.garletia.mule.datamapper.ui.mappingFormats}. */
public class MappingFormatManager {

  private static final MappingFormatManager instance = new MappingFormatManager();

  private List<IMappingFormat> formats;

  public static MappingFormatManager getDefault() {
    return instance;
  }

  /** Null when no format has the id. */
  public synchronized IMappingFormat searchFormatById(String id) {
    if (formats == null) {
      formats = new ArrayList<>();
      for (IConfigurationElement element : Platform.getExtensionRegistry()
          .getConfigurationElementsFor("com.garletia.mule.datamapper.ui.mappingFormats")) {
        try {
          formats.add((IMappingFormat) element.createExecutableExtension("class"));
        } catch (CoreException e) {
          Platform.getLog(MappingFormatManager.class).log(e.getStatus());
        }
      }
    }
    return formats.stream().filter(format -> format.getId().equals(id)).findFirst().orElse(null);
  }
}
