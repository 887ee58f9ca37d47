/*
 * Walks an Eclipse resource delta tree and drops a project's configuration cache when a file in
 * that project changes. The platform calls visit for each delta node. Nodes with children return
 * true so their children are visited. Leaf nodes are checked against the cache's validity, their
 * flags, their resource type and their project. A matching leaf is logged to standard error, its
 * previously related configurations are saved for the file, and then the cache is invalidated.
 */
package org.mule.tooling.core.cache.internal;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.io.MuleResourceUtils;

public class CacheDeltaVisitor
  implements IResourceDeltaVisitor
{
  private final MuleConfigurationsCache cache;
  
  public CacheDeltaVisitor(MuleConfigurationsCache cache)
  {
    this.cache = cache;
  }
  
  public boolean visit(IResourceDelta delta)
    throws CoreException
  {
    // A delta with no affected children is treated as a leaf; returning false there stops descent,
    // while true lets the walk reach nested changes.
    if (delta.getAffectedChildren().length == 0)
    {
      // The whole flag word is compared, so only a delta whose flags equal exactly 131072 is
      // skipped; one carrying that bit together with others still goes on.
      if ((delta.getFlags() != 131072) && (this.cache.isValidCache())) {
        onNonMarkerDelta(delta);
      }
      return false;
    }
    return true;
  }
  
  private void onNonMarkerDelta(IResourceDelta delta)
  {
    IResource deltaResource = delta.getResource();
    // Folders and projects are ignored; only file leaves can invalidate.
    if ((deltaResource != null) && ((deltaResource instanceof IFile)))
    {
      IProject project = deltaResource.getProject();
      // Changes in other projects leave this cache untouched.
      if (this.cache.getProject().equals(project)) {
        invalidate(delta, deltaResource, project);
      }
    }
  }
  
  private void invalidate(IResourceDelta delta, IResource resource, IProject project)
  {
    System.err.println(
      new StringBuilder("Invalidating Cache for project: ").append(project.getName())
        .append(" because resource ")
        .append(resource.getName())
        .append(" changed with markers: ")
        .append(MuleResourceUtils.getResourceDeltaFlags(delta))
        .toString());
    // If the resource yields no IFile adapter, nothing is saved but the cache is still
    // invalidated.
    IFile adapter = (IFile)resource.getAdapter(IFile.class);
    try
    {
      if (adapter != null) {
        this.cache.savePreviousRelatedConfigs(adapter);
      }
    }
    finally
    {
      // Runs in finally so the cache is invalidated even when saving the related configs throws.
      this.cache.invalidate();
    }
  }
}
