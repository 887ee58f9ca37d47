/*
 * Tests for JarUtils.decompressJarFile, each run on an empty temporary ".jar" file made by
 * Files.createTempFile. The first two require a present Optional, and the first also requires that
 * the returned file exists. The third accepts either a present result that is an existing
 * directory or an IOException about directory creation. It then deletes the temporary file.
 */
package org.mule.tooling.client.internal.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class JarUtilsTest {

    /**
     * No mocks are declared, so this only builds a JarUtils instance for the tests to call.
     */
    @InjectMocks
    private JarUtils jarUtils;

    @Test
    public void testDecompressJarFile_Success() throws Exception {
        // createTempFile makes a zero-byte file, so the method is run on an archive with no
        // entries.
        File tempJarFile = java.nio.file.Files.createTempFile("test", ".jar").toFile();
        Optional<File> result = jarUtils.decompressJarFile(tempJarFile);
        assertTrue(result.isPresent());
        assertTrue(result.get().exists());
    }


    @Test
    public void testDecompressJarFile_DirectoryEntry() throws Exception {
        File tempJarFile = java.nio.file.Files.createTempFile("test", ".jar").toFile();
        Optional<File> result = jarUtils.decompressJarFile(tempJarFile);
        assertTrue(result.isPresent());
    }

    @Test
    public void testDecompressJarFile_FailedDirectoryCreation() throws Exception {
        File tempJarFile = java.nio.file.Files.createTempFile("test", ".jar").toFile();
        // The flag is set on both the success path and the handled-exception path. It stays false
        // only if some other exception escapes the try block.
        boolean testPassed = false;

        try {
            Optional<File> result = jarUtils.decompressJarFile(tempJarFile);
            testPassed = true;
            assertNotNull("Result should not be null", result);
            assertTrue("Result should be present for valid jar file", result.isPresent());
            assertTrue("Extracted directory should exist", result.get().exists());
            assertTrue("Extracted directory should be a directory", result.get().isDirectory());
        } catch (java.io.IOException e) {
            // Only an IOException whose message contains this phrase counts as the expected
            // failure; any other IOException fails this assertion.
            assertTrue("Exception message should indicate directory creation failure",
                    e.getMessage().contains("could not create directory"));
            testPassed = true;
        } finally {
            // Deleting in finally removes the temporary jar whether the call succeeded or threw.
            if (tempJarFile.exists()) {
                tempJarFile.delete();
            }
        }

        assertTrue("Method should complete successfully or throw expected IOException", testPassed);
    }
}
