/*
 * Tests the disk-backed extension model cache end to end. Each test builds a fresh
 * ExtensionModelServiceCache through withSystemProperty, which points its disk store at a JUnit
 * temporary folder and disposes the cache afterwards. A Mockito mock of
 * InternalExtensionModelService sits behind the cache and returns canned
 * LoadedExtensionInformation for a given BundleDescriptor, while the helpers build matching
 * descriptors, dependencies and minimal extension models. Assertions check the returned model, the
 * Guava CacheStats counters and the directory tree left in the temporary folder. Two tests run two
 * cache instances in a row over the same folder, so the second instance reads what the first
 * persisted when it was disposed.
 */
package org.mule.tooling.client.internal;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.collection.IsArrayWithSize.arrayWithSize;
import static org.junit.Assert.assertThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.google.common.cache.CacheStats;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.tooling.client.test.utils.CheckedConsumer;

@RunWith(MockitoJUnitRunner.class)
public class ExtensionModelServiceCacheTestCase {

  /**
   * The group id parts are kept separate because the tests expect each one as its own directory
   * level. GROUP_ID joins them with dots into org.mule.connectors, while the expected disk path is
   * root/4.2.0/org/mule/connectors/mule-http-connector/<version>.
   */
  private static final String ORG = "org";
  private static final String MULE = "mule";
  private static final String CONNECTORS = "connectors";

  private static final String GROUP_ID = ORG + "." + MULE + "." + CONNECTORS;
  private static final String ARTIFACT_ID = "mule-http-connector";
  private static final String JAR = "jar";
  private static final String MULE_PLUGIN = "mule-plugin";
  private static final String HTTP = "http";
  private static final String HTTP_MODIFIED_DESCRIPTION = HTTP + " modified";
  /**
   * Schema text the mocked service hands back. These tests only compare it as a string.
   */
  private static final String HTTP_XSD_CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "\n" +
      "<xs:schema xmlns:mule=\"http://www.garletia.org/schema/mule/core\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://www.garletia.org/schema/mule/http\" attributeFormDefault=\"unqualified\" elementFormDefault=\"qualified\">\n" +
      "  <xsd:element name=\"http\" type=\"HTTP\" />\n" +
      "</xs:schema>";
  /**
   * Differs from HTTP_XSD_CONTENT only in the element type, so schemaShouldBeLoadedLazily can tell
   * which of the two texts getSchema returned.
   */
  private static final String HTTP_XSD_MODIFIED_CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "\n" +
      "<xs:schema xmlns:mule=\"http://www.garletia.org/schema/mule/core\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://www.garletia.org/schema/mule/http\" attributeFormDefault=\"unqualified\" elementFormDefault=\"qualified\">\n" +
      "  <xsd:element name=\"http\" type=\"HTTP Type\" />\n" +
      "</xs:schema>";
  /**
   * Tooling version given to the cache. It is the first directory level under the disk store root
   * in every path the tests check.
   */
  private static final String TOOLING_VERSION = "4.2.0";
  /**
   * Minimum runtime version carried in each LoadedExtensionInformation. No test asserts on it.
   */
  private static final String MIN_MULE_VERSION = "4.1.0";
  /**
   * System property naming the disk store directory. withSystemProperty sets it to the temporary
   * folder for the life of one cache.
   */
  private static final String TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_DISK_STORE_PATH =
      "tooling.client.ExtensionModelServiceCache.diskStore.path";
  /**
   * Gives each test method a fresh folder that is deleted afterwards. Disk state never leaks
   * between tests, but the two caches inside one test share it.
   */
  @Rule
  public TemporaryFolder temporaryFolder = new TemporaryFolder();

  /**
   * Injected by MockitoJUnitRunner and shared by every cache instance within a test method. verify
   * on it counts how many loads reached the underlying service.
   */
  @Mock
  private InternalExtensionModelService mockExtensionModelService;

