/*
 * A domain that is always external and is backed by an artifact file.
 */
package org.mule.tooling.core.model;

import java.io.File;

public interface IExternalDomain extends IMuleDomain {
  @Override
  default boolean isExternal() {
    return true;
  }

  File getArtifactFile();
}
