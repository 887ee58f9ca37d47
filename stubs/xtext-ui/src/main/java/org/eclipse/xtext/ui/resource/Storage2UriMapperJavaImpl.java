// Stand-in for Xtext UI's org.eclipse.xtext.ui.resource.Storage2UriMapperJavaImpl: maps the contents of a Java
// project's classpath roots to resource URIs; shouldHandle says which roots it reads.
package org.eclipse.xtext.ui.resource;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

public class Storage2UriMapperJavaImpl implements IStorage2UriMapperJdtExtensions, IStorage2UriMapperContribution {

  /** Archives and class folders are read; source folders are the workspace's own resources. */
  public boolean shouldHandle(IPackageFragmentRoot root) {
    try {
      return root.exists() && root.getKind() == IPackageFragmentRoot.K_BINARY;
    } catch (JavaModelException e) {
      return false;
    }
  }
}