  /**
   * Two timestamped snapshots of one base version are loaded in turn. The second must replace the
   * first's directory, leaving a single version folder under the artifact.
   */
  @Test
  public void removePreviousDataWhenSnapshotChangesUsingTimestampedVersions() {
    withSystemProperty(temporaryFolder.getRoot(), TOOLING_VERSION, cachedExtensionModelService -> {
      String baseVersion = "1.5.0-SNAPSHOT";
      String versionV1 = "1.5.0-20181228.162716-230";
      File pluginFileV1 = temporaryFolder.newFile();
      ExtensionModel extensionModel = createExtensionModel(HTTP, versionV1, HTTP);
      LoadedExtensionInformation loadedExtensionInformation =
          new LoadedExtensionInformation(extensionModel, new LazyValue<>(HTTP_XSD_CONTENT), MIN_MULE_VERSION);
      // eq matches on BundleDescriptor equality. The stub answers only when the cache passes a
      // descriptor with exactly this version and base version; any other call gets Mockito's
      // default.
      when(mockExtensionModelService.loadExtensionData(eq(createBundleDescriptor(versionV1, baseVersion))))
          .thenReturn(Optional.of(loadedExtensionInformation));
      Optional<LoadedExtensionInformation> fetchedExtensionInformation = cachedExtensionModelService
          .loadExtensionInformation(createBundleDependency(pluginFileV1, versionV1, baseVersion), mockExtensionModelService);
      assertThat(fetchedExtensionInformation, is(not(Optional.empty())));
      assertThat(fetchedExtensionInformation.get().getExtensionModel().getVersion(), equalTo(versionV1));
      File resourcesDirectoryRootFolder =
          temporaryFolder.getRoot().toPath().resolve(Paths.get(TOOLING_VERSION, ORG, MULE, CONNECTORS, ARTIFACT_ID)).toFile();
      assertThat(resourcesDirectoryRootFolder.exists(), is(true));
      // After the first load there is exactly one version directory, and a snapshot directory
      // holds three entries.
      assertThat(resourcesDirectoryRootFolder.list(), arrayWithSize(1));
      File resourcesDirectoryV1 = resourcesDirectoryRootFolder.toPath().resolve(Paths.get(versionV1)).toFile();
      assertThat(resourcesDirectoryV1.exists(), is(true));
      assertThat(resourcesDirectoryV1.list(), arrayWithSize(3));
      // The first request counts as one miss and one load, with nothing evicted yet.
      CacheStats cacheStats = cachedExtensionModelService.getCacheStats();
      assertThat(cacheStats.missCount(), is(1L));
      assertThat(cacheStats.loadCount(), is(1L));
      assertThat(cacheStats.evictionCount(), is(0L));
      String versionV2 = "1.5.0-20181228.183748-231";
      File pluginFileV2 = temporaryFolder.newFile();
      extensionModel = createExtensionModel(HTTP, versionV2, HTTP);
      loadedExtensionInformation = new LoadedExtensionInformation(extensionModel, new LazyValue<>(HTTP_XSD_CONTENT), MIN_MULE_VERSION);
      // A second stub for the V2 descriptor; the V1 stub stays in place because the descriptors
      // differ.
      when(mockExtensionModelService.loadExtensionData(eq(createBundleDescriptor(versionV2, baseVersion))))
          .thenReturn(Optional.of(loadedExtensionInformation));
      fetchedExtensionInformation = cachedExtensionModelService
          .loadExtensionInformation(createBundleDependency(pluginFileV2, versionV2, baseVersion), mockExtensionModelService);
      assertThat(fetchedExtensionInformation, is(not(Optional.empty())));
      assertThat(fetchedExtensionInformation.get().getExtensionModel().getVersion(), equalTo(versionV2));
      resourcesDirectoryRootFolder =
          temporaryFolder.getRoot().toPath().resolve(Paths.get(TOOLING_VERSION, ORG, MULE, CONNECTORS, ARTIFACT_ID)).toFile();
      assertThat(resourcesDirectoryRootFolder.exists(), is(true));
      // Still one directory, because the V1 folder was removed when V2, which has the same base
      // version, was stored.
      assertThat(resourcesDirectoryRootFolder.list(), arrayWithSize(1));
      File resourcesDirectoryV2 = resourcesDirectoryRootFolder.toPath().resolve(Paths.get(versionV2)).toFile();
      assertThat(resourcesDirectoryV2.exists(), is(true));
      assertThat(resourcesDirectoryV2.list(), arrayWithSize(3));
      cacheStats = cachedExtensionModelService.getCacheStats();
      // Both requests missed because their versions differ, so each one was loaded.
      assertThat(cacheStats.missCount(), is(2L));
      assertThat(cacheStats.loadCount(), is(2L));
      assertThat(resourcesDirectoryV1.exists(), is(false));
    });
  }

