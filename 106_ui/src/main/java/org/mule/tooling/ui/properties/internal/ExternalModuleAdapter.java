/*
 * Presents a contributed external Mule module as a module selection, reading its identity from
 * Maven coordinates captured once in the constructor. getDependencies reads the module's POM,
 * keeps only dependencies classified mule-plugin, and resolves each one against the module
 * contribution manager for the current project's server definition. Resolved ones become nested
 * adapters of this class, so the tree can recurse, and the rest become plain dependency adapters.
 * Scope is always compile, and equality uses only the module.
 */
package org.mule.tooling.ui.properties.internal;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.maven.model.Dependency;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.maven.dependency.ExternalModuleMavenDependency;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IModuleContributionManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.collection.ListView;

public class ExternalModuleAdapter implements ModuleSelection {

	private final ExternalContributionMuleModule module;
	private final MavenCoordinates coordinates;

	public ExternalModuleAdapter(ExternalContributionMuleModule module) {
		this.module = module;
		this.coordinates = module.getCoordinates();
	}

	@Override
	public String getName() {
		return module.getLabel();

	}

	@Override
	public String getGav() {
		return MavenUtils.getGAV(coordinates);
	}

	@Override
	public List<ModuleSelection> getDependencies() {
		// Dependencies come from the POM model of the module's Maven form, and a null list yields
		// an empty result.
		List<Dependency> dependencies = ((ExternalModuleMavenDependency) ExternalModuleMavenDependency.from(module)).getPomModel().getDependencies();
		if (dependencies != null) {
			IModuleContributionManager moduleContributionManager = MuleCorePlugin
					.getModuleContributionManager();
			// Lookups are resolved against the server definition of the design context's current
			// Mule project.
			IServerDefinition serverDefinition = MuleCorePlugin.getDesignContext().getMuleProject()
					.getServerDefinition();
			// Plugins with no known external module are exposed as plain dependencies
			List<ModuleSelection> dependencyAdapters = dependencies.stream()
					.filter(dep -> "mule-plugin".equals(dep.getClassifier()))
					.filter(dep -> !moduleContributionManager.getExternalModule(serverDefinition, getCoords(dep))
							.isPresent())
					.map(dep -> new DependencyModuleAdapter(dep)).collect(Collectors.toList());
			// Both streams apply the same mule-plugin filter and the same lookup, so each plugin
			// dependency lands in exactly one list: here when a module is found, otherwise in
			// dependencyAdapters. The lookup therefore runs twice per dependency.
			List<ModuleSelection> moduleAdapters = dependencies.stream()
					.filter(dep -> "mule-plugin".equals(dep.getClassifier()))
					.map(dep -> moduleContributionManager.getExternalModule(serverDefinition, getCoords(dep)))
					.map(mod -> mod.orElse(null)).filter(mod -> mod != null).map(dep -> new ExternalModuleAdapter(dep))
					.collect(Collectors.toList());

			// Passes the module adapters first and the plain dependency adapters second to
			// ListView.of.
			return ListView.of(moduleAdapters, dependencyAdapters);
		}
		return Collections.emptyList();
	}

	private String getCoords(Dependency dep) {
		// Builds the group:artifact:version key used to query the contribution manager, for
		// example org.foo:bar:1.0.
		return dep.getGroupId() + ":" + dep.getArtifactId() + ":" + dep.getVersion();
	}

	@Override
	public String getDescription() {
		return module.getDescription();
	}

	@Override
	public String getGroupId() {
		return coordinates.getGroupId();
	}

	@Override
	public String getArtifactId() {
		return coordinates.getArtifactId();
	}

	@Override
	public String getVersion() {
		return coordinates.getVersion();
	}

	@Override
	public MavenDependency.Scope getScope() {
		// Fixed at compile regardless of the module's coordinates.
		return MavenDependency.Scope.COMPILE;
	}

	@Override
	public Optional<String> getType() {
		return coordinates.getType();
	}

	@Override
	public Optional<String> getSystemPath() {
		return Optional.empty();
	}

	@Override
	public Optional<Boolean> isOptional() {
		return Optional.empty();
	}

	@Override
	public Optional<String> getClassifier() {
		return coordinates.getClassifier();
	}

	public boolean isSharedDependency() {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((module == null) ? 0 : module.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExternalModuleAdapter other = (ExternalModuleAdapter) obj;
		if (module == null) {
			if (other.module != null)
				return false;
		} else if (!module.equals(other.module))
			return false;
		return true;
	}

}
