/*
 * Builds effective Maven models from POM streams or files. Each public read creates a fresh
 * repository system and a request whose session points at the local m2 repository. The request
 * also carries the injected model cache, user and adjusted system properties, and a resolver over
 * the given remote repositories. The model builder then runs and the system is shut down in a
 * finally block. A result lacking an effective model becomes a ModelBuildingException.
 */
package org.mule.tooling.core.m2.internal;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.maven.model.building.DefaultModelBuilderFactory;
import org.apache.maven.model.building.DefaultModelBuildingRequest;
import org.apache.maven.model.building.ModelBuildingException;
import org.apache.maven.model.building.ModelBuildingRequest;
import org.apache.maven.model.building.ModelBuildingResult;
import org.apache.maven.model.building.ModelCache;
import org.apache.maven.model.building.StringModelSource;
import org.apache.maven.project.ProjectBuildingRequest;
import org.apache.maven.project.ProjectModelResolver;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RequestTrace;
import org.eclipse.aether.impl.RemoteRepositoryManager;
import org.eclipse.aether.repository.RemoteRepository;

public class MavenModelReader implements IMavenModelReader {

	/**
	 * Key that is moved out of the caller's properties into the system properties.
	 */
	static final String PROPERTY_JAVA_VERSION = "java.version";

	public static final String SYSTEM_PROPERTY_BASE = "org.mule.tooling.core.m2.internal.modelcache";

	public static final String CACHE_SIZE_SYSTEM_PROPERTY = SYSTEM_PROPERTY_BASE + ".size";

	public static final String ENTRY_TIMEOUT_SYSTEM_PROPERTY = SYSTEM_PROPERTY_BASE + ".timeout";

	public static final String DEFAULT_CACHE_SIZE = "512";

	public static final String DEFAULT_ENTRY_TIMEOUT = "1";

	/**
	 * One factory shared by all readers; a new builder is taken from it for every read.
	 */
	private static final DefaultModelBuilderFactory FACTORY = new DefaultModelBuilderFactory();

	/**
	 * Created once from the default service locator and shared by every resolver this class makes.
	 */
	private static final RemoteRepositoryManager REMOTE_REPOSITORY_MANAGER = MavenRepositorySystemUtils
			.newServiceLocator().getService(RemoteRepositoryManager.class);

	@Inject
	public MavenModelReader(final ModelCache modelCache) {
		this.modelCache = modelCache;
	}

	/**
	 * Shared by every request from this reader, so models resolved in one read can be reused in
	 * later ones.
	 */
	private final ModelCache modelCache;

	public ModelBuildingResult readModel(final InputStream pomFileContents, final List<RemoteRepository> remoteRepos,
			final Properties properties) throws ModelBuildingException, IOException {
		final RepositorySystem system = Booter.newRepositorySystem();
		final ModelBuildingRequest buildingModelRequest = getRequest(remoteRepos, system, properties);
		// The stream is read fully into a string but not closed here; the caller still owns it.
		buildingModelRequest.setModelSource(new StringModelSource(IOUtils.toString(pomFileContents)));

		try {
			return this.readModel(buildingModelRequest);
		} finally {
			// Runs whether the build succeeds or throws, so no system stays open.
			system.shutdown();
		}
	}

	public ModelBuildingResult readModel(final File pomFile, final List<RemoteRepository> remoteRepos,
			final Properties properties) throws ModelBuildingException, IOException {
		final RepositorySystem system = Booter.newRepositorySystem();
		final ModelBuildingRequest buildingModelRequest = getRequest(remoteRepos, system, properties);
		buildingModelRequest.setPomFile(pomFile);

		try {
			return this.readModel(buildingModelRequest);
		} finally {
			system.shutdown();
		}
	}

	/**
	 * A result that has an effective model is returned even if it also carries problems. Otherwise
	 * the exception wraps the result and its problems.
	 */
	private ModelBuildingResult readModel(ModelBuildingRequest buildingModelRequest) throws ModelBuildingException {
		ModelBuildingResult result = FACTORY.newInstance().build(buildingModelRequest);

		if (result.getEffectiveModel() != null) {
			return result;
		}

		throw new ModelBuildingException(result);
	}

	private ModelBuildingRequest getRequest(final List<RemoteRepository> remoteRepos, final RepositorySystem system,
			final Properties properties) {
		// The two-argument overload gives a simple-layout local repository, no global update
		// policy and online mode.
		DefaultRepositorySystemSession session = Booter.newRepositorySystemSession(system, MavenCore.getM2repoPath());

		// Cloning keeps the java.version override from changing the JVM-wide properties.
		Properties systemProperties = (Properties) System.getProperties().clone();

		// This removes java.version from the caller's Properties object. When present, it replaces
		// the JVM's value, so JDK-based profile activation sees the requested version rather than
		// the running one.
		Object javaVersion = properties.remove(PROPERTY_JAVA_VERSION);
		if (javaVersion != null) {
			systemProperties.put(PROPERTY_JAVA_VERSION, javaVersion);
		}

		final ModelBuildingRequest buildingModelRequest = new DefaultModelBuildingRequest();
		// Plugins are not processed and the model is built in one phase.
		buildingModelRequest.setProcessPlugins(false);
		buildingModelRequest.setTwoPhaseBuilding(false);
		buildingModelRequest.setModelCache(modelCache);
		buildingModelRequest.setUserProperties(properties);
		buildingModelRequest.setSystemProperties(systemProperties);
		buildingModelRequest.setModelResolver(createModelResolver(system, session, remoteRepos));
		return buildingModelRequest;
	}

	private ProjectModelResolver createModelResolver(final RepositorySystem system,
			final DefaultRepositorySystemSession session, final List<RemoteRepository> remoteRepos) {
		// REQUEST_DOMINANT gives the repositories passed in priority over those declared in POMs
		// when the two are merged.
		return new ProjectModelResolver(session, new RequestTrace(null), system, REMOTE_REPOSITORY_MANAGER, remoteRepos,
				ProjectBuildingRequest.RepositoryMerging.REQUEST_DOMINANT, null);
	}
}
