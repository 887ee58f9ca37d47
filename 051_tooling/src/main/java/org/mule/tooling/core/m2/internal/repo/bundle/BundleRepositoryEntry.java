/*
 * Models one Maven version directory stored inside an OSGi bundle and decides whether and how to
 * place it into a destination repository on disk. The entry path, such as org/mule/foo/1.0.0, is
 * split into segments that give the group, artifact and version and also locate the matching
 * directory under the destination root. Callers check existsIn and overrides, then getArtifacts
 * copies the bundle files through the packaging strategy and wraps each copied file as an Aether
 * artifact. Expected sizes come from the strategy first and fall back to size-marker entries in
 * the bundle, which are read lazily once.
 */
package org.mule.tooling.core.m2.internal.repo.bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.mule.tooling.core.m2.internal.repo.MavenRepositoryEntry;
import org.mule.tooling.core.m2.internal.repo.MavenRepositoryPackagingStrategy;
import org.mule.tooling.core.m2.internal.repo.RemoteRepositoriesMetadata;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.utils.LazyValue;
import org.osgi.framework.Bundle;

public class BundleRepositoryEntry implements MavenRepositoryEntry {

  /**
   * Cutoff for snapshot entries: a destination file modified after this value counts as newer than
   * the bundle copy.
   */
  protected final long timestamp;
  private final String[] entrySegments;
  private final Set<String> fileNames;
  private MavenRepositoryPackagingStrategy packagingStrategy;
  private final Bundle bundle;

  private final String basePath;
  private final String entryPath;

  /**
   * Built on first use from the bundle's size-marker entries and kept for the lifetime of this
   * entry.
   */
  private final LazyValue<Map<String, Long>> fileLengths;

  public BundleRepositoryEntry(long timestamp, Bundle bundle, String basePath, String entryPath, Set<String> fileNames,
                               MavenRepositoryPackagingStrategy packagingStrategy) {
    this.timestamp = timestamp;
    this.entrySegments = entryPath.split("/");
    this.fileNames = fileNames;
    this.packagingStrategy = packagingStrategy;
    this.bundle = bundle;
    this.basePath = basePath;
    this.entryPath = entryPath;
    this.fileLengths = new LazyValue<>(this::initializeFileLengths);
  }

  @Override
  public Set<String> getFileNames() {
    return fileNames;
  }

  /**
   * True only when the destination version directory exists and holds every expected file name;
   * extra files there do not matter.
   */
  @Override
  public boolean existsIn(File destRepository) {
    boolean exists = false;
    if (getBaseFileInRepository(destRepository, entrySegments).exists()) {
      List<File> artifactFiles = Arrays.asList(getArtifactFiles(destRepository));
      Set<String> artifactFileNames = artifactFiles.stream().map(File::getName).collect(Collectors.toSet());
      exists = fileNames.stream().allMatch(artifactFileNames::contains);
    }
    return exists;
  }

  /**
   * When the metadata does not show a local install, the bundle copy wins outright; a snapshot
   * wins when no local file is newer than timestamp; a release wins when any local file's size
   * differs from the recorded one.
   */
  @Override
  public boolean overrides(File destRepository) {
    boolean overrides = false;
    if (isLocallyInstalled(destRepository)) {
      if (isSnapshot()) {
        overrides = isNewerThan(destRepository);
      } else {
        overrides = haveDifferentContents(destRepository);
      }
    } else {
      overrides = true;
    }
    return overrides;
  }


  /**
   * A recorded length of 0 means unknown, so any non-empty local file with that name counts as
   * different.
   */
  private boolean haveDifferentContents(File destRepository) {
    File[] artifactsInDestRepository = getArtifactFiles(destRepository);
    return Arrays.stream(artifactsInDestRepository)
        .anyMatch(file -> file.length() != getFileLength(file.getName()));
  }

  /**
   * Invalid metadata counts as not installed locally; with valid metadata every matching local
   * file must be flagged as locally installed, and with no matching files the check passes.
   */
  private boolean isLocallyInstalled(File destRepository) {
    RemoteRepositoriesMetadata remoteRepositoriesMetadata = getRemoteRepositoryMetadata(destRepository);
    if (remoteRepositoriesMetadata.isMetadataFormatValid()) {
      Set<String> srcArtifactFilenames = getEntryFilenames();
      return Arrays.stream(getArtifactFiles(destRepository))
          .filter(f -> srcArtifactFilenames.contains(f.getName())).map(File::getName)
          .allMatch(remoteRepositoriesMetadata::isLocallyInstalled);
    }
    return false;
  }

  protected Set<String> getEntryFilenames() {
    return fileNames;
  }

  @Override
  public RemoteRepositoriesMetadata getRemoteRepositoryMetadata(File destRepository) {
    File baseFileInRepository = getBaseFileInRepository(destRepository, entrySegments);
    return new RemoteRepositoriesMetadata(baseFileInRepository);
  }

  /**
   * Copying happens before listing, so the returned artifacts point at the freshly copied files.
   */
  @Override
  public List<Artifact> getArtifacts(File destRepository) throws IOException {
    File baseFileInRepository = getBaseFileInRepository(destRepository, entrySegments);
    if (!baseFileInRepository.exists()) {
      baseFileInRepository.mkdirs();
    }
    doCopyInto(baseFileInRepository);
    return doGetArtifacts(destRepository);
  }

