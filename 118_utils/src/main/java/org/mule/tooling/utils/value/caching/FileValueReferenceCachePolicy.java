/*
 * Stamps the file produced by evaluating another Value in the current context, so the cache goes
 * stale when that file changes or the reference yields no file.
 */
package org.mule.tooling.utils.value.caching;

import java.io.File;

import org.mule.tooling.utils.value.Value;

public class FileValueReferenceCachePolicy<T> extends AbstractFileBasedCachePolicy<T> {

  private Value<File> reference;

  public FileValueReferenceCachePolicy(Value<File> reference) {
    super((context, value) -> FileStamp.generateStamp(reference.compute(context)
                                          .orElse(null)),
          FileStamp::similar);
    this.reference = reference;
  }

  @Override
  public String toString() {
    return super.toString() + " - " + reference.toString();
  }

}
