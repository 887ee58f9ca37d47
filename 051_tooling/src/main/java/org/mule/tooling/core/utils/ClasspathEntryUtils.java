/*
 * Static factories for JDT library entries that differ only in source attachment and access rules.
 * The URL variants first turn a file: URL into an absolute filesystem path and report any other
 * URL as an IOException. NO_ENTRIES is a shared empty array for containers with nothing to list.
 */
package org.mule.tooling.core.utils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * Builds the library entries of the studio's classpath containers.
 */
public final class ClasspathEntryUtils {

  public static final IClasspathEntry[] NO_ENTRIES = new IClasspathEntry[0];

  /**
   * Restricted entries (the runtime's own jars) discourage the use of their internal packages.
   */
  private static final IAccessRule[] RESTRICTED_ACCESS =
      new IAccessRule[] {JavaCore.newAccessRule(new Path("**/internal/**"), IAccessRule.K_DISCOURAGED)};

  private ClasspathEntryUtils() {
  }

  public static IClasspathEntry newLibraryEntryWithNoSourceAttachment(IPath path) {
    return JavaCore.newLibraryEntry(path, null, null);
  }

  /**
   * A null source path means no source attachment.
   */
  public static IClasspathEntry newLibraryEntryWithSourceAttachment(IPath path, IPath sourceAttachmentPath) {
    return JavaCore.newLibraryEntry(path, sourceAttachmentPath, null);
  }

  public static IClasspathEntry newLibraryEntryWithRestrictAccess(IPath path, IPath sourceAttachmentPath) {
    // Adds the shared discouraged-access rule for internal packages, no extra attributes, and
    // false for isExported, so the entry is not passed on to dependent projects.
    return JavaCore.newLibraryEntry(path, sourceAttachmentPath, null, RESTRICTED_ACCESS, new IClasspathAttribute[0], false);
  }

  /**
   * A library entry for a file: URL.
   */
  public static IClasspathEntry createClassPathEntryFromURL(URL url) throws IOException {
    return newLibraryEntryWithNoSourceAttachment(toPath(url));
  }

  public static IClasspathEntry createClassPathEntryWithSourceAttachmentFromURL(URL url, URL sourceUrl) throws IOException {
    // The source URL is optional; when it is null, the entry gets no source attachment instead of
    // failing.
    return newLibraryEntryWithSourceAttachment(toPath(url), sourceUrl != null ? toPath(sourceUrl) : null);
  }

  private static IPath toPath(URL url) throws IOException {
    try {
      return new Path(new File(url.toURI()).getAbsolutePath());
    } catch (URISyntaxException | IllegalArgumentException e) {
      throw new IOException("Not a file URL: " + url, e);
    }
  }
}
