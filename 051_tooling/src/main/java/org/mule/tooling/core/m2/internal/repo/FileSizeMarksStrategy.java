/*
 * Decorates another packaging strategy to hide files whose names start with FILESIZE_PREFIX. They
 * are dropped from the file names of each created entry and from the URLs an entry resolves to,
 * while listing, naming and length lookups pass straight to the inner strategy.
 */
package org.mule.tooling.core.m2.internal.repo;

import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class FileSizeMarksStrategy implements MavenRepositoryPackagingStrategy {

  private final MavenRepositoryPackagingStrategy decorated;

  public FileSizeMarksStrategy(MavenRepositoryPackagingStrategy decorated) {
    this.decorated = decorated;
  }

  @Override
  public Enumeration<URL> getEntryUrls(List<String> artifactExtensions) {
    return decorated.getEntryUrls(artifactExtensions);
  }

  @Override
  public List<URL> getEntries(MavenRepositoryEntry entry) {
    // Filters on this.getFileName, which is the inner strategy's name unchanged.
    return decorated.getEntries(entry).stream().filter(entryUrl -> !getFileName(entryUrl).startsWith(MavenRepositoryEntry.FILESIZE_PREFIX)).collect(Collectors.toList());
  }

  @Override
  public String getFileName(URL entryUrl) {
    return decorated.getFileName(entryUrl);
  }

  @Override
  public MavenRepositoryEntry createEntry(String entryPath, Set<String> fileNames) {
    return decorated.createEntry(entryPath, fileNames.stream().filter(fileName -> !fileName.startsWith(MavenRepositoryEntry.FILESIZE_PREFIX)).collect(Collectors.toSet()));
  }

  @Override
  public Long getFileLength(String entryRelativePath) {
    return decorated.getFileLength(entryRelativePath);
  }
}
