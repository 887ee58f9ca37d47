package org.mule.tooling.core.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Walks the resources of a project and hands each file to visitFile. Derived resources (build output) and their
 * members are not visited.
 */
public abstract class MuleProjectResourceVisitor implements IResourceVisitor {

  @Override
  public boolean visit(IResource resource) throws CoreException {
    if (resource.isDerived()) {
      return false;
    }
    if (resource.getType() == IResource.FILE) {
      visitFile((IFile) resource);
      return false;
    }
    return true;
  }

  public abstract void visitFile(IFile file) throws CoreException;
}
