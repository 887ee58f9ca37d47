/*
 * Computes a metadata model's structure hash with StructureManager.calculateHash on the first
 * request, then returns the cached value on every later call.
 */
package org.mule.tooling.dfl.ui.metadata;

import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;

public class LazyHashCode {

  private final MetaDataModel metadataModel;
  private boolean initialized = false;
  private int hashCode;

  public LazyHashCode(MetaDataModel metadataModel) {
    this.metadataModel = metadataModel;
  }

  public int getHashCode() {
    if (!initialized) {
      this.hashCode = StructureManager.calculateHash(metadataModel);
      this.initialized = true;
    }
    return this.hashCode;
  }
}
