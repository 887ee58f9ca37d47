/*
 * Watches workspace resource deltas for a pom.xml that sits directly in a project root and
 * announces it on the plugin event bus. Removal fires a deleted event, and an add or a change
 * fires a changed event. The provider supplies no cleaner delegate and no full-build resource
 * visitor.
 */
package org.mule.tooling.core.m2;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.ICleanerDelegate;
import org.mule.tooling.core.builder.MuleBuilderExtensionProvider;
import org.mule.tooling.core.event.PomChangedEvent;
import org.mule.tooling.core.event.PomDeletedEvent;

public class PomBuilderExtensionProvider implements MuleBuilderExtensionProvider {

  @Override
  public IResourceDeltaVisitor getResourceDeltaVisitor() {
    return this::visitResourceDelta;
  }

  /**
   * A segment count of 2 means /project/pom.xml, so poms in subfolders are ignored. Returning true
   * only for a project lets the walk enter a project's direct children but not folders beneath
   * them.
   */
  protected boolean visitResourceDelta(IResourceDelta delta) {
    IResource resource = delta.getResource();
    if (resource != null
        && MavenResourceUtils.POM_FILENAME.equals(resource.getName())
        && resource.getFullPath().segmentCount() == 2) {
      IProject project = resource.getProject();
      // Removal is tested first, so a delta flagged as removed never also fires a changed event.
      if (hasFlag(delta, IResourceDelta.REMOVED)) {
        MuleCorePlugin.getEventBus().fireEvent(new PomDeletedEvent(resource, project));
      } else if (hasFlag(delta, IResourceDelta.CHANGED) ||
                 hasFlag(delta, IResourceDelta.ADDED)) {
        MuleCorePlugin.getEventBus().fireEvent(PomChangedEvent.fileChanged(resource, project));
      }
    }
    return resource instanceof IProject;
  }

  /**
   * Tests the delta kind as a bitmask against a single kind constant.
   */
  private boolean hasFlag(IResourceDelta delta, int flag) {
    if ((delta.getKind() & flag) != 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public ICleanerDelegate getCleanerDelegate() {
    return null;
  }

  @Override
  public IResourceVisitor getResourceVisitor() {
    return null;
  }

}
