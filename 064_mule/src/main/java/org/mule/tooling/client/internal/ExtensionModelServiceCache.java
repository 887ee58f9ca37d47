/*
 * Caches the extension models of plugin bundles in a Guava in-memory cache and, when a disk-store
 * system property is set, also in files under a folder for each tooling version. Each cache key is
 * the bundle's folder path built from group, artifact and version. On a miss, the loading callable
 * first tries to read a JSON model plus an XSD schema from disk, and only calls the service's
 * loader when that fails. It then writes a present result back to disk, after invalidating older
 * SNAPSHOT entries of the same artifact. Size, expiry and disk path are read from system
 * properties once, in the constructor, and runtime extension models are kept in a field after
 * their first load.
 */
package org.mule.tooling.client.internal;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.maven.artifact.ArtifactUtils;
import org.json.JSONObject;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.core.api.util.PropertiesUtils;
import org.mule.runtime.extension.api.persistence.ExtensionModelJsonSerializer;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.internal.utils.ServiceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the bundleDependency information and caches it in order to speed up the loading.
 * The cache can be persisted to disk to survive reboots.
 *
 */
public class ExtensionModelServiceCache implements Disposable {

  private static final String TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_MAXIMUM_SIZE = "tooling.client.ExtensionModelServiceCache.maximumSize";
  private static final String TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_EXPIRE_AFTER_ACCESS = "tooling.client.ExtensionModelServiceCache.expireAfterAccess";
  private static final String TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_DISKSTORE_PATH = "tooling.client.ExtensionModelServiceCache.diskStore.path";

