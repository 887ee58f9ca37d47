/*
 * An InMemoryFile that stands for a configuration entry inside a jar. Its workspace path joins the
 * jar path and the entry name with a "!" marker, while getLocation reports the jar path itself.
 * The project supplies the workspace, and it is compared in equality and hashing together with the
 * jar path and entry name.
 */
package org.mule.tooling.utils;

import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class InMemoryConfigurationFile extends InMemoryFile {

    private IProject project;
    private IPath jarPath;
    private String muleConfigurationName;

    private static final String IN_JAR_SYMBOL = "!";

    protected InMemoryConfigurationFile(IPath jarPath, String muleConfigurationName, IPath composedPath, IContentHandler content, IProject project) {
        super(composedPath, project.getWorkspace(), content);
        this.jarPath = jarPath;
        this.project = project;
        this.muleConfigurationName = muleConfigurationName;
    }

    public static InMemoryConfigurationFile createInMemoryConfigurationFile(IPath jarPath, String muleConfigurationName, IContentHandler content, IProject project) {
        String jarSegment = jarPath.lastSegment();
        IPath cutPath = jarPath.removeLastSegments(1);
        // Example: jarPath /libs/app.jar with the name conf.xml gives /libs/app.jar!/conf.xml.
        IPath composedPath = cutPath.append(jarSegment + IN_JAR_SYMBOL).append(muleConfigurationName);
        return new InMemoryConfigurationFile(jarPath, muleConfigurationName, composedPath, content, project);
    }


    public IProject getProject() {
        return project;
    }

    @Override
    public IPath getLocation() {
        // Returns the jar itself rather than the composed path, replacing the handler-based
        // location of the superclass.
        return jarPath;
    }

    public String getConfName() {
        return this.muleConfigurationName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Scales the superclass hash by 31 and adds the hash of the same three fields that equals
        // compares.
        result = prime * result + Objects.hash(muleConfigurationName, jarPath, project);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The superclass state and the exact class must both match before the three fields are
        // compared, and the class check makes the cast below valid.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        InMemoryConfigurationFile other = (InMemoryConfigurationFile) obj;
        if (Objects.equals(muleConfigurationName, other.muleConfigurationName)
                && Objects.equals(jarPath, other.jarPath)
                && Objects.equals(project, other.project)) {
            return true;
        }
        return false;
    }

}
