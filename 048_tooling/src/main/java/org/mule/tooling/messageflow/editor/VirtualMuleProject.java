/*
 * Adapts MuleProject for a multi-page message flow editor, with initialization, saving and
 * extension registration left empty. Its descriptor is created lazily, on first use, with a
 * generated name and an empty runtime qualifier, and getName reads that name. With no Java project
 * attached, location falls back to the system temp directory, getProject returns null and the
 * project counts as accessible. The data mappings folder is taken from the editor's input file,
 * and repositories are limited to the exchange repository.
 */
package org.mule.tooling.messageflow.editor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.impl.model.MuleProject;
import org.mule.tooling.core.impl.model.ProjectInitializationData;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.model.project.MuleProjectDescriptor;

public class VirtualMuleProject extends MuleProject {

    /**
     * Static and atomic, so every descriptor gets its own suffix across all instances: the first
     * is named virtual-mule-project-1, the next virtual-mule-project-2.
     */
    private static AtomicInteger instanceCount = new AtomicInteger(1);

    private volatile MuleProjectDescriptor muleProjectDescriptor;

    private Object lock = new Object();

    private MultiPageMessageFlowEditor editor;

    public VirtualMuleProject(IJavaProject javaProject, MultiPageMessageFlowEditor multiPageMessageFlowEditor) {
        super(javaProject);
        this.editor = multiPageMessageFlowEditor;
    }

    public void initialize(ProjectInitializationData initParams) {

    }

    public void save() throws CoreException {
    }

    @Override
    public String getName() {
        return getMuleProjectModel().getName();
    }

    public IFolder getDataMappingsFolder() {
        // Resolves to the folder that holds the editor's input file, so it needs the editor and
        // its input to be set.
        return (IFolder) editor.getInputFile().getParent().getAdapter(IFolder.class);
    }

    @Override
    public MuleProjectDescriptor getMuleProjectModel() {
        // Double-checked locking: the volatile field is read once into a local, and the second
        // check under the lock makes sure racing threads create only one descriptor and take only
        // one counter value per instance.
        MuleProjectDescriptor result = this.muleProjectDescriptor;
        if (result == null) {
            synchronized (lock) {
                result = this.muleProjectDescriptor;
                if (result == null) {
                    MuleProjectDescriptor descriptor = new MuleProjectDescriptor();
                    descriptor.setName("virtual-mule-project-" + instanceCount.getAndIncrement());
                    descriptor.setRuntimeQualifier("");
                    muleProjectDescriptor = result = descriptor;
                }
            }
        }
        return result;
    }

    public String getRuntimeId() {
        return CoreUtils.getDefaultServerRuntimeId();
    }

    public List<MuleExtension> getDeclaredExtensions() {
        return Collections.emptyList();
    }

    protected void addMuleExtensionToProject(ExternalContributionMuleModule moduleData) {
        // nothing to do.
    }

    public boolean isAccessible() {
        // Reports false only when a Java project is attached and its project is not accessible.
        if (javaProject != null && !javaProject.getProject().isAccessible()) {
            return false;
        }
        return true;
    }

    @Override
    public IPath getLocation() {
        if (javaProject == null) {
            return Path.fromOSString(FileUtils.getTempDirectoryPath());
        } else {
            return super.getLocation();
        }
    }

    public List<Repository> getProjectRepositories() {
        // Only the exchange repository is listed, whatever the project's own configuration.
        return Collections.singletonList(Repository.builder().exchangeRepo());
    }

    @Override
    public IProject getProject() {
        return javaProject != null ? javaProject.getProject() : null;
    }

}