  /**
   * The same literal snapshot version is loaded twice. Only the plugin file's timestamp changes in
   * between, and that change must trigger a reload into a new directory.
   */
  @Test
  public void removePreviousDataWhenSnapshotChangesUsingNormalizedSnapshotVersions() {
    withSystemProperty(temporaryFolder.getRoot(), TOOLING_VERSION, cachedExtensionModelService -> {
      String baseVersion = "1.5.0-SNAPSHOT";
      String version = "1.5.0-SNAPSHOT";
      File pluginFile = temporaryFolder.newFile();
      BundleDescriptor bundleDescriptor = createBundleDescriptor(version, baseVersion);
      ExtensionModel extensionModel = createExtensionModel(HTTP, version, HTTP);
      LoadedExtensionInformation loadedExtensionInformation =
          new LoadedExtensionInformation(extensionModel, new LazyValue<>(HTTP_XSD_CONTENT), MIN_MULE_VERSION);
      when(mockExtensionModelService.loadExtensionData(bundleDescriptor)).thenReturn(Optional.of(loadedExtensionInformation));
      Optional<LoadedExtensionInformation> fetchedExtensionInformation = cachedExtensionModelService
          .loadExtensionInformation(createBundleDependency(pluginFile, version, baseVersion), mockExtensionModelService);
      assertThat(fetchedExtensionInformation, is(not(Optional.empty())));
      assertThat(fetchedExtensionInformation.get().getExtensionModel().getVersion(), equalTo(version));
      File resourcesDirectoryRootFolder =
          temporaryFolder.getRoot().toPath().resolve(Paths.get(TOOLING_VERSION, ORG, MULE, CONNECTORS, ARTIFACT_ID)).toFile();
      assertThat(resourcesDirectoryRootFolder.exists(), is(true));
      assertThat(resourcesDirectoryRootFolder.list(), arrayWithSize(1));
      // The test does not assume a directory name for a normalized snapshot, so it takes the
      // single entry instead of resolving a path.
      File resourcesDirectorySnapshot = resourcesDirectoryRootFolder.listFiles()[0];
      assertThat(resourcesDirectorySnapshot.exists(), is(true));
      assertThat(resourcesDirectorySnapshot.list(), arrayWithSize(3));
      CacheStats cacheStats = cachedExtensionModelService.getCacheStats();
      assertThat(cacheStats.missCount(), is(1L));
      assertThat(cacheStats.loadCount(), is(1L));
      assertThat(cacheStats.evictionCount(), is(0L));
      // A different description marks the second model. Seeing it in the result proves the service
      // was called again rather than the first entry being reused.
      extensionModel = createExtensionModel(HTTP, version, HTTP_MODIFIED_DESCRIPTION);
      // Moves the plugin file's modification time forward while the descriptor stays equal to the
      // first one.
      touch(pluginFile.toPath());
      loadedExtensionInformation = new LoadedExtensionInformation(extensionModel, new LazyValue<>(HTTP_XSD_CONTENT), MIN_MULE_VERSION);
      when(mockExtensionModelService.loadExtensionData(bundleDescriptor)).thenReturn(Optional.of(loadedExtensionInformation));
      fetchedExtensionInformation = cachedExtensionModelService
          .loadExtensionInformation(createBundleDependency(pluginFile, version, baseVersion), mockExtensionModelService);
      assertThat(fetchedExtensionInformation, is(not(Optional.empty())));
      assertThat(fetchedExtensionInformation.get().getExtensionModel().getDescription(), equalTo(HTTP_MODIFIED_DESCRIPTION));
      File resourcesDirectorySecondTime = resourcesDirectoryRootFolder.listFiles()[0];
      assertThat(resourcesDirectorySecondTime.exists(), is(true));
      assertThat(resourcesDirectorySecondTime.list(), arrayWithSize(3));
      // The first snapshot directory is gone, and a single new directory with three entries holds
      // the reloaded data.
      assertThat(resourcesDirectorySnapshot.exists(), is(false));
      assertThat(resourcesDirectorySnapshot.getName(), is(not(equalTo(resourcesDirectorySecondTime))));
      cacheStats = cachedExtensionModelService.getCacheStats();
      assertThat(cacheStats.missCount(), is(2L));
      assertThat(cacheStats.loadCount(), is(2L));
      // Two calls with an equal descriptor show that the timestamp change, not a version change,
      // caused the second load.
      verify(mockExtensionModelService, times(2)).loadExtensionData(bundleDescriptor);
    });
  }

