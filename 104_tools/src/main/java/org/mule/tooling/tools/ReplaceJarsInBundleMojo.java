/*
 * Replaces jars under `repositoryDirectory` with small text markers that point at a same-named jar
 * already present in the bundle. `index` walks `bundleDirectory/bundleRepositoryDirectory`
 * recursively and maps each jar's file name to its path relative to `bundleDirectory`.
 * `replaceFiles` then walks `repositoryDirectory` and, for each file whose name is in that map,
 * writes a marker holding the relative path and deletes the original. Matching is by file name
 * only, so directory location and file contents are not compared.
 */
package org.mule.tooling.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Traverses <em>repositoryDirectory</em> replacing existing jars with the ones in <em>bundleDirectory</em>.
 * Instead of the actual files, it leaves a textual file indicating the location of the new file.
 */
@Mojo(name = "replace-jars-in-bundle", defaultPhase = LifecyclePhase.PREPARE_PACKAGE)
public class ReplaceJarsInBundleMojo extends AbstractMojo {

    private static final String JAR = ".jar";
    private static final String EXTENSION = ".txt";
    /**
     * Wraps the original name on both sides. For example, "foo-1.0.jar" gets the marker
     * "__PROVIDED__foo-1.0.jar__PROVIDED__.txt" containing the jar's bundle-relative path.
     */
    private static final String PROVIDED = "__PROVIDED__";

    /**
     * The repository directory to build the index from
     */
    @Parameter(property = "repositoryDirectory", required = true)
    public File repositoryDirectory;

    /**
     * The directory to search the artifacts
     */
    @Parameter(property = "bundleDirectory", required = true)
    public File bundleDirectory;

    /**
     * The relative bundle repository directory
     */
    @Parameter(property = "bundleRepositoryDirectory", required = true)
    public String bundleRepositoryDirectory;

    public void execute() throws MojoExecutionException, MojoFailureException {
        final Log log = getLog();
        if (!repositoryDirectory.exists()) {
            throw new MojoFailureException("The repository directory " + repositoryDirectory.getAbsolutePath()
                + " does not exists");
        }

        if (!bundleDirectory.exists()) {
            throw new MojoFailureException("The bundle directory " + bundleDirectory.getAbsolutePath()
                + " does not exists");
        }

        // Only this subdirectory is scanned, but the indexed paths are still cut relative to
        // `bundleDirectory` itself.
        final File baseBundleDirectory = new File(bundleDirectory, bundleRepositoryDirectory);
        if (!baseBundleDirectory.exists()) {
            throw new MojoFailureException("The repository directory of the bundle " + baseBundleDirectory.getAbsolutePath()
                + " does not exists");
        }

        log.info("Replacing jars in " + repositoryDirectory + " with the ones already present in " + bundleDirectory);

        final Map<String, String> index = new HashMap<String, String>();
        index(bundleDirectory, baseBundleDirectory, index);
        try {
            replaceFiles(repositoryDirectory, index);
        } catch (IOException e) {
            throw new MojoExecutionException("Failed to replace jars", e);
        }
        log.info("Done replacing jars.");
    }

    /**
     * The relative path is the absolute path with the root's absolute prefix removed, so it starts
     * with a separator. For example, root "/b" and file "/b/repo/x/foo.jar" give
     * "/repo/x/foo.jar". When two jars share a name, the one visited last overwrites the earlier
     * entry.
     */
    private void index(File rootDirectory, File directory, Map<String, String> index) {
        File[] listFiles = directory.listFiles();
        File file;
        for (int i = 0; i < listFiles.length; i++) {
            file = listFiles[i];
            if (!file.isDirectory()) {
                if (file.getName().endsWith(JAR)) {
                    final String relativePath = file.getAbsolutePath().substring(rootDirectory.getAbsolutePath().length());
                    index.put(file.getName(), relativePath);
                }
            } else {
                index(rootDirectory, file, index);
            }
        }
    }

    private void replaceFiles(File repositoryDirectory, Map<String, String> index) throws IOException {
        File[] listFiles = repositoryDirectory.listFiles();
        File file;
        for (int i = 0; i < listFiles.length; i++) {
            file = listFiles[i];
            if (!file.isDirectory()) {
                final String fileName = file.getName();
                // The index keys all end in ".jar", so only jar files can match here, and any
                // repository jar whose name appears anywhere in the bundle is replaced.
                final String pathInSource = index.get(fileName);
                if (pathInSource != null) {
                    final String replacementFileName = PROVIDED + fileName + PROVIDED + EXTENSION;
                    final File replacementFile = new File(file.getParentFile(), replacementFileName);
                    try (FileWriter fileWriter = new FileWriter(replacementFile)) {
                        fileWriter.write(pathInSource);
                    }
                    // The marker is written before the jar is deleted. The result of `delete` is
                    // not checked, so an undeleted jar still gets a marker and a log line.
                    file.delete();
                    getLog().info("Marked " + file.getAbsolutePath() + " for replacement with " + pathInSource);
                }
            } else {
                replaceFiles(file, index);
            }
        }
    }
}
