package org.mule.tooling.core.m2.internal.repo;

import java.io.File;

/**
 * BaseMavenRepositorySource logs install failures and never throws them.
 */
public interface MavenRepositorySource {


  /**
   * Install the files in this source into the given repository.
   */
  void installInto(File destRepository);

}
