/*
 * Tests two jobs of the update plug-in outside a running platform. The first writes cache files in
 * the older layout under a temporary project location and runs the cache migration step. It then
 * checks that the entry reads back from the current cache, that both older files are gone, and
 * that the current cache file holds data. The second feeds a test release notes file to the
 * provider and checks which notes a version range yields.
 */
package org.mule.tooling.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.old.cache.MetadataCache;
import org.mule.tooling.metadata.old.cache.persistence.MetadataCachePersistenceManager;
import org.mule.tooling.update.migration.metadata.UpdateMetadataCachesStep;
import org.mule.tooling.update.whatsnew.DefaultReleaseNotesProvider;
import org.mule.tooling.update.whatsnew.ReleaseNotesItem;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/** The update plug-in's migration of the older DataSense caches, and the release notes it ships. */
class UpdateJobsTest {

  /** The older cache tells the studio's event bus of what it adds: outside the platform, a plain bus stands. */
  @BeforeAll
  static void eventBus() throws Exception {
    // A bus is filled in only when none is present, so an existing plug-in instance is left alone.
    if (UtilsPlugin.getEventBus() == null) {
      Field instance = UtilsPlugin.class.getDeclaredField("instance");
      instance.setAccessible(true);
      UtilsPlugin plugin = new UtilsPlugin();
      Field bus = UtilsPlugin.class.getDeclaredField("eventBus");
      bus.setAccessible(true);
      // The bus is set on the new plug-in before that plug-in becomes the static instance, so the
      // instance is complete once it is published.
      bus.set(plugin, new EventBus());
      instance.set(null, plugin);
    }
  }

  @Test
  void theOlderCachesOfAProjectBecomeItsCurrentOnes(@TempDir Path folder) throws Exception {
    IProject project = mock(IProject.class);
    // Deep stubs let the whole chain down to the project location be stubbed in one call.
    IMuleProject muleProject = mock(IMuleProject.class, RETURNS_DEEP_STUBS);
    when(project.getAdapter(IMuleProject.class)).thenReturn(muleProject);
    // The cache file paths used below are derived from this location, so they all fall inside the
    // temporary folder.
    when(muleProject.getJavaProject().getProject().getLocation()).thenReturn(new org.eclipse.core.runtime.Path(folder.toString()));
    File oldCache = MetadataCachePersistenceManager.getMetadataCacheFile(muleProject);
    File oldTypes = MetadataCachePersistenceManager.getTypeCacheFile(muleProject);
    oldCache.getParentFile().mkdirs();
    MetadataCache cache = new MetadataCache();
    // The test later reads this entry back as the input metadata of "getOrders" under
    // "wsc-config", with a string payload.
    cache.add("wsc-config", "getOrders", null, new DefaultMetaData(new DefaultSimpleMetaDataModel(DataType.STRING)), null);
    CoreUtils.writeXStream(cache, oldCache);
    // An empty types cache is written as well, so the step finds both older files.
    CoreUtils.writeXStream(new org.mule.tooling.metadata.old.cache.MetadataTypesCache(), oldTypes);

    IStatus status = new UpdateMetadataCachesStep(project).apply(null);

    assertTrue(status.isOK());
    assertEquals(DataType.STRING, MetadataCacheManager.getCacheFor(muleProject).getMetadata("wsc-config", "getOrders")
        .getInputMetadata().getPayload().getDataType());
    assertFalse(oldCache.exists());
    assertFalse(oldTypes.exists());
    assertTrue(org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager.getMetadataCacheFile(muleProject).length() > 0);
  }

  @Test
  void whatsNewShowsTheNotesOfTheVersionsSinceTheOneUsedBefore() {
    Bundle bundle = mock(Bundle.class);
    // thenAnswer builds a new enumeration on each call, since an enumeration can be walked only
    // once.
    when(bundle.findEntries("releasenotes", "*.xml", true))
        .thenAnswer(call -> Collections.enumeration(List.of(getClass().getResource("/releasenotes/releasenotes.xml"))));
    DefaultReleaseNotesProvider provider = new DefaultReleaseNotesProvider(bundle, MuleUpdatePlugin.RELEASE_NOTES_FOLDER);

    // From 0.9.0 to 1.0.0 exactly one note applies, the one that mentions the cache migration.
    List<ReleaseNotesItem> notes = provider.getReleaseNotes(Version.parseVersion("0.9.0"), Version.parseVersion("1.0.0"));
    assertEquals(1, notes.size());
    assertTrue(notes.get(0).getContent().contains("DataSense caches"));
    // Equal versions give no notes.
    assertTrue(provider.getReleaseNotes(Version.parseVersion("1.0.0"), Version.parseVersion("1.0.0")).isEmpty());
  }
}
