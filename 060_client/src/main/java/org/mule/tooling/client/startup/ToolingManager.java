/*
 * Keeps one local copy of a Mule runtime running for tooling use. getToolingInstance calls setup
 * under a lock when there is no instance or the controller is not running. setup scans the
 * bundle's ".runtimes" data folder for "tooling-" directories and deletes those whose TOOLING.txt
 * version or suffix differs from the latest server definition. It then reuses a matching directory
 * that has no lock or invalid marker, or copies the server's embedded "mule" folder into a new
 * randomly named one, and starts it through a MuleController. A shared retry counter limits failed
 * attempts and lengthens the startup timeout, and each successful start resets it; proxy
 * configuration changes restart the instance through a job.
 */
package org.mule.tooling.client.startup;

import jakarta.inject.Inject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.client.Activator;
import org.mule.tooling.client.utils.ToolingVMHelper;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IProxyConfigurationChangedListener;
import org.mule.tooling.core.event.ToolingInstanceStatusEvent;
import org.mule.tooling.core.io.CopyFileVisitor;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.controller.MuleController;
import org.mule.tooling.runtime.controller.MuleControllerException;
import org.mule.tooling.runtime.controller.MuleControllerHelper;
import org.mule.tooling.runtime.controller.MuleControllerManager;
import org.mule.tooling.runtime.controller.MuleInstanceConfiguration;
import org.mule.tooling.runtime.controller.MulePathHelper;
import org.mule.tooling.utils.collection.ListView;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.osgi.framework.Bundle;

public final class ToolingManager {

	private static final String THERE_WAS_AN_ERROR_INITIALIZING_TOOLING_CLIENT = "There was an error initializing tooling client";
	private static final String RESTARTING_MULE_TOOLING_CLIENT = "Restarting Mule Tooling Client";
	private static final String LOGS = "logs";
	private static final String TOOLING_PREFIX = "tooling-";
	public static final String TOOLING_METADATA = "TOOLING.txt";
	private static final String INVALID_INSTANCE = "Instance.invalid";
	private static final String VERSION_METADATA_ATTRIBUTE = "VERSION";
	public static final String VERSION_SUFFIX_METADATA_ATTRIBUTE = "VERSION.SUFFIX";
	private static final String JAVA_HOME = "JAVA_HOME";
	private static final String RUNTIMES_FOLDER = ".runtimes";
	private static final String EMBEDDED_MULE_INSTANCE = "mule";
	private static final String TOOLING_NEW_INSTANCE = "tooling.new.instance";
	private static final String TOOLING_SUFFIX_LENGTH = "tooling.suffix.length";
	private static final String TOOLING_SUFFIX_GENERATION = "tooling.suffix.max";
	private static final int DEFAULT_TOOLING_SUFFIX_LENGTH = 8;
	private static final int DEFAULT_MAX_PREFIX_GENERATION = 10;
	/**
	 * Read once from the "tooling.suffix.max" system property (default 10); it caps how often a
	 * colliding random directory name is regenerated.
	 */
	private static final int MAX_PREFIX_GENERATION = Integer.getInteger(TOOLING_SUFFIX_GENERATION, DEFAULT_MAX_PREFIX_GENERATION);
	/**
	 * Top-level entries of the embedded mule folder that are left out when it is copied, so the
	 * source's apps, domains, lock file and logs are not carried into a new tooling instance.
	 */
	private static final List<String> ROOT_EXCLUDED_PATHS = Arrays.asList("apps", "apps-staging", "domains", "domains-staging", "Instance.lock", LOGS);

