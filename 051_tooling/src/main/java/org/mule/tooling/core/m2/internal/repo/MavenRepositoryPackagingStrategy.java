package org.mule.tooling.core.m2.internal.repo;

import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 * Strategies in this package wrap one another. getFileName maps a URL to the name kept in an
 * entry's file-name set.
 */
public interface MavenRepositoryPackagingStrategy {

  /**
   * Callers accept null as meaning no entries.
   */
  Enumeration<URL> getEntryUrls(List<String> artifactExtensions);

  /**
   * Resolves the given entry into Uris of the files to be included in their package form (i.e: provided are replaced by their
   * value)
   */
  List<URL> getEntries(MavenRepositoryEntry entry);

  /**
   * Returns the real file name relative to the entry path. (See {@link MavenRepositoryPackagingStrategy#getEntryUrls(List)} and
   * {@link MavenRepositoryPackagingStrategy#getFileLength(String) })
   */
  String getFileName(URL entryUrl);

  /**
   * entryBasePath is the directory relative to the source base path, without a trailing '/'.
   */
  MavenRepositoryEntry createEntry(String entryBasePath, Set<String> fileNames);

  /**
   * Returns the length of the file with the given name relative to the entry basepath
   */
  Long getFileLength(String fileName);
}
