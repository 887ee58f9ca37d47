// Stand-in for outside code: org.mule.runtime.core.api.util.FileUtils.
package org.mule.runtime.core.api.util;

import java.util.zip.ZipInputStream;
import java.util.zip.ZipEntry;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.io.FileInputStream;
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

  /** Expands the zip file into the folder. */
  public static void unzip(File file, File targetDirectory) throws IOException {
    try (InputStream input = new FileInputStream(file)) {
      unzip(input, targetDirectory);
    }
  }

  /** Expands the zip content read from the stream into the folder; entries that would land outside it are refused. */
  public static void unzip(InputStream input, File targetDirectory) throws IOException {
    String root = targetDirectory.getCanonicalPath() + File.separator;
    ZipInputStream zip = new ZipInputStream(input);
    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
      File target = new File(targetDirectory, entry.getName());
      if (!target.getCanonicalPath().startsWith(root)) {
        throw new IOException("Zip entry outside the target folder: " + entry.getName());
      }
      if (entry.isDirectory()) {
        target.mkdirs();
      } else {
        target.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(target)) {
          byte[] buffer = new byte[8192];
          for (int read = zip.read(buffer); read != -1; read = zip.read(buffer)) {
            output.write(buffer, 0, read);
          }
        }
      }
    }
  }
}
