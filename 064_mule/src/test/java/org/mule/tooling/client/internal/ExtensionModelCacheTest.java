/*
 * Checks that ExtensionModelServiceCache asks its loader for a plug-in's extension data only once.
 * It also checks that, with the disk-store system property set, a second cache instance gets that
 * data without calling its own loader. The first cache is called twice with a mock loader. Then a
 * fresh cache, given a mock that must stay untouched, returns the stored model name and minimum
 * version.
 */
package org.mule.tooling.client.internal;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;

/**
 * A plug-in's extension model is loaded once: kept in memory, and with a disk store, found there by a later client.
 */
class ExtensionModelCacheTest {

  /**
   * System property naming the disk-store folder; the test points it at the temporary directory
   * before any cache is created.
   */
  private static final String DISK_STORE = "tooling.client.ExtensionModelServiceCache.diskStore.path";

  @TempDir
  Path dir;

  @AfterEach
  void clearDiskStore() {
    // Cleared after each test so that later tests in the same JVM do not use the temporary folder
    // as their store once JUnit has removed it.
    System.clearProperty(DISK_STORE);
  }

  @Test
  void loadsAPluginOnceAndFindsItOnDiskLater() {
    System.setProperty(DISK_STORE, dir.toString());
    // The test never creates the jar at this bundle URI; the mocked loader answers for any
    // descriptor.
    BundleDependency plugin = new BundleDependency.Builder()
        .setDescriptor(new BundleDescriptor.Builder().setGroupId("org.example").setArtifactId("demo-connector").setVersion("1.0.0")
            .setType("jar").setClassifier("mule-plugin").build())
        .setBundleUri(dir.resolve("demo-connector-1.0.0-mule-plugin.jar").toUri()).build();
    InternalExtensionModelService loader = mock(InternalExtensionModelService.class);
    when(loader.loadExtensionData(any(BundleDescriptor.class)))
        .thenReturn(Optional.of(new LoadedExtensionInformation(demo(), new LazyValue<>("<schema/>"), "4.1.0")));

    ExtensionModelServiceCache cache = new ExtensionModelServiceCache("4.6.0");
    cache.loadExtensionInformation(plugin, loader);
    cache.loadExtensionInformation(plugin, loader);
    // Two calls with the same plug-in must reach the loader only once, so the second one is
    // answered from the cache.
    verify(loader, times(1)).loadExtensionData(any(BundleDescriptor.class));

    InternalExtensionModelService unused = mock(InternalExtensionModelService.class);
    // A new cache with the same version string and the same property set finds the entry the first
    // cache stored; get() throws if it returns an empty Optional.
    LoadedExtensionInformation fromDisk = new ExtensionModelServiceCache("4.6.0").loadExtensionInformation(plugin, unused).get();
    verify(unused, never()).loadExtensionData(any(BundleDescriptor.class));
    assertEquals("demo", fromDisk.getExtensionModel().getName());
    assertEquals("4.1.0", fromDisk.getMinMuleVersion());
  }

  /**
   * Minimal extension named demo, with empty lists and sets and null for its optional parts; only
   * its name is asserted after the disk round trip.
   */
  private static ImmutableExtensionModel demo() {
    return new ImmutableExtensionModel("demo", "", "1.0.0", "org.example", Category.COMMUNITY, emptyList(), emptyList(),
                                       emptyList(), emptyList(), emptyList(), emptyList(), null, null, emptySet(), emptySet(),
                                       emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                       emptySet(), null);
  }
}
