/*
 * Caches classpath entries per key at two levels. The first is an in-memory LinkedHashMap bounded
 * by a system property (default 30). The second is one JSON file per key, whose location keyToPath
 * provides. get checks memory first, then rebuilds library entries from the file and puts a
 * successful read back into memory. If any stored path no longer exists on disk, get deletes the
 * file and returns empty. storeEntries writes to memory and overwrites the file. Each entry
 * persists only its absolute path, its source attachment and whether it has access rules. Errors
 * are traced and treated as a miss.
 */
package org.mule.tooling.core.runtime.internal;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.stream.Collectors.toList;
import static org.apache.commons.lang3.StringUtils.isEmpty;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.ClasspathEntryUtils;

public class ClasspathContainerCache<T> {

  private static final String CLASSPATH_CACHE_IN_MEMORY_SIZE = "org.mule.tooling.classpath.cache.inMemorySize";
  /**
   * Read once at class initialization; a non-numeric property value makes class initialization
   * fail with NumberFormatException.
   */
  private static final int IN_MEMORY_CACHE_SIZE = Integer.parseInt(System.getProperty(CLASSPATH_CACHE_IN_MEMORY_SIZE, "30"));

  private Function<T, Path> keyToPath;
  private final Gson serializer = new GsonBuilder().create();
  /**
   * Insertion-ordered, so eviction drops the key inserted first, not the least recently read one;
   * the constructor argument is only an initial capacity.
   */
  private Map<T, List<IClasspathEntry>> cachedEntries = new LinkedHashMap<T, List<IClasspathEntry>>(IN_MEMORY_CACHE_SIZE) {

    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(Map.Entry<T, List<IClasspathEntry>> eldest) {
      // Checked after each put: with the default 30, putting a 31st distinct key evicts the
      // oldest.
      if (this.size() > IN_MEMORY_CACHE_SIZE) {
        return true;
      }
      return false;
    }
  };

  public ClasspathContainerCache(Function<T, Path> keyToPath) {
    this.keyToPath = keyToPath;
  }

  public Optional<List<IClasspathEntry>> get(T cacheKey) {
    // A memory hit returns the same list instance that was stored or loaded.
    if (cachedEntries.containsKey(cacheKey)) {
      return of(cachedEntries.get(cacheKey));
    }

    final Path associatedFileFrom = keyToPath.apply(cacheKey);
    if (associatedFileFrom.toFile().exists()) {
      try {
        // The TypeToken keeps the element type that erasure would lose, so Gson builds
        // SimpleClasspathEntry objects rather than maps.
        Type arrayEntriesType = new TypeToken<ArrayList<SimpleClasspathEntry>>() {}.getType();
        List<SimpleClasspathEntry> storedEntries =
            serializer.<List<SimpleClasspathEntry>>fromJson(new String(Files.readAllBytes(associatedFileFrom)), arrayEntriesType);
        List<IClasspathEntry> entries = storedEntries.stream().map(storedEntry -> {
          final org.eclipse.core.runtime.Path entryPath = new org.eclipse.core.runtime.Path(storedEntry.getPath());
          // A null or empty stored attachment becomes an entry with no source attachment.
          final org.eclipse.core.runtime.Path sourceAttachmentPath =
              isEmpty(storedEntry.getSourceAttachment()) ? null : new org.eclipse.core.runtime.Path(storedEntry.getSourceAttachment());
          // The stored flag decides whether the entry is rebuilt with restricted access or as a
          // plain library entry with its attachment.
          if (storedEntry.isRestricted()) {
            return ClasspathEntryUtils.newLibraryEntryWithRestrictAccess(entryPath, sourceAttachmentPath);
          } else {
            return ClasspathEntryUtils.newLibraryEntryWithSourceAttachment(entryPath, sourceAttachmentPath);
          }
        }).collect(toList());

        // Discard the stored file when any of its entries no longer exists on disk
        for (IClasspathEntry entry : entries) {
          if (!entry.getPath().toFile().exists()) {
            associatedFileFrom.toFile().delete();
            // The stale key is not put into memory, so the next call finds no file and also
            // misses.
            return empty();
          }
        }
        cachedEntries.put(cacheKey, entries);
        return of(entries);
      } catch (Exception ex) {
        // A parse or read failure is only traced; the file is kept, and the call falls through to
        // empty.
        MuleCorePlugin.debugTracer().trace("/debug/classpath-cache", "Unexpected error retrieving cached classpath", ex);
      }
    }

    return empty();
  }

  /**
   * Memory is updated before the file is written, so a failed write still leaves the entries in
   * memory for this session.
   */
  public void storeEntries(T cacheKey, List<IClasspathEntry> entries) {
    File classloaderFile = this.keyToPath.apply(cacheKey).toFile();
    cachedEntries.put(cacheKey, entries);
    try (FileOutputStream cachedClasspath = new FileOutputStream(classloaderFile)) {
      cachedClasspath.write(serializer
          .toJson(entries.stream().map(entry -> {
                               String absolutePath = entry.getPath().toFile().getAbsolutePath();
                               IPath sourceAttachmentPath = entry.getSourceAttachmentPath();
                               String sourcePath = sourceAttachmentPath != null ? sourceAttachmentPath.toFile().getAbsolutePath() : null;
                               // Any access rule at all is saved as a single flag, so the exact
                               // rules are not kept; on reload they become whatever the
                               // restricted-access helper creates.
                               boolean restrictAccess = entry.getAccessRules().length > 0;
                               return new SimpleClasspathEntry(absolutePath, sourcePath, restrictAccess);
                             })
                             .collect(toList()))
          .getBytes());
    } catch (Exception ex) {
      MuleCorePlugin.debugTracer().trace("/debug/classpath-cache", "Unexpected error storing classpath entries", ex);
    }
  }

  /**
   * The flat JSON shape of one stored entry; its field names become the JSON keys.
   */
  private static final class SimpleClasspathEntry {

    private String path;
    private String sourceAttachment;
    private boolean restricted;

    public SimpleClasspathEntry(String path, String sourceAttachment, boolean restricted) {
      super();
      this.path = path;
      this.sourceAttachment = sourceAttachment;
      this.restricted = restricted;
    }

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public String getSourceAttachment() {
      return sourceAttachment;
    }

    public void setSourceAttachment(String sourceAttachment) {
      this.sourceAttachment = sourceAttachment;
    }

    public boolean isRestricted() {
      return restricted;
    }

    public void setRestricted(boolean restricted) {
      this.restricted = restricted;
    }

  }
}
