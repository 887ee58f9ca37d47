/*
 * Serves Maven repository content packaged under a base path inside an OSGi bundle. On
 * construction it loads expected artifact sizes from artifact-sizes.properties, then hands out
 * BundleRepositoryEntry objects bound to itself, lists an entry directory's URLs for copying, and
 * answers the size lookups those entries make. URL searches for several extensions are chained
 * through an inner enumeration.
 */
package org.mule.tooling.core.m2.internal.repo.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.internal.repo.MavenRepositoryEntry;
import org.mule.tooling.core.m2.internal.repo.MavenRepositoryPackagingStrategy;
import org.osgi.framework.Bundle;

public class BundleRepositoryStrategy implements MavenRepositoryPackagingStrategy {

  private String basePath;
  private final Bundle bundle;
  private final long timestamp;
  private final Map<String, Long> fileLengths;

  public BundleRepositoryStrategy(Bundle bundle, String basePath, long timestamp) {
    this.bundle = bundle;
    this.basePath = basePath;
    this.timestamp = timestamp;
    this.fileLengths = initializeSize();
  }

  /**
   * Keys are entry-relative paths such as org/mule/foo/1.0.0/foo-1.0.0.jar and values are byte
   * counts; a missing properties file or a failed read leaves the map empty.
   */
  private Map<String, Long> initializeSize() {
    URL entry = bundle.getEntry(basePath + "artifact-sizes.properties");
    Map<String, Long> fileSizes = new HashMap<>();

    if (entry != null) {
      try (InputStream sizesFile = entry.openStream()) {
        Properties properties = new Properties();
        properties.load(sizesFile);
        properties.forEach((fileEntry, size) -> fileSizes.put((String) fileEntry, Long.valueOf((String) size)));
      } catch (IOException e) {
        MuleCorePlugin.logError("Unexpected error reading properties. The application will still operate normally, but this may affect the performance. Please notify support about this.",
                                e);
      }
    }

    return fileSizes;
  }

  /**
   * Searches recursively per extension, e.g. .jar becomes the pattern *.jar; findEntries returns
   * null when nothing matches, so those results are dropped before chaining.
   */
  @Override
  public Enumeration<URL> getEntryUrls(List<String> extensions) {
    List<Enumeration<URL>> enumerations = extensions.stream()
        .map(extension -> {
          return bundle.findEntries(basePath, "*" + extension, true);
        })
        .filter(Objects::nonNull)
        .collect(Collectors.toList());

    CompositeEnumeration<URL> containerEnumeration = new CompositeEnumeration<>(enumerations);
    return containerEnumeration;
  }

  @Override
  public BundleRepositoryEntry createEntry(String entryPath, Set<String> fileNames) {
    return new BundleRepositoryEntry(timestamp, bundle, basePath, entryPath, fileNames, this);
  }

  /**
   * Lists only the direct children of the entry's directory, so nested directories are not copied.
   */
  @Override
  public List<URL> getEntries(MavenRepositoryEntry entry) {
    Enumeration<URL> entries = bundle.findEntries(basePath + entry.getEntryPath(), "*", false);
    return Collections.list(entries);
  }

  @Override
  public String toString() {
    return "BundleRepositorySource [bundle=" + bundle + ", basePath=" + basePath + ", timestamp=" + timestamp + "]";
  }

  /**
   * nextElement never skips an exhausted source, so callers must call hasMoreElements first; with
   * sources [empty, two items], hasMoreElements moves to the second and returns true.
   */
  private class CompositeEnumeration<T> implements Enumeration<T> {

    private final List<Enumeration<T>> enumerations;
    private Enumeration<T> current;
    private int currentIndex = 0;

    public CompositeEnumeration(List<Enumeration<T>> enumerations) {
      this.enumerations = enumerations;
      this.current = enumerations.isEmpty() ? null : enumerations.get(0);
    }


    @Override
    public boolean hasMoreElements() {
      if (enumerations.isEmpty()) {
        return false;
      } else {
        while (!current.hasMoreElements() && currentIndex < enumerations.size() - 1) {
          currentIndex++;
          current = enumerations.get(currentIndex);
        }
        return current.hasMoreElements();
      }
    }

    @Override
    public T nextElement() {
      return current.nextElement();
    }
  }

  @Override
  public String getFileName(URL entryUrl) {
    String entryPath = entryUrl.getPath();
    return entryPath.substring(entryPath.lastIndexOf('/') + 1);
  }

  /**
   * An unknown path is stored and returned as 0, which BundleRepositoryEntry treats as no recorded
   * size and then checks its marker entries.
   */
  @Override
  public Long getFileLength(String entryRelativePath) {
    return fileLengths.computeIfAbsent(entryRelativePath, x -> 0L);
  }
}
