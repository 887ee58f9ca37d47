package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A check of a project that keeps one error marker up to date: applying it removes the markers of its type that
 * it matches on its target resource, then, when the check fails, adds a new one with its message.
 */
public abstract class BaseErrorMarkerRule {

  private static final String RULE_ATTRIBUTE = "org.mule.tooling.core.rule";

  /**
   * True when the project passes the check.
   */
  protected abstract boolean evaluate(IProject project) throws CoreException;

  protected abstract String getMarkerType();

  /**
   * Only asked for when the check fails.
   */
  protected abstract String getMessage();

  /**
   * The resource the marker goes on; the project itself by default, and also when a subclass's resource is
   * missing.
   */
  protected IResource getTargetResource(IProject project) {
    return project;
  }

  /**
   * Fills a new marker; subclasses add their own attributes after these.
   */
  protected void configure(IMarker marker) throws CoreException {
    marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    marker.setAttribute(IMarker.MESSAGE, getMessage());
    marker.setAttribute(RULE_ATTRIBUTE, getClass().getName());
  }

  /**
   * Whether an existing marker of the type belongs to this rule; by default the ones a rule of this class made (rules
   * may share a type on one resource, as the pom's validity and versioning rules do).
   */
  protected boolean matches(IMarker marker) throws CoreException {
    return getClass().getName().equals(marker.getAttribute(RULE_ATTRIBUTE, ""));
  }

  public void apply(IProject project) throws CoreException {
    if (project == null || !project.isAccessible()) {
      return;
    }
    IResource target = getTargetResource(project);
    if (target == null || !target.exists()) {
      target = project;
    }
    for (IMarker marker : target.findMarkers(getMarkerType(), false, IResource.DEPTH_ZERO)) {
      if (matches(marker)) {
        marker.delete();
      }
    }
    if (!evaluate(project)) {
      IMarker marker = target.createMarker(getMarkerType());
      configure(marker);
    }
  }
}
