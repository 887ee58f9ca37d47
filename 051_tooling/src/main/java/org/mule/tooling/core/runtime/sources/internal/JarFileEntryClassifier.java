package org.mule.tooling.core.runtime.sources.internal;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.ClasspathEntryClassifier;
import org.mule.tooling.core.utils.BundleJarFileInspector;
import org.mule.tooling.osgi.services.ServicesRegistry;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService;

/**
 * Utility base class for implementations of the API: {@link ClasspathEntryClassifier}
 * that work using a jar at a given entry path.
 */
public abstract class JarFileEntryClassifier implements ClasspathEntryClassifier {

	/**
	 * An inspector service for Maven Jars. The service registered in the {@link ServicesRegistry} is used when available,
	 * otherwise a fallback implementation backed by {@link BundleJarFileInspector} is returned.
	 * 
	 * @return the registered maven jar inspector service, or the fallback one.
	 */
	protected static MavenJarFileInspectorService getMavenJarInspectorService() {
		MavenJarFileInspectorService mavenJarInspectorService = ServicesRegistry.get().getMavenJarInspectorService();
		return mavenJarInspectorService != null ? mavenJarInspectorService : new BundleJarFileInspectorService();
	}

	/**
	 * Returns true only if the entry is an existing jar whose Maven group id is accepted by
	 * {@link #doClassifies(IServerDefinition, IPath, String)} for the given server.
	 */
	@Override
	public boolean classifies(IServerDefinition definition, IPath entryPath) {
		// An entry that is missing, is not a .jar, or whose group id cannot be read is never
		// classified.
		boolean classifies = false;
		if (isExistingJar(entryPath)) {
			
			Optional<MavenDependency> maybeDependency = DependencyCache.getOrComputeMavenDependency(entryPath, x -> {
				try (JarFile jarFile = getJarFile(definition, entryPath)) {
					MavenJarFileInspector inspector = getMavenJarInspectorService().getInspector(jarFile);
					return ((PojoMavenDependencyBuilder) PojoMavenDependencyBuilder.newInstance().withGroupId(inspector.getGroupId())).build();
				} catch (Exception e) {
					return null;
				}
			});
			if (maybeDependency.isPresent()) {
				classifies = doClassifies(definition, entryPath, maybeDependency.get().getGroupId());
			}
		}
		return classifies;
	}

	protected abstract boolean doClassifies(IServerDefinition definition, IPath entryPath, String groupId);

	/**
	 * The suffix test is case-sensitive, so "FOO.JAR" is rejected. A null path returns false.
	 */
	protected boolean isExistingJar(IPath entryPath) {
		if (entryPath != null && entryPath.toOSString().endsWith(".jar") && entryPath.toFile().exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Opens a new JarFile directly rather than through JarFileCache, and the caller must close it.
	 * It returns null when opening fails and throws when the file does not exist.
	 */
	protected JarFile getJarFile(IServerDefinition definition, IPath path) {
		File jarFile = path != null ? path.toFile() : null;
		if (jarFile != null && jarFile.exists()) {
			try {
				return new JarFile(jarFile);
			} catch (IOException e) {
				MuleCorePlugin.logError("Couldn't open jar file " + path, e);
				return null;
			}
		} else {
			throw new IllegalArgumentException("Non-existent jar file " + jarFile + " referenced by server " + definition);
		}
	}
	
	/**
	 * A basic, fallback implementation of the MavenJarInspectorService that will return a Maven Jar File Inspector backed by {@link BundleJarFileInspector}
	 */
	private static final class BundleJarFileInspectorService implements MavenJarFileInspectorService {
		@Override
		public MavenJarFileInspector getInspector(JarFile file) {
			return new BundleJarFileInspector(file);
		}
	}
}