  /**
   * Releases of the same artifact are kept side by side. Loading 1.5.1 after 1.5.0 adds a
   * directory instead of replacing one.
   */
  @Test
  public void keepPreviousVersionsWhenUsingReleases() {
    withSystemProperty(temporaryFolder.getRoot(), TOOLING_VERSION, cachedExtensionModelService -> {
      String baseVersion = "1.5.0";
      String versionV1 = "1.5.0";
      File pluginFileV1 = temporaryFolder.newFile();
      ExtensionModel extensionModel = createExtensionModel(HTTP, versionV1, HTTP);
      LoadedExtensionInformation loadedExtensionInformation =
          new LoadedExtensionInformation(extensionModel, new LazyValue<>(HTTP_XSD_CONTENT), MIN_MULE_VERSION);
      when(mockExtensionModelService.loadExtensionData(createBundleDescriptor(versionV1, baseVersion)))
          .thenReturn(Optional.of(loadedExtensionInformation));
      Optional<LoadedExtensionInformation> fetchedExtensionInformation = cachedExtensionModelService
          .loadExtensionInformation(createBundleDependency(pluginFileV1, versionV1, baseVersion), mockExtensionModelService);
      assertThat(fetchedExtensionInformation, is(not(Optional.empty())));
      assertThat(fetchedExtensionInformation.get().getExtensionModel().getVersion(), equalTo(versionV1));
      File resourcesDirectoryRootFolder =
          temporaryFolder.getRoot().toPath().resolve(Paths.get(TOOLING_VERSION, ORG, MULE, CONNECTORS, ARTIFACT_ID)).toFile();
      assertThat(resourcesDirectoryRootFolder.exists(), is(true));
      assertThat(resourcesDirectoryRootFolder.list(), arrayWithSize(1));
      File resourcesDirectoryV1 = resourcesDirectoryRootFolder.toPath().resolve(Paths.get(versionV1)).toFile();
      assertThat(resourcesDirectoryV1.exists(), is(true));
      // A release directory holds two entries, one fewer than the snapshot directories in the
      // tests above.
      assertThat(resourcesDirectoryV1.list(), arrayWithSize(2));
      CacheStats cacheStats = cachedExtensionModelService.getCacheStats();
      assertThat(cacheStats.missCount(), is(1L));
      assertThat(cacheStats.loadCount(), is(1L));
      assertThat(cacheStats.evictionCount(), is(0L));
      String versionV2 = "1.5.1";
      File pluginFileV2 = temporaryFolder.newFile();
      extensionModel = createExtensionModel(HTTP, versionV2, HTTP);
      loadedExtensionInformation = new LoadedExtensionInformation(extensionModel, new LazyValue<>(HTTP_XSD_CONTENT), MIN_MULE_VERSION);
      // The base version stays 1.5.0 while the version is 1.5.1. The directory checked below is
      // named after the version.
      when(mockExtensionModelService.loadExtensionData(createBundleDescriptor(versionV2, baseVersion)))
          .thenReturn(Optional.of(loadedExtensionInformation));
      fetchedExtensionInformation = cachedExtensionModelService
          .loadExtensionInformation(createBundleDependency(pluginFileV2, versionV2, baseVersion), mockExtensionModelService);
      assertThat(fetchedExtensionInformation, is(not(Optional.empty())));
      assertThat(fetchedExtensionInformation.get().getExtensionModel().getVersion(), equalTo(versionV2));
      File resourcesDirectoryV2 = resourcesDirectoryRootFolder.toPath().resolve(Paths.get(versionV2)).toFile();
      assertThat(resourcesDirectoryV2.exists(), is(true));
      assertThat(resourcesDirectoryV2.list(), arrayWithSize(2));
      cacheStats = cachedExtensionModelService.getCacheStats();
      assertThat(cacheStats.missCount(), is(2L));
      assertThat(cacheStats.loadCount(), is(2L));
      // Resolved again from the version string to show the V1 path still leads to a populated
      // directory after V2 was stored.
      resourcesDirectoryV1 = resourcesDirectoryRootFolder.toPath().resolve(Paths.get(versionV1)).toFile();
      assertThat(resourcesDirectoryV1.exists(), is(true));
      assertThat(resourcesDirectoryV1.list(), arrayWithSize(2));
    });
  }

