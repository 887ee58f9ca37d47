/*
 * Checks FileUtils.INSTANCE on a temporary folder: which includes of a RAML file it resolves and
 * under which keys, that an unreadable file yields an empty map, and which headers count as a root
 * RAML file.
 */
package org.mule.tooling.apikit.deps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    Path dir;

    @Test
    void includedFilesAreKeyedByTheirPathUnderTheRamlFolder() throws Exception {
        Path api = Files.createDirectories(dir.resolve("api"));
        Files.createDirectories(api.resolve("types"));
        Files.writeString(api.resolve("types/order.raml"), "#%RAML 1.0 DataType\ntype: object\n");
        Files.writeString(dir.resolve("outside.raml"), "#%RAML 1.0 DataType\n");
        // Three includes: one under the RAML's folder, one reaching its parent through ../, and
        // one to a file that does not exist.
        File raml = Files.writeString(api.resolve("api.raml"),
                "#%RAML 1.0\ntitle: orders\ntypes:\n  Order: !include types/order.raml\n"
                        + "  Other: !include ../outside.raml\n  Gone: !include types/missing.raml\n").toFile();

        Map<String, File> included = FileUtils.INSTANCE.retrieveIncludedFiles(raml);

        // The key is the path relative to the api folder with a leading separator, built with
        // File.separator so the test holds on every platform. A size of 1 shows that the outside
        // and missing includes are both dropped.
        String key = File.separator + "types" + File.separator + "order.raml";
        assertEquals(1, included.size(), included.toString());
        assertEquals(api.resolve("types/order.raml").toFile().getAbsoluteFile(), included.get(key).getAbsoluteFile());
    }

    @Test
    void unreadableRamlGivesNoIncludesAndOnlyBareHeadersAreRoots() {
        assertTrue(FileUtils.INSTANCE.retrieveIncludedFiles(dir.resolve("absent.raml").toFile()).isEmpty());
        assertTrue(FileUtils.INSTANCE.isRootRAMLFile("#%RAML 1.0\ntitle: x"));
        // A header that names a fragment, such as Library, is not a root.
        assertFalse(FileUtils.INSTANCE.isRootRAMLFile("#%RAML 1.0 Library\nusage: x"));
        assertEquals("raml", FileUtils.getRAMLExtensions().get(0));
    }
}
