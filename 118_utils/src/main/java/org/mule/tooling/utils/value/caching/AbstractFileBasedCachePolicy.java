/*
 * Fixes the stamp type of the stamp-based policy to FileStamp, so subclasses only supply how a
 * value maps to a file stamp and how two stamps compare.
 */
package org.mule.tooling.utils.value.caching;

public class AbstractFileBasedCachePolicy<T> extends StampCachePolicy<T, FileStamp> {

  public AbstractFileBasedCachePolicy(final StampProvider<T, FileStamp> stampProvider,
                                      final StampValidator<FileStamp> stampValidator) {
    super(stampProvider, stampValidator);
  }

  public AbstractFileBasedCachePolicy(final ContextFreeStampProvider<T, FileStamp> stampProvider,
          final StampValidator<FileStamp> stampValidator) {
    super(stampProvider, stampValidator);
  }

}
