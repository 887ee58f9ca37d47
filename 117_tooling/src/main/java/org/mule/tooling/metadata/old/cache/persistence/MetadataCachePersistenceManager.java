package org.mule.tooling.metadata.old.cache.persistence;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.VersionComparator;
import org.mule.tooling.metadata.old.cache.BaseMetadataCache;
import org.mule.tooling.metadata.old.cache.CompoundMetadataCache;
import org.mule.tooling.metadata.old.cache.CompoundMetadataTypesCache;
import org.mule.tooling.metadata.old.cache.DefaultMetadataCacheEntry;
import org.mule.tooling.metadata.old.cache.IMetadataCache;
import org.mule.tooling.metadata.old.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.old.cache.MetadataCache;
import org.mule.tooling.metadata.old.cache.MetadataCacheEntry;
import org.mule.tooling.metadata.old.cache.MetadataCacheManager;
import org.mule.tooling.metadata.old.cache.MetadataCacheTypeCrawler;
import org.mule.tooling.metadata.old.cache.MetadataTypeCacheRef;
import org.mule.tooling.metadata.old.cache.MetadataTypesCache;
import org.mule.tooling.metadata.old.cache.ProjectMetadataCaches;

public final class MetadataCachePersistenceManager {

	public static final String METADATA_CACHE_FILENAME = "metadata_contents.xml";
	public static final String METADATA_TYPES_CACHES_FILENAME = "types_contents.xml";

	public static final String METADATA_CACHES_DIRECTORY = ".studio/caches"; //$NON-NLS-1$

	private MetadataCachePersistenceManager() {
	}

	/**
	 * Saves the metadata cache first and then the types cache; a failure while writing one is
	 * logged inside its save and does not stop the other.
	 */
	public static void saveAllCaches(IMuleProject muleProject) {
		IMetadataCache metadataCache = MetadataCacheManager
				.getCacheFor(muleProject);

		if (metadataCache instanceof CompoundMetadataCache) {
			save(muleProject, (CompoundMetadataCache) metadataCache);
		} else {
			save(muleProject, metadataCache);
		}

		IMetadataTypesCache typesCache = MetadataCacheManager
				.getTypesCacheFor(muleProject);

		if (typesCache instanceof CompoundMetadataTypesCache) {
			save(muleProject, (CompoundMetadataTypesCache) typesCache);
		} else {
			save(muleProject, (IMetadataTypesCache) typesCache);
		}
	}

