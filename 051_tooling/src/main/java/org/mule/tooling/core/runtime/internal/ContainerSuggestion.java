package org.mule.tooling.core.runtime.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

/**
 * A runtime container offered to JDT with new entries (e.g. with a source attachment), for the projects bound to
 * the container at that path.
 */
public class ContainerSuggestion implements IClasspathContainer {

  private final IPath path;
  private final IClasspathEntry[] entries;

  public ContainerSuggestion(IPath path, IClasspathEntry[] entries) {
    this.path = path;
    this.entries = entries;
  }

  @Override
  public IClasspathEntry[] getClasspathEntries() {
    return entries;
  }

  @Override
  public String getDescription() {
    return "Mule Server " + (path.segmentCount() > 1 ? path.segment(1) : "");
  }

  @Override
  public int getKind() {
    return IClasspathContainer.K_APPLICATION;
  }

  @Override
  public IPath getPath() {
    return path;
  }
}