  private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionModelServiceCache.class);
  /**
   * Parsed by cacheMaximumSize when the maximum-size system property is unset.
   */
  private static final String DEFAULT_MAX_SIZE = "100"; // 100 extension model information by default

  /**
   * Both keys must be present in a persisted JSON file, otherwise loadExtensionModelFromDisk
   * ignores the file.
   */
  private static final String MIN_MULE_VERSION = "minMuleVersion";
  private static final String EXTENSION_MODEL = "extensionModel";
  /**
   * Property in the per-entry metadata file holding that entry's cache key, read back by
   * collectPreviousKeys to invalidate stale SNAPSHOT entries.
   */
  public static final String METADATA_KEY = "metadataKey";

  public static final String METADATA_CACHE_PROPERTIES_FILE_NAME = "metadata-cache.properties";

  /**
   * Values are Optional so that a bundle whose loader returns no extension is cached too, since a
   * Guava cache cannot hold null values.
   */
  private Cache<String, Optional<LoadedExtensionInformation>> extensionModelsByArtifact;
  /**
   * Filled by the first loadRuntimeExtensionModels call and returned as is afterwards.
   */
  private List<ExtensionModel> runtimeExtensionModels;
  /**
   * Null means memory-only caching; once the constructor finishes it points at the tooling-version
   * subfolder.
   */
  private File diskStorePath;

  private Integer cacheMaximumSize() {
    // A non-numeric value throws NumberFormatException, and zero or a negative value fails
    // checkArgument; the default "100" allows 100 entries.
    Integer cacheSize = Integer.valueOf(System.getProperty(TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_MAXIMUM_SIZE, DEFAULT_MAX_SIZE));
    Preconditions.checkArgument(cacheSize > 0, String.format("Wrong value %d provided in system property %s, the cache cannot be less that zero", cacheSize, TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_MAXIMUM_SIZE));
    return cacheSize;
  }

  private Optional<Long> cacheExpireAfterAccess() {
    if (System.getProperty(TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_EXPIRE_AFTER_ACCESS) == null) {
      return Optional.empty();
    }

    // The value is in seconds, because the constructor passes it with TimeUnit.SECONDS; for
    // example 3600 drops an entry that has not been read for an hour.
    Long cacheSize = Long.valueOf(System.getProperty(TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_EXPIRE_AFTER_ACCESS));
    Preconditions.checkArgument(cacheSize > 0, String.format("Wrong value %d provided in system property %s, cacheExpireAfterAccess cannot be less that zero", cacheSize, TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_EXPIRE_AFTER_ACCESS));
    return Optional.of(cacheSize);
  }

  /**
   * Returns null when the property is unset; when the folder is missing and mkdirs returns false,
   * checkArgument throws and construction fails.
   */
  private File diskStorePath() {
    // If system property is null, user doesn't need persistence
    if (System.getProperty(TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_DISKSTORE_PATH) == null) {
      return null;
    }

    File diskStorePath = new File(System.getProperty(TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_DISKSTORE_PATH));
    if (!diskStorePath.exists()) {
      boolean created = diskStorePath.mkdirs();
      Preconditions.checkArgument(created, String.format("Couldn't create folders Extension Model service cache persistent data using path %s", diskStorePath));
    }
    return diskStorePath;
  }

  public ExtensionModelServiceCache(String toolingVersion) {
    // Same as the two-argument constructor with statistics recording off.
    this(toolingVersion, false);
  }


  public ExtensionModelServiceCache(String toolingVersion, boolean recordStats) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Initialising Extension Model Service cache");
    }

    CacheBuilder builder = CacheBuilder.newBuilder()
        .maximumSize(cacheMaximumSize());
    // With no expiry property, entries leave only through size eviction or explicit invalidation.
    cacheExpireAfterAccess().ifPresent(value -> builder.expireAfterAccess(value, TimeUnit.SECONDS));

    if (recordStats) {
      // Without this, Guava's stats() returns all-zero counters, so getCacheStats is only useful
      // when recordStats was true.
      builder.recordStats();
    }

    diskStorePath = diskStorePath();
    if (diskStorePath != null) {
      // Each tooling version gets its own subfolder, so files written under one version are never
      // read by another; for example a property of /tmp/cache and version 4.3.0 give
      // /tmp/cache/4.3.0.
      diskStorePath = new File(diskStorePath, toolingVersion);
      if (!diskStorePath.exists()) {
        boolean created = diskStorePath.mkdirs();
        Preconditions.checkArgument(created, String.format("Couldn't create folders Extension Model service cache persistent data using path %s", diskStorePath));
      }

      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Enabling cache persistence for Extension Model Service on path '{}'", diskStorePath.getAbsolutePath());
      }
    } else if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Extension Model Service cache working in memory only");
    }

    this.extensionModelsByArtifact = builder.build();
  }

  public Optional<LoadedExtensionInformation> loadExtensionInformation(BundleDependency bundleDependency, InternalExtensionModelService extensionModelService) {
    // Cache.get runs the callable only when the key is missing; Guava wraps any exception the
    // callable throws in an ExecutionException before it reaches executeHandlingException.
    return ServiceUtils.executeHandlingException(() -> extensionModelsByArtifact.get(newCacheKey(bundleDependency), generateExtensionModelInformation(bundleDependency, () -> extensionModelService.loadExtensionData(bundleDependency.getDescriptor()))));
  }

  public Set<ExtensionModel> loadExtensionModels(List<ArtifactClassLoader> artifactPluginClassLoaders, InternalExtensionModelService extensionModelService) {
    Set<ExtensionModel> extensionModels = Sets.newHashSet();
    for (ArtifactClassLoader artifactClassLoader : artifactPluginClassLoaders) {
      // Builds the same kind of BundleDependency that the other entry points use, so a plugin
      // reached through a class loader shares its key with one reached through a file.
      BundleDependency bundleDependency = createBundleDependency(artifactClassLoader.getArtifactDescriptor());
      Optional<LoadedExtensionInformation> loadedExtensionInformation =
          ServiceUtils.executeHandlingException(() -> extensionModelsByArtifact.get(newCacheKey(bundleDependency), generateExtensionModelInformation(bundleDependency, () -> extensionModelService.loadExtensionData(artifactClassLoader, artifactPluginClassLoaders))));
      // Bundles with no extension are skipped, so the set can hold fewer models than there are
      // class loaders, and equal models collapse into one.
      loadedExtensionInformation.ifPresent(modelInformation -> extensionModels.add(modelInformation.getExtensionModel()));
    }
    return extensionModels;
  }

  /**
   * The returned callable only runs on an in-memory miss, and works in this order: read from disk,
   * else call modelLoader, then persist a present result.
   */
  private Callable<Optional<LoadedExtensionInformation>> generateExtensionModelInformation(final BundleDependency bundleDependency, Supplier<Optional<LoadedExtensionInformation>> modelLoader) {
    return () -> {
      // The plugin file is needed because normalized SNAPSHOT paths include its last-modified
      // time.
      File pluginFile = getBundleDependencyFile(bundleDependency);
      BundleDescriptor bundleDescriptor = bundleDependency.getDescriptor();
      // Loads from disk
      return readExtensionModelData(pluginFile, bundleDescriptor).orElseGet(() -> {
        // In cases when loading extension model is very expensive, only one thread will do it,
        // the others will wait for that one to finish. Ideally these are executed from a non io thread.
        Optional<LoadedExtensionInformation> extensionInformationOptional = modelLoader.get();
        // Only present results are persisted; an absent result stays in memory only.
        extensionInformationOptional.ifPresent(extensionInformation -> {
          if (diskStorePath != null) {
            // The key is also the relative folder of the entry's files, so it is used to locate
            // the folder to write into or to delete.
            String cacheKey = newCacheKey(bundleDependency);
            try {
              File extensionModelPersistenceDirectory = getExtensionModelPersistenceDirectory(cacheKey);

              // Returns nothing for release versions; for SNAPSHOTs it removes both the in-memory
              // entry and the folder of every older copy before the new one is written.
              collectPreviousKeys(bundleDescriptor, pluginFile)
                  .stream()
                  .forEach(keyToBeInvalidated -> {
                    extensionModelsByArtifact.invalidate(keyToBeInvalidated);
                    FileUtils.deleteQuietly(getExtensionModelPersistenceDirectory(keyToBeInvalidated));
                  });

              Properties content = new Properties();
              content.setProperty(METADATA_KEY, cacheKey);
              // Writes nothing for release versions, because collectPreviousKeys only needs the
              // metadata of SNAPSHOT entries.
              writeCacheMetadata(bundleDescriptor, extensionModelPersistenceDirectory, content);
              writeExtensionModelToDisk(bundleDescriptor, pluginFile, extensionInformation);
            } catch (Exception e) {
              if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Error while writing {} Extension Model to disk, error: '{}'. Using in-memory cache without persistence for this entry", bundleDescriptor, e.getMessage());
              }
              FileUtils.deleteQuietly(getExtensionModelPersistenceDirectory(cacheKey));
            }
          }
        });
        return extensionInformationOptional;
      });
    };
  }

  /**
   * An empty outer Optional means "not on disk, call the loader". A present outer Optional holding
   * an empty inner one means the disk entry was read but holds no valid model, and that absent
   * result is cached without calling the loader. Read errors are logged and give an empty outer
   * Optional, so the model is loaded again.
   */
  private Optional<Optional<LoadedExtensionInformation>> readExtensionModelData(File pluginFile, BundleDescriptor bundleDescriptor) {
    if (diskStorePath != null && existExtensionDataFiles(bundleDescriptor, pluginFile)) {
      try {
        return Optional.of(loadExtensionModelFromDisk(bundleDescriptor, pluginFile));
      } catch (Exception e) {
        if (LOGGER.isWarnEnabled()) {
          LOGGER.warn("Error while loading {} Extension Model from file data, error: '{}'. It will be loaded again from jar file and writing to disk again", bundleDescriptor, e.getMessage());
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Checks if both files are present
   */
  private boolean existExtensionDataFiles(BundleDescriptor bundleDescriptor, File pluginFile) {
    // Both the JSON model and the XSD schema must exist before the disk entry is used.
    return getExtensionModelPersistenceFile(bundleDescriptor, pluginFile).exists() &&
        getExtensionSchemaPersistenceFile(bundleDescriptor, pluginFile).exists();
  }

  private String newCacheKey(BundleDependency bundleDependency) {
    // No extension is passed, so the key is only the folder path; for example
    // org.example:foo:1.0.0 gives "org/example/foo/1.0.0".
    return getPathForBundleDescriptor(bundleDependency.getDescriptor(), getBundleDependencyFile(bundleDependency), Optional.empty());
  }

  private File getBundleDependencyFile(BundleDependency bundleDependency) {
    try {
      return FileUtils.toFile(bundleDependency.getBundleUri().toURL());
    } catch (MalformedURLException e) {
      // A bundle URI that cannot be turned into a URL fails the whole lookup with an unchecked
      // exception.
      throw new RuntimeException(String.format("Error while getting artifact file for %s", bundleDependency), e);
    }
  }

  private Optional<LoadedExtensionInformation> loadExtensionModelFromDisk(BundleDescriptor bundleDescriptor, File pluginFile) {
    // The elapsed time is logged in the finally block, so it is reported on failure as well as on
    // success.
    long startTime = System.nanoTime();
    try {
      File extensionModelFile = getExtensionModelPersistenceFile(bundleDescriptor, pluginFile);

      String content = FileUtils.readFileToString(extensionModelFile, Charset.defaultCharset());

      JSONObject jsonObject = new JSONObject(content);
      // An empty JSON object gives an empty result, which readExtensionModelData treats as a
      // cached "no extension" answer.
      if (jsonObject.length() == 0) {
        // Json file was created
        return Optional.empty();
      }
      // A file missing either key is also treated as "no extension" instead of failing, so it is
      // not reloaded until it is removed.
      if (!jsonObject.has(MIN_MULE_VERSION) || !jsonObject.has(EXTENSION_MODEL)) {
        if (LOGGER.isWarnEnabled()) {
          LOGGER.warn("Ignoring file for {} as its content is invalid", bundleDescriptor);
        }
        return Optional.empty();
      }

      ExtensionModel extensionModel = new ExtensionModelJsonSerializer().deserialize(jsonObject.get(EXTENSION_MODEL).toString());

      // The schema file is only read the first time the LazyValue is asked for it, and a missing
      // schema yields an empty string.
      return Optional.of(new LoadedExtensionInformation(extensionModel, new LazyValue<>(() -> {
        File schemaFile = getExtensionSchemaPersistenceFile(bundleDescriptor, pluginFile);
        if (!schemaFile.exists()) {
          if (LOGGER.isInfoEnabled()) {
            LOGGER.info("No schema file found from disk cache for {}", bundleDescriptor);
          }
          return "";
        }

        try {
          return FileUtils.readFileToString(schemaFile, Charset.defaultCharset());
        } catch (IOException e1) {
          // A failed schema read shows up as an UncheckedIOException when the schema is requested,
          // not while the model is loaded.
          throw new UncheckedIOException(e1);
        }
      }), jsonObject.getString(MIN_MULE_VERSION)));

    } catch (IOException e) {
      // Caught by readExtensionModelData, which then falls back to loading from the plugin.
      throw new UncheckedIOException(e);
    } finally {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Extension model for {} loaded from file disk in {}ms", bundleDescriptor, TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime)));
      }
    }
  }

  /**
   * In case of SNAPSHOT artifacts, the {@link BundleDescriptor#version} isn't normalized and users can pass a timestamped SNAPSHOT
   */
  private List<String> collectPreviousKeys(BundleDescriptor bundleDescriptor, File pluginFile) {
    // Release versions have a single folder per version, so there is nothing to invalidate.
    if (!ArtifactUtils.isSnapshot(bundleDescriptor.getVersion())) {
      return Collections.emptyList();
    }

    List<String> keysToBeInvalidated = Lists.newArrayList();
    // Starts from every subfolder of the artifact folder, meaning every cached version.
    IOFileFilter filter = DirectoryFileFilter.INSTANCE;
    // For a timestamped SNAPSHOT (version differs from base version) the folder named exactly
    // after this version is kept; for a normalized SNAPSHOT every folder is collected, because
    // those names carry a last-modified suffix.
    if (!bundleDescriptor.getVersion().equals(bundleDescriptor.getBaseVersion())) {
      // When base and version are equals, it means the artifact being requested vis maven coordinates is a SNAPSHOT
      filter = new AndFileFilter(filter, new NotFileFilter(new NameFileFilter(bundleDescriptor.getVersion())));
    }
    // The JSON file's parent is the version folder and the grandparent is the artifact folder; for
    // example .../org/example/foo/1.0-SNAPSHOT-123/foo-1.0-SNAPSHOT.json lists
    // .../org/example/foo.
    File[] directories = getExtensionModelPersistenceFile(bundleDescriptor, pluginFile).getParentFile()
        .getParentFile()
        .listFiles((FilenameFilter) filter);

    // listFiles returns null when the artifact folder does not exist yet or cannot be read.
    if (directories != null) {
      for (File directory : directories) {
        // A folder without a metadata file makes readCacheMetadata throw an UncheckedIOException,
        // which stops collecting keys.
        keysToBeInvalidated.add(readCacheMetadata(directory).getProperty(METADATA_KEY));
      }
    }
    return keysToBeInvalidated;
  }

  private Properties readCacheMetadata(File directory) {
    // The metadata file sits next to the model files inside the entry folder.
    try (InputStream inputStream = new FileInputStream(new File(directory, METADATA_CACHE_PROPERTIES_FILE_NAME))) {
      return PropertiesUtils.loadProperties(inputStream);
    } catch (IOException e) {
      throw new UncheckedIOException(String.format("Error while reading cache entry metadata from %s", directory), e);
    }
  }

  /**
   * Release versions get no metadata file, matching collectPreviousKeys, which never looks for
   * one.
   */
  private void writeCacheMetadata(BundleDescriptor bundleDescriptor, File directory, Properties content) {
    if (!ArtifactUtils.isSnapshot(bundleDescriptor.getVersion())) {
      return;
    }

    if (!directory.exists()) {
      // The folder may not exist yet, because metadata is written before the model files.
      directory.mkdirs();
    }
    File cacheMetadataFile = new File(directory, METADATA_CACHE_PROPERTIES_FILE_NAME);
    // Opened with append set to false, so an existing file is overwritten.
    try (OutputStream outputStream = new FileOutputStream(cacheMetadataFile, false)) {
      content.store(outputStream, "Writing metadata file for cache entry");
    } catch (IOException e) {
      if (LOGGER.isWarnEnabled()) {
        LOGGER.warn(String.format("Couldn't write to disk Extension Model cache metadata '%s'", cacheMetadataFile.getAbsolutePath()), e);
      }
      // Errors are logged rather than thrown, so the caller goes on to write the model files even
      // without metadata.
      if (cacheMetadataFile.exists()) {
        FileUtils.deleteQuietly(cacheMetadataFile);
      }
    }
  }

  private File getExtensionModelPersistenceDirectory(String key) {
    // Only called when diskStorePath is not null, since resolving against a null path would fail.
    return diskStorePath.toPath().resolve(key).toFile();
  }

  /**
   * Mirrors the Maven repository layout: dots in the group become folders, followed by artifact
   * and version, for example "org/example/foo/1.0.0".
   */
  private String getExtensionModelPersistenceDirectoryPath(BundleDescriptor bundleDescriptor, File pluginFile) {
    StringBuilder path = new StringBuilder(128);
    path.append(bundleDescriptor.getGroupId().replace('.', '/'))
        .append('/');
    path.append(bundleDescriptor.getArtifactId()).append('/');
    path.append(bundleDescriptor.getVersion());
    if (isNormalizedSnapshotVersion(bundleDescriptor)) {
      // In case the user is requesting a snapshot from maven coordinates, and there are cached schemas that were
      // associated to a time-stamped SNAPSHOT artifact, we must make sure a different metadata is build for the newly
      // cached one.
      path.append("-").append(pluginFile.lastModified());
    }

    return path.toString();
  }

  private File getExtensionModelPersistenceFile(BundleDescriptor bundleDescriptor, File pluginFile) {
    // The JSON model file inside the entry folder.
    return diskStorePath.toPath().resolve(getPathForBundleDescriptor(bundleDescriptor, pluginFile, Optional.of("json"))).toFile();
  }

  private File getExtensionSchemaPersistenceFile(BundleDescriptor bundleDescriptor, File pluginFile) {
    // The XSD schema file in the same folder as the JSON model.
    return diskStorePath.toPath().resolve(getPathForBundleDescriptor(bundleDescriptor, pluginFile, Optional.of("xsd"))).toFile();
  }

  /**
   * Writes in the same folder the extension model schema and json file for faster loading
   */
  private void writeExtensionModelToDisk(BundleDescriptor bundleDescriptor, File pluginFile, LoadedExtensionInformation extensionInformation) {
    File extensionModelFile = getExtensionModelPersistenceFile(bundleDescriptor, pluginFile);
    File extensionSchemaFile = getExtensionSchemaPersistenceFile(bundleDescriptor, pluginFile);
    long startTime = System.nanoTime();

    JSONObject jsonObject = new JSONObject();
    jsonObject.put(MIN_MULE_VERSION, extensionInformation.getMinMuleVersion());
    // The model is serialized to a string and parsed again so it nests as a JSON object;
    // loadExtensionModelFromDisk reverses this with get(...).toString().
    jsonObject.put(EXTENSION_MODEL, new JSONObject(new ExtensionModelJsonSerializer(false).serialize(extensionInformation.getExtensionModel())));
    try {
      // Written with two-space indentation, overwriting any existing file rather than appending.
      FileUtils.writeStringToFile(extensionModelFile, jsonObject.toString(2), Charset.defaultCharset(), false);
      // Calling get() on the schema produces it here if it has not been produced yet, so its cost
      // is paid while persisting.
      FileUtils.writeStringToFile(extensionSchemaFile, extensionInformation.getSchema().get(), Charset.defaultCharset(), false);

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Extension model data for {} written to file disk in {}ms", bundleDescriptor, TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime)));
      }
    } catch (IOException e) {
      if (LOGGER.isWarnEnabled()) {
        LOGGER.warn(String.format("Couldn't write to disk data for Extension Model '%s'", bundleDescriptor), e);
      }
      // Both files are removed on failure, so existExtensionDataFiles is false and the next miss
      // loads from the plugin again.
      if (extensionModelFile.exists()) {
        FileUtils.deleteQuietly(extensionModelFile);
      }
      if (extensionSchemaFile.exists()) {
        FileUtils.deleteQuietly(extensionSchemaFile);
      }
    }
  }

  /**
   * With an extension, the file name is appended to the folder path; for example classifier
   * mule-plugin and extension json give "org/example/foo/1.0.0/foo-1.0.0-mule-plugin.json".
   */
  private String getPathForBundleDescriptor(BundleDescriptor bundleDescriptor, File pluginFile, Optional<String> extensionOptional) {
    StringBuilder path = new StringBuilder(getExtensionModelPersistenceDirectoryPath(bundleDescriptor, pluginFile));
    extensionOptional.ifPresent(extension -> {
      path.append('/');
      path.append(bundleDescriptor.getArtifactId()).append('-');
      path.append(bundleDescriptor.getVersion());

      if (bundleDescriptor.getClassifier().isPresent()) {
        path.append('-').append(bundleDescriptor.getClassifier().get());
      }
      path.append('.').append(extension);
    });
    return path.toString();
  }

  private boolean isNormalizedSnapshotVersion(BundleDescriptor bundleDescriptor) {
    // BaseVersion won't normalize the version, they are the same as version
    return ArtifactUtils.isSnapshot(bundleDescriptor.getVersion()) && bundleDescriptor.getVersion().equals(bundleDescriptor.getBaseVersion());
  }

  public Optional<LoadedExtensionInformation> loadExtensionInformation(File plugin, InternalExtensionModelService extensionModelService) {
    // Reads the descriptor through the service, then builds a dependency pointing at the file, so
    // file lookups share keys and disk paths with dependency lookups.
    BundleDescriptor bundleDescriptor = extensionModelService.readBundleDescriptor(plugin);
    return loadExtensionInformation(new BundleDependency.Builder().setDescriptor(bundleDescriptor).setBundleUri(plugin.toURI()).build(), extensionModelService);
  }

  public List<ExtensionModel> loadRuntimeExtensionModels(InternalExtensionModelService extensionModelService) {
    // Only the first call uses the passed service; later calls return the stored list even when a
    // different service is passed.
    if (runtimeExtensionModels == null) {
      runtimeExtensionModels = extensionModelService.loadRuntimeExtensionModels();
    }

    return runtimeExtensionModels;
  }

  @Override
  public void dispose() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Disposing Extension Model Service cache");
    }
    // Clears only the in-memory entries; persisted files stay on disk for the next instance with
    // the same tooling version.
    extensionModelsByArtifact.invalidateAll();
  }

  public CacheStats getCacheStats() {
    return extensionModelsByArtifact.stats();
  }

  /**
   * Copies the runtime bundle descriptor into the pom-parser model, setting base version only when
   * it is not null. The bundle URI is the first URL of the class loader configuration, and a
   * URISyntaxException is rethrown unchecked.
   */
  private BundleDependency createBundleDependency(ArtifactDescriptor artifactDescriptor) {
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor bundleDescriptor = artifactDescriptor.getBundleDescriptor();
    try {
      org.mule.maven.pom.parser.api.model.BundleDescriptor.Builder bundleDescriptorBuilder = new org.mule.maven.pom.parser.api.model.BundleDescriptor.Builder();
      bundleDescriptorBuilder.setGroupId(bundleDescriptor.getGroupId())
          .setArtifactId(bundleDescriptor.getArtifactId());
      if (bundleDescriptor.getBaseVersion() != null) {
        bundleDescriptorBuilder.setBaseVersion(bundleDescriptor.getBaseVersion());
      }

      bundleDescriptorBuilder
          .setVersion(bundleDescriptor.getVersion())
          .setType(bundleDescriptor.getType())
          .setClassifier(bundleDescriptor.getClassifier().orElse(null));

      return new org.mule.maven.pom.parser.api.model.BundleDependency.Builder()
          .setBundleUri(artifactDescriptor.getClassLoaderConfiguration().getUrls()[0].toURI())
          .setDescriptor(bundleDescriptorBuilder.build())
          .build();
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }
}
