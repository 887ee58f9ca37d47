/*
 * Classpath container for an external Mule module whose entries are fixed once, at construction.
 * The entries start from an existing container. An entry is swapped for a matching new entry only
 * when the two differ solely by a newly set source attachment. getClasspathEntries then returns
 * that precomputed array.
 */
package org.mule.tooling.core.utils;

import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class UpdatedMuleUserLibraryClasspathContainer extends ExternalMuleUserLibraryClasspathContainer {

  private final IClasspathEntry[] updatedEntries;

  public UpdatedMuleUserLibraryClasspathContainer(ExternalContributionMuleModule extensionModelContainer,
                                                  IClasspathContainer ct,
                                                  IClasspathEntry[] entries) {
    super(extensionModelContainer);
    updatedEntries = calculateEntries(entries, ct);
  }

  /**
   * Returns the original container's array unchanged when it is null or empty, when newEntries is
   * null, or when the two lengths differ. Otherwise each original entry is matched by path against
   * the new entries, and the first match replaces it in place when onlySourcesChanged holds.
   * Originals with no matching path stay as they are.
   */
  private IClasspathEntry[] calculateEntries(IClasspathEntry[] newEntries, IClasspathContainer originalContainer) {
    IClasspathEntry[] originalEntries = originalContainer.getClasspathEntries();
    if (originalEntries == null || originalEntries.length <= 0 || newEntries == null ||
        newEntries.length != originalEntries.length) {
      return originalEntries;
    }
    for (int classpathEntryIndex =
        0; classpathEntryIndex < originalEntries.length; classpathEntryIndex++) {
      IClasspathEntry newEntry = null;
      IClasspathEntry originalEntry = originalEntries[classpathEntryIndex];
      for (int newClasspathEntryIndex = 0; newClasspathEntryIndex < newEntries.length; newClasspathEntryIndex++) {
        IClasspathEntry currentNewEntry = newEntries[newClasspathEntryIndex];
        if (currentNewEntry.getPath().equals(originalEntry.getPath())) {
          newEntry = currentNewEntry;
          break;
        }
      }
      if (newEntry == null) {
        continue;
      }
      if (onlySourcesChanged(originalEntry, newEntry)) {
        originalEntries[classpathEntryIndex] = newEntry;
      }
    }

    return originalEntries;
  }


  @Override
  public IClasspathEntry[] getClasspathEntries() {
    return updatedEntries;
  }

  /**
   * True only when path, content kind and entry kind are equal, and the new entry has a non-null
   * source attachment path that differs from the original's. A new entry with no attachment never
   * replaces the original.
   */
  private boolean onlySourcesChanged(IClasspathEntry originalEntry, IClasspathEntry newEntry) {
    if (originalEntry.getPath().equals(newEntry.getPath())
        && originalEntry.getContentKind() == newEntry.getContentKind()
        && originalEntry.getEntryKind() == newEntry.getEntryKind()
        && newEntry.getSourceAttachmentPath() != null
        && !newEntry.getSourceAttachmentPath().equals(originalEntry.getSourceAttachmentPath())) {
      return true;
    }
    return false;
  }

}
