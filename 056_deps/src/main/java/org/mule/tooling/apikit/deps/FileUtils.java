/*
 * Enum singleton that finds RAML resources in an Eclipse project, mostly by forwarding to the
 * editor's FileUtils singleton. It searches a project's source folders for a relative path, and it
 * collects the files a RAML document includes. For that, it reads the file as UTF-8, asks the
 * compatibility service's validator to detect include paths, and keeps only those under the RAML
 * file's own directory.
 */
package org.mule.tooling.apikit.deps;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaModelException;
import org.tellanor.editor.compatibility.RamlCompatibilityService;
import org.yaml.snakeyaml.Yaml;

/**
 * File utilities, mostly delegating to the RAML editor's FileUtils.
 */

public enum FileUtils {
    INSTANCE;

    protected Yaml yamlParser = new Yaml();

    public File retrieveResourceFromSourceFolders(IProject iProject, String resourceRelativePath) {
        try {
            List<IResource> projectSourceDirectories = org.tellanor.editor.util.FileUtils.INSTANCE.getProjectSourceDirectories(iProject);
            // Folders are tried in the order returned, so the first folder that holds the relative
            // path wins.
            for (IResource resource : projectSourceDirectories) {
                File file = new File(resource.getLocation().toFile(), resourceRelativePath);
                if (file.exists()) {
                    return file;
                }
            }
        } catch (JavaModelException e) {
        } catch (CoreException e) {
        }
        // Reached when no source folder holds the path or when reading the project's folders
        // fails.
        return null;
    }

    public IFile getIFileFromFile(File ramlResource) {
        return org.tellanor.editor.util.FileUtils.INSTANCE.getIFileFromFile(ramlResource);
    }

    public static final String ENCODING = "UTF-8";

    public static List<String> getRAMLExtensions() {
        return org.tellanor.editor.util.FileUtils.INSTANCE.getRAMLExtensions();
    }

    public boolean isRootRAMLFile(String content) {
        return org.tellanor.editor.util.FileUtils.INSTANCE.isRootRAMLFile(content);
    }

    public Map<String, File> retrieveIncludedFiles(File ramlFile) {
        try {
            String fileContent = org.apache.commons.io.FileUtils.readFileToString(ramlFile, ENCODING);
            Set<String> includedFilePaths = RamlCompatibilityService.loadingFromDefault().createValidator(ramlFile, fileContent, "").detectIncludes();
            // The parent directory is made absolute so that the prefix test below can match
            // detected include paths against it.
            return includedFilesIn(ramlFile.getParentFile().toPath().toAbsolutePath().toString(), includedFilePaths);

        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields an empty, immutable map instead of propagating.
            return Collections.emptyMap();
        }
    }

    /**
     * Keeps only readable files located under the given path, keyed by their path relative to it.
     */
    private Map<String, File> includedFilesIn(String path, Set<String> detectIncludes) {

        Map<String, File> foundFiles = new HashMap<>();

        for (String includedPath : detectIncludes) {
            // Includes that do not start with the parent path are dropped.
            if (!includedPath.startsWith(path)) {
                continue;
            }

            File file = new File(includedPath);
            if (file.isFile() && file.exists() && file.canRead()) {
                // For example, parent /p/api and include /p/api/types/a.raml give the key
                // /types/a.raml, with a leading separator.
                foundFiles.put(includedPath.substring(path.length()), file);
            }
        }

        return foundFiles;
    }

}
