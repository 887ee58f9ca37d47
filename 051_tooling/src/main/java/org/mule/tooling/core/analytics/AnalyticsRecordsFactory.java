/*
 * Assembles a single analytics record for one metric id and hands it to the analytics service.
 * Each static factory checks the id, then the private constructor creates a DefaultSingleRecord
 * and at once stamps it with environment, memory and system-property metadata. Project, connector,
 * module and dependency data are added by chained calls that each return this factory, and track()
 * sends the record last. Metadata lives in one map keyed by name, so a later value under the same
 * key replaces an earlier one, and blank keys or values are dropped.
 */
package org.mule.tooling.core.analytics;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.auth.RegionUrlResolver;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.osgi.services.analytics.IAnalyticsService;

/**
 * Main utility class that allows to encapsulate multiple common logic required
 * to generate valid analytics events or metrics
 */
public class AnalyticsRecordsFactory {

	/**
	 * System property read by getAdditionalMetadataForEvents; its value is a comma-separated list
	 * of key=value pairs.
	 */
	public static final String ADDITIONAL_METADATA_ARG = "org.mule.tooling.additionalTelemetryMetadata";
	private static final String ADDITIONAL_ARGS_DELIMITER = ",";
	private static final String EQUALS_SPLITTER = "=";

	/**
	 * A namespace URI containing this fragment maps to the EE core artifact in
	 * buildMuleCoreCoordinates, and any other namespace maps to the CE one.
	 */
	private static final String CORE_NAMESPACE_KEY = "/ee/";
	public static final String CORE_EE_ARTIFACT_ID = "mule-ee-core";
	public static final String CORE_CE_ARTIFACT_ID = "mule-core";
	public static final String CORE_GROUP_ID = "org.mule.runtime";

	/**
	 * Values resolveEnvironmentId can return instead of a region prefix.
	 */
	private static final String ENVIRONMENT_US = "us";
	private static final String ENVIRONMENT_PCE = "pce";
	private static final String ENVIRONMENT_NOT_AVAILABLE = "n/a";

	/**
	 * Read once at class load from the JVM's -Xmx argument, so every record reports the same
	 * value; it is empty when no -Xmx was given, and addData then leaves the key out.
	 */
	private static final String maxMemory = getMaxMemory();

	private DefaultSingleRecord record;

	/**
	 * The record must exist before the three add calls, since they write into it, so every factory
	 * method starts from these defaults.
	 */
	private AnalyticsRecordsFactory(String metricId) {
		this.record = new DefaultSingleRecord(metricId);
		this.addEnvironmentMetadata();
		this.addMemoryUsage();
		this.addAdditionalMetadata();
	}

	public static AnalyticsRecordsFactory single(String metricId) {
		if (StringUtils.isBlank(metricId)) {
			throw new IllegalArgumentException("Invalid arguments to create Single Record: Metric ID cannot be null");
		}
		return new AnalyticsRecordsFactory(metricId);
	}
	
	/**
	 * Takes the project from the design context; when none is present the record carries no
	 * project keys.
	 */
	public static AnalyticsRecordsFactory withCurrentMuleProject(String metricId) {
		return single(metricId, MuleCorePlugin.getDesignContext().getMuleProject());
	}

	/**
	 * An empty Optional yields a record with only the default metadata, while a present project
	 * adds its coordinates.
	 */
	public static AnalyticsRecordsFactory single(String metricId, Optional<IMuleProject> muleProject) {
		if (StringUtils.isBlank(metricId)) {
			throw new IllegalArgumentException("Invalid arguments to create Single Record: Metric ID cannot be null ");
		}
		AnalyticsRecordsFactory singleRecordsFactory = new AnalyticsRecordsFactory(metricId);
		muleProject.ifPresent(project -> addMuleProjectMetadata(singleRecordsFactory, project));
		return singleRecordsFactory;
	}

	/**
	 * Unlike the Optional overload, a null project here is rejected with IllegalArgumentException
	 * rather than skipped.
	 */
	public static AnalyticsRecordsFactory single(String metricId, IMuleProject muleProject) {
		if (StringUtils.isBlank(metricId)) {
			throw new IllegalArgumentException("Invalid arguments to create Single Record: Metric ID cannot be null ");
		}
		if (muleProject == null) {
			throw new IllegalArgumentException("Invalid arguments to create Single Record: Mule Project cannot be null");
		}
		AnalyticsRecordsFactory singleRecordsFactory = new AnalyticsRecordsFactory(metricId);
		addMuleProjectMetadata(singleRecordsFactory, muleProject);
		return singleRecordsFactory;
	}

