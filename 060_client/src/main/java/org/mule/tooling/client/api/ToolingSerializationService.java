/*
 * Converts a project's Mule configuration both ways: a declaration is written out as XML text, and
 * a workspace configuration file is read back into a declaration.
 */
package org.mule.tooling.client.api;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.core.model.IMuleProject;

/** Converts a project's configuration between its XML and its declaration. */
public interface ToolingSerializationService {

  String serializeMuleConfiguration(IMuleProject muleProject, ArtifactDeclaration artifactDeclaration);

  /**
   * Reading the workspace file can fail with either an I/O or an Eclipse core error; both reach
   * the caller.
   */
  ArtifactDeclaration loadMuleConfiguration(IMuleProject muleProject, IFile configurationFile) throws IOException, CoreException;
}