	/**
	 * Volatile so that the unlocked first check in getToolingInstance sees the value that setup
	 * wrote on another thread.
	 */
	private volatile IMuleInstance toolingInstance;
	/**
	 * Assigned only by setup; stop and restart do nothing while it is null.
	 */
	private MuleController controller;
	/**
	 * Counts consecutive setup attempts. setup increments it before anything else and resets it
	 * after a successful start; a value above 1 makes getStartupTimeout use the longer retry
	 * timeout.
	 */
	private AtomicInteger retryCounter = new AtomicInteger();
	private final EventBusHelper eventBusHelper = new EventBusHelper();
	/**
	 * One Job object shared by all restart requests; on failure it returns an ERROR status and
	 * logs the exception instead of throwing it.
	 */
	private final Job restartToolingJob = new Job(RESTARTING_MULE_TOOLING_CLIENT) {

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.subTask(RESTARTING_MULE_TOOLING_CLIENT);
			try {
				ToolingManager.this.restart();
			} catch (MuleControllerException e) {
				MuleCorePlugin.logError(THERE_WAS_AN_ERROR_INITIALIZING_TOOLING_CLIENT, e);
				return new Status(IStatus.ERROR, "org.mule.tooling.client", THERE_WAS_AN_ERROR_INITIALIZING_TOOLING_CLIENT);
			} finally {
				monitor.done();
			}

			return Status.OK_STATUS;
		}
	};

	@Inject
	public ToolingManager(EventBus eventBus) {
		// Each proxy configuration change schedules the restart job, so the restart runs on a job
		// thread and not on the thread that fires the event.
		eventBusHelper.registerListener(eventBus, CoreEventTypes.ON_PROXY_CONFIGURATION_CHANGED, (IProxyConfigurationChangedListener) this::restartUsingJob);
	}

	/**
	 * Checks for the EventBus first because the singleton's constructor needs one; without it the
	 * singleton is not created at all.
	 */
	public static Optional<ToolingManager> retrieveIfActive() {
		if (!MuleCorePlugin.getContextValue(EventBus.class).isPresent()) {
			return Optional.empty();
		}
		return Optional.of(getInstance());
	}

	public static ToolingManager getInstance() {
		return LazyHolder.instance;
	}

	public void restartRetryCounter() {
		this.retryCounter.set(0);
	}

	/**
	 * The JVM runs this initializer once, on the first access to LazyHolder, which is the first
	 * call to getInstance.
	 */
	private static class LazyHolder {

		private static final ToolingManager instance = (ToolingManager) EclipseContextHelper.createFromStudioContext(ToolingManager.class);
	}

	public IMuleInstance getToolingInstance() throws ToolingNotAvailableException {
		// The outer check skips the lock when the instance is up. The repeated check under the
		// lock stops a second waiting thread from running setup again once the first thread has
		// started the instance. A ToolingNotAvailableException from setup propagates to the
		// caller.
		if (toolingInstance == null || (toolingInstance != null && !isRunning())) {
			synchronized (this) {
				if (toolingInstance == null || (toolingInstance != null && !isRunning())) {
					setup();
				}
			}
		}
		return toolingInstance;
	}

	public void restartUsingJob() {
		restartToolingJob.schedule();
	}

	public void stop() {
		if (controller != null && this.isRunning())
			controller.stop();
	}

	public void restart() {
		if (controller != null) {
			if (isRunning()) {
				controller.stop();
			}
			// Reuses the same controller and folder but rebuilds the configuration, so current
			// preference values and the current Java home are used.
			toolingInstance = controller.start(buildMuleInstanceConfiguration(getStartupTimeout(), getLatestServerDefinition()));
			// The counter is reset and listeners are notified only if the new process reports
			// running.
			if (this.isRunning()) {
				restartRetryCounter();
				MuleCorePlugin.getEventBus().fireEvent(new ToolingInstanceStatusEvent());
			}
		}
	}

	/**
	 * Reflects the controller's process state, not whether toolingInstance is set.
	 */
	public boolean isRunning() {
		return controller.isRunning();
	}

	public String getInstanceDescription() {
		// Empty outside debug mode; with debug port 5005 it yields " (debugging at port: 5005)".
		return controller.isDebugMode() ? String.format(" (debugging at port: %s)", controller.getDebugPort()) : "";
	}

	private void setup() throws ToolingNotAvailableException {
		Path toolingPath = null;
		try {
			int maxRetries = getMaxRetries();

			// Incremented before the check, so with maxRetries 3, calls one to three proceed and
			// the fourth fails at once until a successful start resets the counter. The event is
			// fired before throwing so listeners can refresh the instance status.
			if (retryCounter.incrementAndGet() > maxRetries) {
				MuleCorePlugin.getEventBus().fireEvent(new ToolingInstanceStatusEvent());
				String javaHome = getJavaHome();
				throw new ToolingNotAvailableException(String.format("Tooling instance is not available, Using Java home %s", javaHome));
			}

			// Get the latest and greatest tooling ready server
			final IServerDefinition latestServerDefinition = getLatestServerDefinition();

			//Startup timeout
			int startupTimeout = getStartupTimeout();

			Bundle bundle = Platform.getBundle("org.mule.tooling.client");
			// The ".runtimes" folder lives in this bundle's data area.
			File runtimesDirectory = bundle.getDataFile(RUNTIMES_FOLDER);
			if (!runtimesDirectory.exists() && !runtimesDirectory.mkdirs()) {
				Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID,
					MessageFormat.format("Tooling runtimes directory cannot be created {0}", runtimesDirectory));
			}

            File[] runtimes = runtimesDirectory.listFiles();
            
            IPath latestPluginBaseDirectory = latestServerDefinition.getPluginBaseDirectory();
            Path mulePath = latestPluginBaseDirectory.toFile().toPath().resolve(EMBEDDED_MULE_INSTANCE);
            
            List<File> usableInstances = new ArrayList<>();
            List<File> unusableInstances = new ArrayList<>();
            List<String> toolingPrefixes = new ArrayList<>();
            
			// Only directories named "tooling-..." are examined; anything else in the folder is
			// left untouched.
			for (File runtime : runtimes) {
				if (runtime.isDirectory() && runtime.getName().startsWith(TOOLING_PREFIX)) {
					Properties properties = new Properties();
					try (FileReader reader = new FileReader(new File(runtime, TOOLING_METADATA))) {
						properties.load(reader);
						// Check that the tooling instance has the expected version (VERSION attribute)
						//  and version suffix
						String version = properties.getProperty(VERSION_METADATA_ATTRIBUTE);
						String versionSuffix = properties.getProperty(VERSION_SUFFIX_METADATA_ATTRIBUTE);
						String serverDefinitionSuffix = latestServerDefinition.getVersionSuffix();
						// A missing VERSION.SUFFIX counts as equal to an empty server suffix; for
						// example, no suffix in TOOLING.txt and "" from the server definition
						// match.
						boolean equalSuffix = (versionSuffix == null && serverDefinitionSuffix.isEmpty())
								|| (versionSuffix != null && serverDefinitionSuffix.equals(versionSuffix));
						if (equalSuffix && latestServerDefinition.getVersion().equals(version)) {
							usableInstances.add(runtime);
						} else {
							unusableInstances.add(runtime);
						}
						// Prefixes are recorded for usable and unusable directories alike, so new
						// random names avoid every existing directory.
						toolingPrefixes.add(runtime.getName().substring(TOOLING_PREFIX.length()));
					} catch (Exception e) {
						// A missing or unreadable TOOLING.txt makes the directory unusable, and it
						// is deleted below.
						unusableInstances.add(runtime);
						Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID,
								MessageFormat.format("Metadata was not read from {0}", runtime));
					}
				}
			}

			//Delete unusable runtimes
			for (File runtime : unusableInstances) {
                if (!FileUtils.deleteQuietly(runtime)) {
                	Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID,
                			MessageFormat.format("Instance {0} was not deleted", runtime));
                	// When deletion fails, an Instance.invalid marker is written so the directory
                	// is not reused.
                	markInstanceAsInvalid(runtime);
                }
			}

			List<File> freeInstances = new ArrayList<>();

			// Retrieve existing usable instances for reuse and delete those that cannot be reused
			//  an instance can be reused if they are not marked as used (lock file or invalid file exists).
			for (File toolingInstance : usableInstances) {
				File toolingLockInstanceFile = new File(toolingInstance, "Instance.lock");
				File toolingInvalidInstanceFile = new File(toolingInstance, INVALID_INSTANCE);

				// A lock file means a running process may be holding the instance, so only
				// directories with neither file are candidates for reuse.
				if(!toolingLockInstanceFile.exists() && !toolingInvalidInstanceFile.exists()) {
					freeInstances.add(toolingInstance);
				}
			}

			// Usable directories that are locked or marked invalid are deleted; if that fails they
			// get the invalid marker again.
			for (File toolingInstance : usableInstances) {
				if (!freeInstances.contains(toolingInstance)) {
					if (!FileUtils.deleteQuietly(toolingInstance)) {
						Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID,
								MessageFormat.format("Instance {0} was not deleted", toolingInstance));
						markInstanceAsInvalid(toolingInstance);
					}
				}
			}

			int toolingPrefixLength = Integer.getInteger(TOOLING_SUFFIX_LENGTH, DEFAULT_TOOLING_SUFFIX_LENGTH);
			// A new instance is forced by the "tooling.new.instance" property or by a suffix
			// length of 0; with length 0 the random part is empty, so the path is just "tooling-".
			boolean alwaysUseNewToolingInstance = Boolean.getBoolean(TOOLING_NEW_INSTANCE) || (toolingPrefixLength == 0);
			String toolingPrefix = generateToolingPrefix(toolingPrefixLength);

			int i = 0;
			// With the default maximum of 10, the loop can regenerate up to 11 times because i
			// runs from 0 to 10. If the name still collides, the branch below deletes the existing
			// directory. When a new instance is forced, no regeneration happens.
			while (toolingPrefixes.contains(toolingPrefix) && !alwaysUseNewToolingInstance && i <= MAX_PREFIX_GENERATION) {
				toolingPrefix = generateToolingPrefix(toolingPrefixLength);
				i++;
			}

			// Create tooling instance
			toolingPath = runtimesDirectory.toPath().resolve(TOOLING_PREFIX + toolingPrefix);
            MulePathHelper pathHelper = new MulePathHelper(toolingPath);

			if (freeInstances.isEmpty() || alwaysUseNewToolingInstance) {
				if (toolingPath.toFile().exists()) {
					File toolingInstance = toolingPath.toFile();
					File toolingLockFile = new File(toolingInstance, "Instance.lock");
					// A locked directory at the chosen path gets startupTimeout seconds before it
					// is deleted.
					if (toolingLockFile.exists()) {
						Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID,
								"Waiting for deleting tooling instance");
						TimeUnit.SECONDS.sleep(startupTimeout);
					}
					Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID, "Deleting tooling instance");
					FileUtils.deleteDirectory(toolingInstance);
				}
				Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID, "Creating tooling instance");
				// createDirectory fails if the path exists, so the deletion above must come first.
				Files.createDirectory(toolingPath);

				// Marks instance as tooling
				Properties properties = new Properties();
				properties.put(VERSION_METADATA_ATTRIBUTE, latestServerDefinition.getVersion());
				properties.put(VERSION_SUFFIX_METADATA_ATTRIBUTE, latestServerDefinition.getVersionSuffix());
				// The metadata is written before the copy so that later scans can classify this
				// directory by version and suffix.
				try (FileWriter writer = new FileWriter(new File(toolingPath.toFile(), TOOLING_METADATA))) {
					properties.store(writer, "");
				}

                //Copy mule instance
                List<Path> anchorAndPidFiles = new ArrayList<>();

                //Wrapper anchor and Wrapper and Mule pids
                anchorAndPidFiles.addAll(pathHelper.getWrapperAnchorFile());
                anchorAndPidFiles.addAll(pathHelper.getMuleJavaPid());
                anchorAndPidFiles.addAll(pathHelper.getWrapperPid());

                // The root exclusions are resolved against the source mule folder. The wrapper
                // anchor and pid paths come from a helper built on the target toolingPath. Both
                // lists are passed to CopyFileVisitor as one list view.
                List<Path> excludedPaths = ListView.of(ROOT_EXCLUDED_PATHS.stream().map(mulePath::resolve)
                                .collect(Collectors.toList()), anchorAndPidFiles);
				Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID, "Copying mule instance as tooling instance");
                Files.walkFileTree(mulePath, new CopyFileVisitor(toolingPath, excludedPaths));
			} else {
				Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID, "Reusing tooling instance");
				// The first free instance in listFiles order is used, and the randomly generated
				// path is dropped.
				toolingPath = freeInstances.iterator().next().toPath();
			}

			// Run mule instance
			Activator.debugTracer().trace(Activator.TOOLING_MANAGER_ID, "Starting tooling instance");
            // The controller is assigned before start so that isRunning and stop can use it
            // afterwards.
            controller = MuleControllerManager.getInstance().get(toolingPath);
            toolingInstance = controller.start(buildMuleInstanceConfiguration(startupTimeout, latestServerDefinition));
            // A new shutdown hook is added on every successful setup and stops that controller
            // when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new ToolingShutdownHook(controller));
			MuleCorePlugin.logInfo(String.format("Started tooling v[%s] with timeout [%ss] at path:%n%s",
				latestServerDefinition.getVersion(), startupTimeout, toolingPath
			));
			MuleCorePlugin.getEventBus().fireEvent(new ToolingInstanceStatusEvent());
			restartRetryCounter();

		} catch (IOException | InterruptedException | MuleControllerException e) {
			MuleCorePlugin.getEventBus().fireEvent(new ToolingInstanceStatusEvent());
			MuleCorePlugin.logError("Error preparing tooling instance", e);
			// toolingPath is null when the failure came before a path was chosen, and the overload
			// then skips marking. Otherwise the new or reused directory is marked invalid, so the
			// next attempt will not reuse it.
			markInstanceAsInvalid(toolingPath);

			throw new ToolingNotAvailableException("Tooling instance could not be started, another attempt will be made", e);
		}
	}

	public static IServerDefinition getLatestServerDefinition() {
		// Only the first entry is inspected, so this relies on the reader's order; compareTo puts
		// enterprise definitions first and newer versions before older ones.
		List<ToolingServerDefinitionExtension> toolingReadyServers = IExtensionPointReader.create(ToolingServerDefinitionExtension.class).readAll();
		if (toolingReadyServers.isEmpty() || !toolingReadyServers.get(0).isEnterprise()) {
			throw new MuleControllerException("There are no servers available for tooling");
		}
		final String serverId = toolingReadyServers.get(0).getServerId();
		IServerDefinition serverDefinition = MuleCorePlugin.getServerManager().getServerDefinition(serverId);
		if (serverDefinition == null) {
			throw new IllegalStateException("Latest tooling-ready runtime with id " + serverId + " could not be loaded");
		}
		return serverDefinition;
	}

	/**
	 * Null paths are ignored and IO errors are logged rather than thrown, which lets the catch
	 * block in setup call this without a further failure.
	 */
	private void markInstanceAsInvalid(Path toolingPath) {
		if (toolingPath != null) {
			try {
				markInstanceAsInvalid(toolingPath.toFile());
			} catch (IOException e) {
				MuleCorePlugin.logError("Error marking instance as invalid", e);
			}
		}
	}

	private void markInstanceAsInvalid(File toolingInstance) throws IOException {
		// Only the file's existence is checked elsewhere; its text does not matter.
		try (FileWriter writer = new FileWriter(new File(toolingInstance, INVALID_INSTANCE))) {
			writer.write("Invalid Instance");
		}
	}

	/**
	 * The same timeout is used both for startup and for checking an existing process. The debug
	 * settings come from the "mule.tooling.debug", "mule.tooling.suspend" and
	 * "mule.toolingInstance.debugPort" system properties, and the port defaults to -1.
	 */
	private MuleInstanceConfiguration buildMuleInstanceConfiguration(int defaultStartupTimeout, IServerDefinition serverDefinition) {
		String javaHome = getJavaHome();
		return MuleInstanceConfiguration.newBuilder()
			.withStartupTimeout(defaultStartupTimeout)
			.withCheckExistingProcessTimeout(defaultStartupTimeout)
			.withJavaHome(javaHome)
			.withEnvironmentVariables(buildEnvironmentVariables(javaHome))
			.withVMArguments(MuleControllerHelper.getInitialVMArguments())
			.withDebugMode(Boolean.parseBoolean(System.getProperty("mule.tooling.debug", "false")))
			.withSuspendOnDebug(Boolean.parseBoolean(System.getProperty("mule.tooling.suspend", "false")))
			.withDebugPort(Integer.parseInt(System.getProperty("mule.toolingInstance.debugPort", Integer.toString(-1))))
			.withCrashReport(serverDefinition.getLabel(), serverDefinition.getDebuggerVersion())
			.isToolingInstance(true)
			.build();
	}

	private String getJavaHome() {
		return new ToolingVMHelper().getToolingVMJavaHome();
	}

	private Map<String, String> buildEnvironmentVariables(String javaHome) {
		Map<String, String> environmentVariables = new HashMap<>();
		environmentVariables.put(JAVA_HOME, javaHome);
		return environmentVariables;
	}

	private int getStartupTimeout() {
		// The counter is above 1 from the second consecutive attempt on, because setup increments
		// it before calling this.
		if (retryCounter.get() > 1) {
			return getStartupTimeoutForRetry();
		} else {
			IPreferenceStore preferenceStore = Activator.getInstance().getPreferenceStore();
			return preferenceStore.getInt("toolingClient.defaultStartupTimeout");
		}
	}

	private int getStartupTimeoutForRetry() {
		// On a retry, double the default timeout, capped at the maximum timeout
		IPreferenceStore preferenceStore = Activator.getInstance().getPreferenceStore();
		// With a default of 60 and a maximum of 90, a retry gets min(120, 90) = 90 seconds; with a
		// maximum of 300 it gets 120.
		int retryTimeout = preferenceStore.getInt("toolingClient.defaultStartupTimeout") * 2;
		int maxTimeout = preferenceStore.getInt("toolingClient.maxStartupTimeout");
		return Math.min(retryTimeout, maxTimeout);
	}

	private int getMaxRetries() {
		IPreferenceStore preferenceStore = Activator.getInstance().getPreferenceStore();
		return preferenceStore.getInt("toolingClient.maxRetries");
	}

    private String generateToolingPrefix(int toolingPrefixLength) {
        // Lowercased so that directory names are consistent; a length of 8 gives names like
        // "tooling-" followed by eight lowercase letters or digits.
        return RandomStringUtils.randomAlphanumeric(toolingPrefixLength).toLowerCase();
    }

    private static final class ToolingShutdownHook extends Thread {

		private MuleController controller;

		public ToolingShutdownHook(MuleController controller) {
			this.controller = controller;
		}

		@Override
		public void run() {
			this.controller.stop();
		}
	}

}
