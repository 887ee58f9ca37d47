/*
 * Writes an entire input stream, first read fully into memory, to a fixed path, replacing the
 * file's contents and creating missing parent directories.
 */
package org.mule.tooling.runtime.tooling;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ToolingResourceFile {

    private final Path path;

    public ToolingResourceFile(Path path) {
        this.path = path;
    }

    public void saveContents(InputStream newContents) throws IOException {
        FileUtils.writeByteArrayToFile(path.toFile(), IOUtils.toByteArray(newContents));
    }
}
