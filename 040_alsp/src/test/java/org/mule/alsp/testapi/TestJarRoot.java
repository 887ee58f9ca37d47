package org.mule.alsp.testapi;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.internal.core.JavaProject;

/**
 * TestJarRoot - a lightweight jar package fragment root for tests, backed by
 * an external jar path
 */
class TestJarRoot extends JarPackageFragmentRoot {

  /**
   * No underlying resource and no classpath attributes; the root is identified by the external jar
   * path alone.
   */
  public TestJarRoot(IPath externalJarPath, JavaProject project) {
    super(null, externalJarPath, project, new IClasspathAttribute[0]);
  }

}
