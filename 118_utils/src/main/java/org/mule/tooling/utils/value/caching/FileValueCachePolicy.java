package org.mule.tooling.utils.value.caching;

import java.io.File;

/**
 * A Cache Policy {@link Value} that watches changes to a file.
 */
public class FileValueCachePolicy extends AbstractFileBasedCachePolicy<File> {

  public FileValueCachePolicy() {
    // The cached File itself is stamped, so a null File gives no stamp.
    super(FileStamp::generateStamp, FileStamp::similar);
  }

}