	/**
	 * Any exception is logged as a warning and swallowed, so keys written before the failure stay
	 * and the rest are missing; the runtime label is added only when a server definition exists.
	 */
	private static void addMuleProjectMetadata(AnalyticsRecordsFactory singleRecordsFactory, IMuleProject muleProject) {
		try {
			MavenDependency projectDependency = muleProject.getProjectDependency();
			singleRecordsFactory.addMetadata(AnalyticsMetadataKeys.MULE_GROUP_ID, projectDependency.getGroupId());
			singleRecordsFactory.addMetadata(AnalyticsMetadataKeys.MULE_ARTIFACT_ID, projectDependency.getArtifactId());
			singleRecordsFactory.addMetadata(AnalyticsMetadataKeys.MULE_VERSION, projectDependency.getVersion());
			IServerDefinition serverDefinition = muleProject.getServerDefinition();
			if (serverDefinition != null) {
				singleRecordsFactory.addMetadata(AnalyticsMetadataKeys.RUNTIME_VERSION, serverDefinition.getLabel());
			}
		} catch (Exception e) {
			MuleCorePlugin.logWarning("Failed building metric with mule project", e);
		}
	}

	/**
	 * Metadata is read as alternating key, value pairs: single("M", "a", "1", "b", "2") adds a=1
	 * and b=2, while an odd count such as three strings throws before the id is even checked.
	 */
	public static AnalyticsRecordsFactory single(String metricId, String... metadata) {
		if (metadata.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid arguments to create Single Record: Metadata parameters should be even");
		}
		if (StringUtils.isBlank(metricId)) {
			throw new IllegalArgumentException("Invalid arguments to create Single Record: Metric ID cannot be null");
		}
		AnalyticsRecordsFactory singleRecordsFactory = new AnalyticsRecordsFactory(metricId);
		for (int i = 0; i < metadata.length; i += 2) {
			singleRecordsFactory.addMetadata(metadata[i], metadata[i + 1]);
		}
		return singleRecordsFactory;
	}

	/**
	 * Delegates to DefaultSingleRecord.addData, which ignores a blank key or value and overwrites
	 * an existing key.
	 */
	public AnalyticsRecordsFactory addMetadata(String key, String value) {
		record.addData(key, value);
		return this;
	}

	/**
	 * The on-premises preference is checked first and wins over any region. Otherwise a null
	 * region prefix gives "n/a", an empty prefix is reported as "us", and any other prefix is used
	 * unchanged.
	 */
	private String resolveEnvironmentId() {
		boolean pceEnabled = LoginManager.getPreferences().getBoolean("org.mule.tooling.onprem.enabled", false);
		if (pceEnabled) {
			return ENVIRONMENT_PCE;
		}
		String region = RegionUrlResolver.getInstance().getPlatformRegion().getPrefix();
		if (region == null) {
			return ENVIRONMENT_NOT_AVAILABLE;
		}
		if (region.isEmpty()) {
			region = ENVIRONMENT_US;
		}
		return region;
	}

	private void addEnvironmentMetadata() {
		addMetadata(AnalyticsMetadataKeys.ENVIRONMENT, resolveEnvironmentId());
	}

	/**
	 * Used memory is committed heap minus free heap, e.g. 512 MB committed with 200 MB free
	 * reports 312 MB in bytes; max memory is the -Xmx text such as "2g", not a byte count.
	 */
	private void addMemoryUsage() {
		Runtime runtime = Runtime.getRuntime();
		long totalMemory = runtime.totalMemory();
		long usedMemory = totalMemory - runtime.freeMemory();
		addMetadata(AnalyticsMetadataKeys.MAX_MEMORY, String.valueOf(maxMemory));
		addMetadata(AnalyticsMetadataKeys.TOTAL_MEMORY, String.valueOf(totalMemory));
		addMetadata(AnalyticsMetadataKeys.MEMORY_USED, String.valueOf(usedMemory));
	}

	/**
	 * An empty component leaves the record unchanged.
	 */
	public AnalyticsRecordsFactory withOptionalConnectorProperty(Optional<MessageFlowEntity> component, IMuleProject project) {
		return component.map(c -> this.withConnectorProperty(c, project)).orElse(this);
	}

	/**
	 * Components without an element are skipped. Any failure while resolving coordinates,
	 * including a missing server definition on the core path, is logged, and the record is
	 * returned without module keys.
	 */
	public AnalyticsRecordsFactory withConnectorProperty(MessageFlowEntity component, IMuleProject project) {
		try {
			IElementWrapper element = component.getElement();
			if (element != null) {
				MuleModuleCoordinates moduleCoordinates = resolveModuleMavenCoordinates(element, project);
				withMuleConnectorModuleCoordinates(moduleCoordinates);
			}
		} catch (Exception e) {
			MuleCorePlugin.logError("Failed adding module information to metrics", e);
		}
		return this;
	}

