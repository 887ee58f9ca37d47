package org.mule.tooling.core.deployer;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Strategy for deployment. Configures the packaging into a jar file and the deployment into the
 * IDE embedded runtime.
 * 
 *
 */
public interface DeploymentStrategy {

  public File packageJarFile(PackagingRequest request);

  public boolean deployToEmbeddedInstance(PackagingRequest clientRequest) throws CoreException;

  /**
   * Tells whether this strategy handles the given project, so a caller can pick one among several.
   */
  public boolean appliesTo(IMuleProject project);

}
