/*
 * Wraps one file path and replaces that file's whole contents with a string through commons-io,
 * using the platform default encoding.
 */
package org.mule.tooling.runtime.tooling;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

public class ToolingApplicationTypeFile {

  private Path path;

  public ToolingApplicationTypeFile(Path path) {
    this.path = path;
  }

  public void saveContents(String newContents) throws IOException {
    FileUtils.writeStringToFile(path.toFile(), newContents);
  }

}
