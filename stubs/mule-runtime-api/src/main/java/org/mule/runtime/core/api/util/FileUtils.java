// Stand-in for outside code: org.mule.runtime.core.api.util.FileUtils.
package org.mule.runtime.core.api.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {

  private FileUtils() {}

  public static void copyStreamToFile(InputStream input, File destination) throws IOException {
    if (destination.getParentFile() != null) {
      destination.getParentFile().mkdirs();
    }
    try (InputStream in = input) {
      Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  public static void cleanDirectory(File directory) throws IOException {
    File[] files = directory.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        cleanDirectory(file);
      }
      Files.delete(file.toPath());
    }
  }
}