	/**
	 * The project part is written under the given project and the domain part under the project
	 * returned by CoreUtils.getDomainProject. The inner save logs its own errors, so a failed
	 * project write still lets the domain write run. This catch only sees errors from the getters
	 * or the domain lookup.
	 */
	private static void save(IMuleProject muleProject,
			CompoundMetadataCache compoundMetadataCache) {

		try {
			save(muleProject,
					compoundMetadataCache.getProjectMetadataCache());

			save(CoreUtils.getDomainProject(muleProject),
					compoundMetadataCache.getDomainMetadataCache());

		} catch (Throwable t) {
			MuleCorePlugin
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"org.mule.tooling.core", //$NON-NLS-1$
							"Error saving to the DataSense cache...", t)); //$NON-NLS-1$
		}
	}

	private static void save(IMuleProject muleProject,
			IMetadataCache metadataCache) {
		try {
			// Serializes the whole cache object to metadata_contents.xml in the project's cache
			// folder; getCacheDirectory does not create that folder itself.
			CoreUtils.writeXStream(metadataCache,
					getMetadataCacheFile(muleProject));
		} catch (Throwable t) {
			MuleCorePlugin
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"org.mule.tooling.core", //$NON-NLS-1$
							"Error saving to the DataSense cache...", t)); //$NON-NLS-1$
		}
	}

	/**
	 * There are three outcomes. A new empty MetadataCache comes back when the file is empty or
	 * absent (File.length() is 0 for a missing file) or when reading throws. The loaded cache
	 * comes back when its version passes, and null when it fails the check, so callers must handle
	 * null.
	 */
	public static IMetadataCache loadMetadataCache(File metadataCacheFile) {
		MetadataCache metadataCache = new MetadataCache();

		try {
			if (metadataCacheFile.length() > 0) {
				metadataCache = (MetadataCache) CoreUtils
						.readXStream(
								metadataCacheFile,
								MetadataCachePersistenceManager.class
										.getClassLoader(),

								MetadataCache.class,
								BaseMetadataCache.class,
								CompoundMetadataCache.class,
								CompoundMetadataTypesCache.class,
								DefaultMetadataCacheEntry.class,
								MetadataCacheEntry.class,
								MetadataCacheManager.class,
								MetadataCacheTypeCrawler.class,
								MetadataTypeCacheRef.class,
								
								MetadataTypesCache.class,
								ProjectMetadataCaches.class
						);

				// Null here means the file held an outdated cache, which is different from the
				// empty cache returned for a missing file.
				if (!isValidCacheVersion(metadataCache)) {
					metadataCache = null;
				}

				if (metadataCache != null) {
					// Locks are set up only on a cache that passed the version check, before it is
					// returned.
					metadataCache.initLocks();
				}
			}
		} catch (Throwable t) {
			MuleCorePlugin
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"org.mule.tooling.core", //$NON-NLS-1$
							"Error reading from the DataSense cache...", t)); //$NON-NLS-1$
		}

		return metadataCache;
	}

	/**
	 * Mirrors the compound metadata save: project types go to this project's types_contents.xml
	 * and domain types to the domain project's, with each inner save logging its own errors.
	 */
	private static void save(IMuleProject muleProject,
			CompoundMetadataTypesCache compoundMetadataTypesCache) {
		try {
			save(muleProject, 
					compoundMetadataTypesCache.getProjectMetadataTypesCache());

			save(CoreUtils.getDomainProject(muleProject),
					compoundMetadataTypesCache.getDomainMetadataTypesCache());

		} catch (Throwable t) {
			MuleCorePlugin
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"org.mule.tooling.core", //$NON-NLS-1$
							"Error saving to the DataSense types cache...", t)); //$NON-NLS-1$
		}
	}

	private static void save(IMuleProject muleProject,
			IMetadataTypesCache metadataTypeCache) {

		try {
			CoreUtils.writeXStream(metadataTypeCache,
					getTypeCacheFile(muleProject));

		} catch (Throwable t) {
			MuleCorePlugin
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"org.mule.tooling.core", //$NON-NLS-1$
							"Error saving to the DataSense types cache...", t)); //$NON-NLS-1$
		}
	}

	/**
	 * Same outcomes as loadMetadataCache: an empty MetadataTypesCache for an empty or missing file
	 * or a read error, null for a version that fails the check, otherwise the loaded cache with
	 * its locks set up.
	 */
	public static MetadataTypesCache loadTypesCache(File typeCacheFile) {
		MetadataTypesCache typeCache = new MetadataTypesCache();

		try {
			if (typeCacheFile.length() > 0) {
				typeCache = (MetadataTypesCache) CoreUtils.readXStream(
						typeCacheFile,
						MetadataCachePersistenceManager.class.getClassLoader(),
						
						MetadataTypesCache.class,
						
						MetadataCache.class,
						BaseMetadataCache.class,
						CompoundMetadataCache.class,
						CompoundMetadataTypesCache.class,
						DefaultMetadataCacheEntry.class, 
						MetadataCacheEntry.class,
						MetadataCacheManager.class,
						MetadataCacheTypeCrawler.class, 
						MetadataTypeCacheRef.class,
						MetadataCache.class,
						
						ProjectMetadataCaches.class
				);

				if (!isValidCacheVersion(typeCache)) {
					typeCache = null;
				}

				if (typeCache != null) {
					typeCache.initLocks();
				}
			}
		} catch (Throwable t) {
			MuleCorePlugin
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"org.mule.tooling.core", //$NON-NLS-1$
							"Error reading from the DataSense type cache...", t)); //$NON-NLS-1$
		}

		return typeCache;
	}

	private static boolean isValidCacheVersion(BaseMetadataCache cache) {

		boolean validCache = false;

		try {
			if (cache != null && cache.getVersion() != null) {
				VersionComparator versionComparator = new VersionComparator(
						cache.getVersion());
				int comparedVersion = versionComparator
						.compareVersionTo("3.5.0.07"); //$NON-NLS-1$
				if (comparedVersion >= 0) {
					validCache = true;
				}
			}

		} catch (Exception e) {
			MuleCorePlugin.logError(
					"There was a problem trying to read the metadata cache", e); //$NON-NLS-1$
		}

		return validCache;
	}

	/**
	 * Resolves to the project's location on disk plus .studio/caches; nothing is created here, so
	 * the folder may not exist yet.
	 */
	public static File getCacheDirectory(IMuleProject muleProject) {
		IPath projPath = muleProject.getJavaProject().getProject()
				.getLocation();
		File cacheDir = projPath.append(METADATA_CACHES_DIRECTORY).toFile();
		return cacheDir;
	}

	public static File getTypeCacheFile(IMuleProject muleProject) {
		return new File(getCacheDirectory(muleProject), METADATA_TYPES_CACHES_FILENAME);
	}

	public static File getMetadataCacheFile(IMuleProject muleProject) {
		return new File(getCacheDirectory(muleProject), METADATA_CACHE_FILENAME);
	}

}
