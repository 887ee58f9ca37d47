/*
 * Error-marker rule that fails when the project has no member at the project-relative path given
 * at construction, reporting "Missing" followed by that path as a project error.
 */
package org.mule.tooling.core.builder;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ValidateExistingFile extends BaseErrorMarkerRule {
  private static final String MESSAGE_FORMAT = "Missing {0}";
  private String message;
  private IPath projectRelativePath;

  public ValidateExistingFile(IPath projectRelativePath) {
    this.projectRelativePath = projectRelativePath;
    // The message is formatted once here, since the path is fixed after construction.
    this.message = MessageFormat.format(MESSAGE_FORMAT, projectRelativePath.toString());
  }

  @Override
  public boolean evaluate(IProject project) throws CoreException {
    if (project.findMember(projectRelativePath) == null) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  protected String getMarkerType() {
    return "org.mule.tooling.core.muleProjectError";
  }

  @Override
  protected String getMessage() {
    return message;
  }

}