	/**
	 * The first external module whose contribution namespace equals the element's namespace URI
	 * supplies the Maven coordinates and id. When none matches, the element is treated as core and
	 * takes the server definition's version.
	 */
	private MuleModuleCoordinates resolveModuleMavenCoordinates(IElementWrapper element, IMuleProject project) {
		String namespaceURI = element.getNamespaceURI();
		List<ExternalContributionMuleModule> module = project.getModuleManager().getExternalModules().stream()
				.filter(extension -> StringUtils.equals(extension.getContributionNamespace(), namespaceURI)).collect(Collectors.toList());
		MuleModuleCoordinates muleMavenCoordinates;
		if (!module.isEmpty()) {
			muleMavenCoordinates = MuleModuleCoordinates.buildMuleModuleCoordinates(module.get(0), element);
		} else {
			// we assume is a 'core' component.
			String version = project.getServerDefinition().getVersion();
			muleMavenCoordinates = MuleModuleCoordinates.buildMuleCoreCoordinates(version, element);
		}
		return muleMavenCoordinates;
	}

	/**
	 * Each module writes the same four keys, so with two modules the record keeps only the second
	 * one's values.
	 */
	public AnalyticsRecordsFactory withModuleProperty(List<ExternalContributionMuleModule> modules) {
		modules.stream().forEach(m -> this.withMuleModuleCoordinates(m));
		return this;
	}

	public AnalyticsRecordsFactory withMuleModuleCoordinates(ExternalContributionMuleModule m) {
		this.withMuleModuleCoordinates(MuleModuleCoordinates.buildMuleModuleMavenCoordinates(m));
		return this;
	}

	/**
	 * Every dependency is written under the single DEPENDENCY_ID key, so only the last
	 * dependency's GAV string remains in the record.
	 */
	public AnalyticsRecordsFactory withDependencyProperty(List<MavenDependency> dependencies) {
		dependencies.stream()
				.forEach(dependency -> addMetadata(AnalyticsMetadataKeys.DEPENDENCY_ID, MavenUtils.getGAVCT(dependency)));
		return this;
	}
	
	public AnalyticsRecordsFactory withDesignCenterProjectID(String designcenterProjectID){
		addMetadata(AnalyticsMetadataKeys.DESIGN_CENTER_PROJECT_ID, designcenterProjectID);
		return this;
	}

	// Method used to obtain additional metadata from system properties.
	// In order to create them they should follow the following structure:
	// -Dorg.mule.tooling.additionalTelemetryMetadata=metadataKey=metadataValue,metadataKey2=metadataValue2,...

	public Map<String, String> getAdditionalMetadataForEvents() {
		// Example: the value "a=1,b=2,c,d=x=y,e=" yields {a=1, b=2}; "c" and "e=" split into one
		// part and "d=x=y" into three, so they are dropped. An absent property reads as an empty
		// string, which produces no entries.
		Map<String, String> additionalProps = new HashMap<>();
		List<String> additionalMetadata = Arrays
		        .asList(System.getProperty(ADDITIONAL_METADATA_ARG, "").split(ADDITIONAL_ARGS_DELIMITER));
		additionalMetadata.forEach(metadataArg -> {
			String[] splittedKeyValue = metadataArg.split(EQUALS_SPLITTER);
			if (splittedKeyValue.length == 2) {
				additionalProps.put(splittedKeyValue[0], splittedKeyValue[1]);
			}
		});
		return additionalProps;
	}

	/**
	 * Called from the constructor after the environment and memory keys, so a system-property pair
	 * with the same name overwrites them.
	 */
	public void addAdditionalMetadata() {
		getAdditionalMetadataForEvents().forEach(this::addMetadata);
	}

	/**
	 * Does nothing when the plugin provides no analytics service, so the record is then discarded
	 * without notice.
	 */
	public void track() {
		IAnalyticsService analyticsService = getAnalyticsService();
		if (analyticsService != null) {
			analyticsService.track(record);
		}
	}
	
	public IAnalyticsService getAnalyticsService(){
		return MuleCorePlugin.getAnalyticsService();
	}

