/*
 * Stamps the cached Path itself, going stale when that file changes.
 */
package org.mule.tooling.utils.value.caching;

import java.nio.file.Path;

public class PathValueCachePolicy extends AbstractFileBasedCachePolicy<Path> {

  public PathValueCachePolicy() {
    super(FileStamp::generateStamp, FileStamp::similar);
  }

}
