package org.mule.tooling.client.internal.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.io.IOUtils;

public class JarUtils {

    private static final String EXTRACTED_JAR_PREFIX = "extractedJar-";

    /**
     * decompress a given Jar file
     *
     * @param jarFile The given JarFile
     * @return Optional of the temporal directory where the Jar file was decompressed
     * @throws IOException If some error occurs creating and/or using the temporal {@link File}
     */
    public Optional<File> decompressJarFile(File jarFile) throws IOException {
        // Creates a new temporary directory on every call. It is not removed here, so the caller
        // owns its cleanup.
        File extractedJar = Files.createTempDirectory(EXTRACTED_JAR_PREFIX).toFile();
        Optional<File> decompressedFileOptional;
        try (JarArchiveInputStream jarArchiveInputStream = new JarArchiveInputStream(Files.newInputStream(jarFile.toPath()))) {
            JarArchiveEntry jarArchiveEntry;
            // Directory entries are skipped; their folders are created on demand from the parents
            // of file entries.
            while ((jarArchiveEntry = (jarArchiveInputStream.getNextJarEntry())) != null) {
                if (jarArchiveEntry.isDirectory()) {
                    continue;
                }
                // Canonical paths resolve ".." segments and links, so an entry such as ../x fails
                // the check below.
                File currentFile = new File(extractedJar, jarArchiveEntry.getName());
                // entries must not escape the extraction directory
                if (!currentFile.getCanonicalPath().startsWith(extractedJar.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry is outside of the target directory: " + jarArchiveEntry.getName());
                }
                File parent = currentFile.getParentFile();
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        throw new IOException("could not create directory: " + parent.getPath());
                    }
                }
                // An existing file with the same name is overwritten. The copy reads only the
                // current entry's bytes from the stream.
                try (FileOutputStream outputStream = new FileOutputStream(currentFile)) {
                    IOUtils.copy(jarArchiveInputStream, outputStream);
                }
            }
            // Reached only when every entry was written, so the result is always present; failures
            // surface as IOException instead.
            decompressedFileOptional = Optional.of(extractedJar);
        }
        return decompressedFileOptional;
    }

}