  /**
   * This test simulates a whole reboot of the tooling so the persisted data is reloaded again.
   */
  @Test
  public void loadDataFromFileSystem() {
    // Carries the json file's timestamp from the first lambda into the second, since a lambda can
    // only capture effectively final locals.
    Reference<Long> lastModifiedExtensionModel = new Reference<>();
    // This causes the disk store to persist the data when the extension model service cache is disposed after closure
    withSystemProperty(temporaryFolder.getRoot(), TOOLING_VERSION, cachedExtensionModelService -> {
      lastModifiedExtensionModel.set(doTestLoadDataFomFileSystem(cachedExtensionModelService));
      // The second call on the same cache is an in-memory hit, so the json file keeps its
      // timestamp and the helper's per-cache counts still hold.
      assertThat(lastModifiedExtensionModel.get(), equalTo(doTestLoadDataFomFileSystem(cachedExtensionModelService)));
      CacheStats cacheStats = cachedExtensionModelService.getCacheStats();
      assertThat(cacheStats.missCount(), is(1L));
      assertThat(cacheStats.loadCount(), is(1L));
      assertThat(cacheStats.hitCount(), is(1L));
      assertThat(cacheStats.evictionCount(), is(0L));
    });
    // A new cache instance over the same folder starts its stats from zero. One miss and one load
    // with no hit, plus an unchanged json timestamp, show the entry was rebuilt from the persisted
    // data without rewriting that file.
    withSystemProperty(temporaryFolder.getRoot(), TOOLING_VERSION, cachedExtensionModelService -> {
      assertThat(lastModifiedExtensionModel.get(), equalTo(doTestLoadDataFomFileSystem(cachedExtensionModelService)));
      CacheStats cacheStats = cachedExtensionModelService.getCacheStats();
      assertThat(cacheStats.missCount(), is(1L));
      assertThat(cacheStats.loadCount(), is(1L));
      assertThat(cacheStats.hitCount(), is(0L));
      assertThat(cacheStats.evictionCount(), is(0L));
    });
  }

