/*
 * Picks a writable place for temporary files, falling back from the JVM temp dir to a workspace
 * folder and then to the user dir, and builds temp file paths under it. It also copies a directory
 * tree and bulk-deletes temp directories by name prefix. getTempFileAt and calculateTempPath both
 * build on getTempDirectory, which may call getWorkspaceTempLocation and so create folders in the
 * workspace.
 */
package org.mule.tooling.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.mule.tooling.core.io.CopyFileVisitor;
import org.mule.tooling.utils.exception.IllegalCreationException;

/**
 * Utility class to handle the files on the Studio
 */
public class StudioFileUtils {

    /**
     * Throwing here keeps the class from being instantiated, even through reflection.
     */
    private StudioFileUtils() {
        throw new IllegalCreationException();
    }

    public static File getTempFileAt(String basePath, String filename) {
        File result = getTempDirectory();
        // Creates the basePath folders under the temp directory but not the file itself. The
        // mkdirs result is not checked, so folders that already exist are fine.
        result = new File(result, basePath);
        result.mkdirs();
        return new File(result, filename);
    }

    /**
     * Calculate a folder we can use to write temp files. try to get the
     * temp dir. else use the workspace/temp if there's a self created temp dir
     * there. else use user dir
     */
    public static File getTempDirectory() {
        File tempDirLocation = SystemUtils.getJavaIoTmpDir();
        if (tempDirLocation != null && tempDirLocation.exists() && tempDirLocation.canWrite()) {
            return tempDirLocation;
        }
        File workspaceTempDir = getWorkspaceTempLocation();
        // Reached only when java.io.tmpdir is missing or not writable. getWorkspaceTempLocation
        // has already tried to create this folder, and if it is still unusable the user dir is
        // returned.
        if (workspaceTempDir.exists() && workspaceTempDir.canWrite()) {
            return workspaceTempDir;
        }
        return SystemUtils.getUserDir();
    }

    /**
     * @return folder in the workspace reserved to temp usage.
     */
    public static File getWorkspaceTempLocation() {
        // Both ".mule" and "temp" are created directly under the workspace root location if they
        // are absent, and the "temp" folder is returned.
        File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        File muleFolder = new File(root, ".mule");
        if (!muleFolder.exists()) {
            muleFolder.mkdir();
        }
        File tempFolder = new File(root, "temp");
        if (!tempFolder.exists()) {
            tempFolder.mkdir();
        }
        return tempFolder;
    }

    public static File calculateTempPath() {
        return calculateTempPath("tmp");
    }

    public static File calculateTempPath(String extension) {
        File tempDir = getTempDirectory();
        // Only the path is made; nothing is written to disk. The random UUID keeps names apart,
        // giving "<uuid>.tmp" for the no-argument overload.
        String filename = UUID.randomUUID().toString() + "." + extension;
        return new File(tempDir, filename);
    }

    public static void copyFiles(File src, File dest) throws IOException {
        // Existence and read access are checked before the walk starts, so the caller gets an
        // IOException naming the source. The copy itself is done by CopyFileVisitor, rooted at
        // dest.
        if (!src.exists()) {
            throw new IOException("copyFiles: Can not find source: " + src.getAbsolutePath() + ".");
        } else if (!src.canRead()) {
            throw new IOException("copyFiles: No right to source: " + src.getAbsolutePath() + ".");
        }
        Files.walkFileTree(src.toPath(), new CopyFileVisitor(dest.toPath()));
    }

    /**
     * Delete from 'java.io.tmpdir' all directories that starts with 'name'.
     */
    public static void deleteDirectoriesFromTempDirectory(String name) {
        try {
            // FalseFileFilter keeps every plain file out of the result. The directory filter both
            // selects directories and lets the listing descend only into those whose names start
            // with name. This works on the commons-io JVM temp dir, not on the fallback chain of
            // getTempDirectory.
            Collection<File> directories = FileUtils.listFilesAndDirs(
                    FileUtils.getTempDirectory(),
                    FalseFileFilter.INSTANCE,
                    new IOFileFilter() {

                        @Override
                        public boolean accept(File file) {
                            if (file.isDirectory() && file.getName().startsWith(name)) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean accept(File dir, String dirname) {
                            return dirname.startsWith(name);
                        }
                    });


            // listFilesAndDirs includes the starting directory in its result, so it is removed
            // here to keep the temp dir itself from being deleted.
            directories.remove(FileUtils.getTempDirectory());
            // Parallel operation
            directories
                    .stream()
                    .parallel()
                    .forEach((File directory) -> {
                        try {
                            // Errors for each directory are ignored, so one directory that cannot
                            // be deleted or is already gone, such as a matching child deleted
                            // along with its parent, does not stop the rest.
                            FileUtils.forceDelete(directory);
                        } catch (Exception e) {
                        }
                    });
        } catch (Exception e) {
            //ignore
        }
    }


}
