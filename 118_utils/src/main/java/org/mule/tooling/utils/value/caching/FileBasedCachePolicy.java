/*
 * Watches one file chosen at construction: a fixed path, a path looked up afresh for each stamp,
 * or a file derived from the cached value, compared by size, modification time and path.
 */
package org.mule.tooling.utils.value.caching;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.function.Supplier;

public class FileBasedCachePolicy<T> extends AbstractFileBasedCachePolicy<T> {

  public FileBasedCachePolicy(Path path) {
    super((value) -> FileStamp.generateStamp(path), FileStamp::similar);
  }

  public FileBasedCachePolicy(Supplier<Path> pathSupplier) {
    super((value) -> FileStamp.generateStamp(pathSupplier.get()), FileStamp::similar);
  }

  public FileBasedCachePolicy(Function<T, File> fileMapper) {
    super((value) -> FileStamp.generateStamp(fileMapper.apply(value)), FileStamp::similar);
  }

}