  /**
   * This test checks that the schema is loaded only when needed.
   */
  @Test
  public void schemaShouldBeLoadedLazily() {
    Reference<Long> lastModifiedExtensionModel = new Reference<>();
    // This causes the disk store to persist the data when the extension model service cache is disposed after closure
    withSystemProperty(temporaryFolder.getRoot(), TOOLING_VERSION, cachedExtensionModelService -> {
      // The first cache only fills the disk store, which is persisted when it is disposed.
      lastModifiedExtensionModel.set(doTestLoadDataFomFileSystem(cachedExtensionModelService));
    });
    // The second cache fetches the persisted entry. The consumer runs right after the fetch,
    // before the helper's directory and stats assertions.
    withSystemProperty(temporaryFolder.getRoot(), TOOLING_VERSION, cachedExtensionModelService -> {
      assertThat(lastModifiedExtensionModel.get(), equalTo(doTestLoadDataFomFileSystem(cachedExtensionModelService,
          Optional.of(optionalLoadedExtensionModelInformation -> {
            assertThat(optionalLoadedExtensionModelInformation, is(not(Optional.empty())));
            File resourcesDirectoryRootFolder =
                temporaryFolder.getRoot().toPath().resolve(Paths.get(TOOLING_VERSION, ORG, MULE, CONNECTORS, ARTIFACT_ID))
                    .toFile();
            assertThat(resourcesDirectoryRootFolder.exists(), is(true));
            // listFiles()[0] is the single version directory, and exactly one .xsd file must be
            // inside it.
            File[] files = resourcesDirectoryRootFolder.listFiles()[0].listFiles(pathname -> pathname.getName().endsWith(".xsd"));
            assertThat(files, arrayWithSize(1));
            try {
              // Overwrites the schema after the entry was fetched but before getSchema is read.
              // Getting the modified text back proves the schema was not pulled into memory when
              // the entry was loaded.
              FileUtils.writeStringToFile(files[0], HTTP_XSD_MODIFIED_CONTENT, false);
            } catch (IOException e) {
              // Wrapped because Consumer.accept cannot throw a checked IOException.
              throw new UncheckedIOException(e);
            }
            assertThat(optionalLoadedExtensionModelInformation.get().getSchema().get(), equalTo(HTTP_XSD_MODIFIED_CONTENT));
          }))));
    });
  }

  /**
   * Overload with no extra checks on the fetched value.
   */
  private long doTestLoadDataFomFileSystem(ExtensionModelServiceCache cachedExtensionModelService) throws IOException {
    return doTestLoadDataFomFileSystem(cachedExtensionModelService, Optional.empty());
  }

  /**
   * Loads release 1.5.0 through the given cache, runs the optional consumer on the fetched value,
   * then checks the disk layout and stats. It returns the json file's modification time so callers
   * can tell whether a later run rewrote it. Each call creates a new plugin file, so only the
   * descriptor is shared between calls.
   */
  private long doTestLoadDataFomFileSystem(ExtensionModelServiceCache cachedExtensionModelService,
                                           Optional<Consumer<Optional<LoadedExtensionInformation>>> optionalConsumer)
      throws IOException {
    String baseVersion = "1.5.0";
    String versionV1 = "1.5.0";
    File pluginFileV1 = temporaryFolder.newFile();
    ExtensionModel extensionModel = createExtensionModel(HTTP, versionV1, HTTP);
    LoadedExtensionInformation loadedExtensionInformation =
        new LoadedExtensionInformation(extensionModel, new LazyValue<>(HTTP_XSD_CONTENT), MIN_MULE_VERSION);
    // Stubbing again with an equal descriptor replaces the earlier answer on the shared mock with
    // an equivalent one.
    when(mockExtensionModelService.loadExtensionData(createBundleDescriptor(versionV1, baseVersion)))
        .thenReturn(Optional.of(loadedExtensionInformation));
    Optional<LoadedExtensionInformation> fetchedExtensionInformation = cachedExtensionModelService
        .loadExtensionInformation(createBundleDependency(pluginFileV1, versionV1, baseVersion), mockExtensionModelService);
    assertThat(fetchedExtensionInformation, is(not(Optional.empty())));
    assertThat(fetchedExtensionInformation.get().getExtensionModel().getVersion(), equalTo(versionV1));
    optionalConsumer.ifPresent(consumer -> consumer.accept(fetchedExtensionInformation));
    File resourcesDirectoryRootFolder =
        temporaryFolder.getRoot().toPath().resolve(Paths.get(TOOLING_VERSION, ORG, MULE, CONNECTORS, ARTIFACT_ID)).toFile();
    assertThat(resourcesDirectoryRootFolder.exists(), is(true));
    assertThat(resourcesDirectoryRootFolder.list(), arrayWithSize(1));
    File resourcesDirectory = resourcesDirectoryRootFolder.toPath().resolve(Paths.get(versionV1)).toFile();
    assertThat(resourcesDirectory.exists(), is(true));
    assertThat(resourcesDirectory.list(), arrayWithSize(2));
    CacheStats cacheStats = cachedExtensionModelService.getCacheStats();
    // These counts allow at most one load per cache instance, so any repeat call on the same cache
    // must be a hit or the test fails.
    assertThat(cacheStats.missCount(), is(1L));
    assertThat(cacheStats.loadCount(), is(1L));
    assertThat(cacheStats.evictionCount(), is(0L));
    // Takes the first .json file in the version directory; its timestamp is the value callers
    // compare.
    return resourcesDirectory.listFiles(pathname -> pathname.getName().endsWith(".json"))[0].lastModified();
  }