	/**
	 * Scans all JVM input arguments and keeps the last -Xmx seen, e.g. "-Xmx1g" followed by
	 * "-Xmx4g" gives "4g".
	 */
	private static String getMaxMemory() {
		String memory = "";
		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		List<String> inputArguments = runtimeMXBean.getInputArguments();
		String maxMemoryPrefix = "-Xmx";
		for (String arg : inputArguments) {
			if (StringUtils.startsWith(arg, maxMemoryPrefix)) {
				memory = StringUtils.substringAfter(arg, maxMemoryPrefix);
			}
		}
		return memory;
	}

	/**
	 * A null id, as for core coordinates, is dropped by addData, so MODULE_ID is omitted.
	 */
	private AnalyticsRecordsFactory withMuleModuleCoordinates(MuleModuleCoordinates m) {
		addMetadata(AnalyticsMetadataKeys.MODULE_ID, m.getId());
		addMetadata(AnalyticsMetadataKeys.ARTIFACT_ID, m.getArtifactId());
		addMetadata(AnalyticsMetadataKeys.GROUP_ID, m.getGroupId());
		addMetadata(AnalyticsMetadataKeys.VERSION, m.getVersion());
		return this;
	}

	/**
	 * Adds schema and element name on top of the four coordinate keys; only the connector path
	 * reaches this method.
	 */
	private AnalyticsRecordsFactory withMuleConnectorModuleCoordinates(MuleModuleCoordinates m) {
		withMuleModuleCoordinates(m);
		addMetadata(AnalyticsMetadataKeys.SCHEMA, m.getSchema());
		addMetadata(AnalyticsMetadataKeys.NAME, m.getModuleName());
		return this;
	}

	/**
	 * Carries the Maven coordinates and element identity reported for one module or core
	 * component.
	 */
	private static class MuleModuleCoordinates {
		private final String groupId;
		private final String artifactId;
		private final String version;
		private final String moduleName;
		private final String schema;
		private final String id;

		/**
		 * The schema is always derived as namespace + "/" + moduleName; with both null, as from
		 * the four-argument constructor, it becomes the text "null/null", which
		 * withMuleModuleCoordinates never reports.
		 */
		private MuleModuleCoordinates(String groupId, String artifactId, String version, String moduleName, String namespace,
				String id) {
			this.groupId = groupId;
			this.artifactId = artifactId;
			this.version = version;
			this.moduleName = moduleName;
			this.schema = namespace + "/" + moduleName;
			this.id = id;
		}

		private MuleModuleCoordinates(String groupId, String artifactId, String version, String moduleName, String schema) {
			this(groupId, artifactId, version, moduleName, schema, null);
		}

		private MuleModuleCoordinates(String groupId, String artifactId, String version, String id) {
			this(groupId, artifactId, version, null, null, id);
		}

		/**
		 * The core artifact is chosen by whether the namespace URI contains "/ee/", and the id is
		 * left null.
		 */
		public static MuleModuleCoordinates buildMuleCoreCoordinates(String version, IElementWrapper element) {
			if (StringUtils.contains(element.getNamespaceURI(), CORE_NAMESPACE_KEY)) {
				return new MuleModuleCoordinates(CORE_GROUP_ID, CORE_EE_ARTIFACT_ID, version, element.getName(),
						element.getNamespaceURI());
			} else {
				return new MuleModuleCoordinates(CORE_GROUP_ID, CORE_CE_ARTIFACT_ID, version, element.getName(),
						element.getNamespaceURI());
			}
		}

		public static MuleModuleCoordinates buildMuleModuleCoordinates(
				ExternalContributionMuleModule externalContributionMuleModule, IElementWrapper element) {
			MavenCoordinates mavenCoordinates = externalContributionMuleModule.getCoordinates();
			return new MuleModuleCoordinates(mavenCoordinates.getGroupId(), mavenCoordinates.getArtifactId(),
					mavenCoordinates.getVersion(), element.getName(), element.getNamespaceURI(),
					externalContributionMuleModule.getId());
		}

		/**
		 * No element is involved, so only the id and Maven coordinates carry meaningful values.
		 */
		public static MuleModuleCoordinates buildMuleModuleMavenCoordinates(ExternalContributionMuleModule externalContributionMuleModule) {
			MavenCoordinates mavenCoordinates = externalContributionMuleModule.getCoordinates();
			return new MuleModuleCoordinates(mavenCoordinates.getGroupId(), mavenCoordinates.getArtifactId(),
					mavenCoordinates.getVersion(), externalContributionMuleModule.getId());
		}

		public String getGroupId() {
			return groupId;
		}

		public String getArtifactId() {
			return artifactId;
		}

		public String getVersion() {
			return version;
		}

		public String getModuleName() {
			return moduleName;
		}

		public String getSchema() {
			return schema;
		}

		public String getId() {
			return id;
		}
	}

}
