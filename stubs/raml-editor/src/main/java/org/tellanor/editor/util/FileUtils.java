// Stand-in for outside code: the RAML editor's file utilities.
package org.tellanor.editor.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public enum FileUtils {
    INSTANCE;

    private static final String RAML_HEADER = "#%RAML";

    /** The source folders of a Java project, in classpath order; none for other projects. */
    public List<IResource> getProjectSourceDirectories(IProject project) throws JavaModelException, CoreException {
        List<IResource> folders = new ArrayList<>();
        if (!project.hasNature(JavaCore.NATURE_ID)) {
            return folders;
        }
        IJavaProject javaProject = JavaCore.create(project);
        for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots()) {
            if (root.getKind() == IPackageFragmentRoot.K_SOURCE && root.getResource() != null) {
                folders.add(root.getResource());
            }
        }
        return folders;
    }

    /** The workspace file at the given location, or null when the workspace holds none. */
    public IFile getIFileFromFile(File file) {
        IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
        return files.length == 0 ? null : files[0];
    }

    public List<String> getRAMLExtensions() {
        return Arrays.asList("raml");
    }

    /**
     * A root RAML file starts with the bare header line ("#%RAML 0.8" or "#%RAML 1.0"); fragments
     * name their kind after the version ("#%RAML 1.0 Library").
     */
    public boolean isRootRAMLFile(String content) {
        if (content == null) {
            return false;
        }
        String firstLine = content.trim().split("\\R", 2)[0].trim();
        if (!firstLine.startsWith(RAML_HEADER)) {
            return false;
        }
        String[] words = firstLine.substring(RAML_HEADER.length()).trim().split("\\s+");
        return words.length == 1 && !words[0].isEmpty();
    }
}
