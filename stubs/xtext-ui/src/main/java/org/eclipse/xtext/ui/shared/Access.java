// Stand-in for Xtext UI's org.eclipse.xtext.ui.shared.Access: the shared containers state: every resource of the
// workspace's open projects is visible, one container per project.
package org.eclipse.xtext.ui.shared;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.containers.IAllContainersState;

import com.google.inject.Provider;

public final class Access {

  private Access() {}

  public static Provider<IAllContainersState> getJavaProjectsState() {
    return WorkspaceProjectsState::new;
  }

  private static final class WorkspaceProjectsState implements IAllContainersState {

    @Override
    public boolean isEmpty(String containerHandle) {
      return getContainedURIs(containerHandle).isEmpty();
    }

    @Override
    public List<String> getVisibleContainerHandles(String handle) {
      // Every handle sees every open project here, one container per project name; Xtext's Java
      // projects state follows each Java project's classpath instead.
      List<String> handles = new ArrayList<>();
      for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
        if (project.isOpen()) {
          handles.add(project.getName());
        }
      }
      return handles;
    }

    @Override
    public Collection<URI> getContainedURIs(String containerHandle) {
      List<URI> uris = new ArrayList<>();
      IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(containerHandle);
      if (!project.isOpen()) {
        return uris;
      }
      try {
        project.accept(resource -> {
          if (resource.getType() == IResource.FILE) {
            uris.add(URI.createPlatformResourceURI(resource.getFullPath().toString(), true));
          }
          return true;
        });
      } catch (CoreException e) {
        // an unreadable project contributes nothing
      }
      return uris;
    }

    @Override
    public String getContainerHandle(URI uri) {
      return uri.isPlatformResource() ? uri.segment(1) : null;
    }
  }
}