  protected void doCopyInto(File baseFileInRepository) throws IOException {
    List<URL> entries = packagingStrategy.getEntries(this);
    for (URL entryUrl : entries) {
      String fileName = entryUrl.getPath().substring(entryUrl.getPath().lastIndexOf('/') + 1);
      File outputFile = new File(baseFileInRepository, fileName);
      // Files.copy with no options throws when the output file already exists, so the target
      // directory must not already hold these names.
      try (InputStream stream = entryUrl.openStream()) {
        Files.copy(stream, outputFile.toPath());
      }
    }
  }

  /**
   * Every file shares the entry's coordinates; only the extension and the classifier that
   * MavenUtils derives from the file name vary.
   */
  protected List<Artifact> doGetArtifacts(File destRepository) {
    File[] artifactFiles = getArtifactFiles(destRepository);
    List<Artifact> artifacts = new ArrayList<>(artifactFiles.length);
    for (File artifactFile : artifactFiles) {
      String artifactId = getArtifactId();
      String fileName = artifactFile.getName();
      String extension = FilenameUtils.getExtension(fileName);

      String version = getVersion();
      String classifier = MavenUtils.getClassifier(fileName, artifactId, version, extension);

      Artifact artifact =
          new DefaultArtifact(getGroupId(), artifactId, classifier, extension, version, null, artifactFile);
      artifacts.add(artifact);
    }
    return artifacts;
  }

  protected String getVersion() {
    return entrySegments[entrySegments.length - 1];
  }

  protected boolean isSnapshot() {
    return getVersion().endsWith("-SNAPSHOT");
  }

  protected String getArtifactId() {
    return entrySegments[entrySegments.length - 2];
  }

  /**
   * Joins all segments except the last two with dots, e.g. org/mule/foo/1.0.0 gives org.mule; at
   * least three segments are needed for a real group.
   */
  protected String getGroupId() {
    StringBuilder groupIdBuilder = new StringBuilder(entrySegments[0]);
    for (int i = 1; i < entrySegments.length - 2; i++) {
      groupIdBuilder.append(".").append(entrySegments[i]);
    }
    return groupIdBuilder.toString();
  }

  /**
   * Drops one trailing separator from the root and appends each segment, e.g. /m2/ with org and
   * mule gives /m2/org/mule; nothing is created on disk.
   */
  public static File getBaseFileInRepository(File destRepository, String[] segments) {
    String absolutePath = destRepository.getAbsolutePath();
    StringBuilder filePathBuilder =
        new StringBuilder(absolutePath.endsWith(File.separator) ? absolutePath.substring(0, absolutePath.length() - 1)
            : absolutePath);
    for (String segment : segments) {
      filePathBuilder.append(File.separator);
      filePathBuilder.append(segment);
    }
    String filePath = filePathBuilder.toString();
    File baseFileInRepository = new File(filePath);
    return baseFileInRepository;
  }

  /**
   * listFiles returns null when the directory is missing, so existsIn checks existence before
   * calling this.
   */
  protected File[] getArtifactFiles(File destRepository) {
    File baseFileInRepository = getBaseFileInRepository(destRepository, entrySegments);
    Set<String> entryFilenames = getEntryFilenames();
    File[] artifactFiles = baseFileInRepository.listFiles((dir, name) -> entryFilenames.contains(name));
    return artifactFiles;
  }

  /**
   * Returns true when no local file was modified after timestamp, so the bundle copy is treated as
   * the newer one.
   */
  protected boolean isNewerThan(File destRepository) {
    File[] artifactFiles = getArtifactFiles(destRepository);
    return Arrays.stream(artifactFiles).noneMatch(f -> f.lastModified() > timestamp);
  }

  @Override
  public String getEntryPath() {
    return entryPath;
  }

  /**
   * For _fileSize_foo_1.0.jar_1234 the last underscore splits off 1234 as the size and foo_1.0.jar
   * as the name, so underscores inside file names survive.
   */
  private Map<String, Long> initializeFileLengths() {
    Map<String, Long> fileLengths = new HashMap<>();
    Enumeration<URL> entries = bundle.findEntries(basePath + getEntryPath(), "*", false);
    while (entries.hasMoreElements()) {
      URL entryUrl = entries.nextElement();
      String entryName = entryUrl.getPath().substring(entryUrl.getPath().lastIndexOf('/') + 1);

      // Marker entries are named _fileSize_<fileName>_<size>
      if (entryName.startsWith("_fileSize_")) {
        int suffixIndex = entryName.lastIndexOf("_");
        final String fileName = entryName.substring("_fileSize_".length(), suffixIndex);
        final long fileSize = Long.parseLong(entryName.substring(suffixIndex + 1));
        fileLengths.put(fileName, fileSize);
      }
    }
    return fileLengths;
  }

  @Override
  public String toString() {
    return "BundleRepositoryEntry [entryPath=" + getEntryPath() + ", timestamp=" + timestamp + "]";
  }

  /**
   * Asks the strategy for entryPath/name first, only for expected names; a 0 there falls back to
   * the marker map, where an unknown name is stored and returned as 0.
   */
  protected long getFileLength(String name) {
    long size = 0;
    if (getEntryFilenames().contains(name)) {
      String relativePath = (getEntryPath() + "/" + name);
      size = packagingStrategy.getFileLength(relativePath);
    }
    return size != 0 ? size : fileLengths.getOrCompute().computeIfAbsent(name, x -> 0L);
  }

  @Override
  public void setPackagingStrategy(MavenRepositoryPackagingStrategy packagingStrategy) {
    this.packagingStrategy = packagingStrategy;
  }

}