  /**
   * Pushes the modification time one minute into the future, so the new value differs from the old
   * one even if both fall within the same clock tick. A missing file is created empty instead.
   */
  public static void touch(Path path) throws IOException {
    Objects.requireNonNull(path, "path is null");
    if (Files.exists(path)) {
      Files.setLastModifiedTime(path, FileTime.from(Instant.now().plus(Duration.ofMinutes(1))));
    } else {
      Files.createFile(path);
    }
  }


  /**
   * The bundle URI points at the plugin file, whose timestamp the normalized-snapshot test
   * changes.
   */
  private BundleDependency createBundleDependency(File pluginFile, String version, String baseVersion) {
    return new BundleDependency.Builder().setDescriptor(createBundleDescriptor(version, baseVersion)).setBundleUri(pluginFile.toURI())
        .build();
  }

  /**
   * Group, artifact, type and classifier are fixed for every test, so only version and base
   * version vary. Group, artifact and version make up the directory path the tests assert.
   */
  private BundleDescriptor createBundleDescriptor(String version, String baseVersion) {
    return new BundleDescriptor.Builder().setGroupId(GROUP_ID).setArtifactId(ARTIFACT_ID).setVersion(version)
        .setBaseVersion(baseVersion).setType(JAR).setClassifier(MULE_PLUGIN).build();
  }

  /**
   * Builds a minimal model in which every collection is empty. The name serves as both display
   * name and XML namespace, and the description is a separate argument so a reloaded model can be
   * told apart from the earlier one.
   */
  private ExtensionModel createExtensionModel(String name, String version, String description) {
    return new ImmutableExtensionModel(name, description, version, "Mule", Category.PREMIUM,
                                       Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                                       Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                                       DisplayModel.builder().displayName(name).build(),
                                       XmlDslModel.builder().setNamespace(name).build(), Collections.emptySet(),
                                       Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                                       Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                                       Collections.emptySet(), Collections.emptySet(), null);
  }

  /**
   * Points the disk store property at the given folder, builds a cache for the given tooling
   * version and runs the consumer against it. The finally block runs even when the consumer
   * throws, so the property is always restored and the cache always disposed, which is the step
   * the test comments rely on for persistence.
   */
  private void withSystemProperty(File persistenceFolder, String toolingVersion,
                                  CheckedConsumer<ExtensionModelServiceCache> consumer) {
    String persistenceCacheSystemPropertyName = TOOLING_CLIENT_EXTENSION_MODEL_SERVICE_CACHE_DISK_STORE_PATH;
    // System.setProperty returns the value it replaces, or null if the property was unset.
    String previous = System.setProperty(persistenceCacheSystemPropertyName,
                                         persistenceFolder.getAbsolutePath());
    ExtensionModelServiceCache extensionModelServiceCache = new ExtensionModelServiceCache(toolingVersion, true);
    try {
      consumer.accept(extensionModelServiceCache);
    } finally {
      // Restores the prior value, or clears the property when there was none, so later tests and
      // other code in the same JVM see the same property value they saw before this call.
      if (previous != null) {
        System.setProperty(persistenceCacheSystemPropertyName, previous);
      } else {
        System.clearProperty(persistenceCacheSystemPropertyName);
      }
      extensionModelServiceCache.dispose();
    }
  }


}
