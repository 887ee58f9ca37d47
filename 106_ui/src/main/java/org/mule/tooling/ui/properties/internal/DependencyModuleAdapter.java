/*
 * Presents a Maven model dependency as a module selection, mostly by passing its fields through
 * and wrapping nullable ones in Optional. It has no description and no nested dependencies, so it
 * is a leaf in a selection tree.
 */
package org.mule.tooling.ui.properties.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Exclusion;
import org.mule.tooling.core.m2.dependency.MavenDependency;

public class DependencyModuleAdapter implements ModuleSelection {

	private final Dependency dependency;

	public DependencyModuleAdapter(Dependency dependency) {
		this.dependency = dependency;
	}

	@Override
	public String getArtifactId() {
		return dependency.getArtifactId();
	}

	@Override
	public Optional<String> getClassifier() {
		return Optional.ofNullable(dependency.getClassifier());
	}

	public List<String> getExclusions() {
		List<Exclusion> exclusions = dependency.getExclusions();
		// Each exclusion is rendered as group:artifact, and a null exclusion list yields an empty
		// list.
		if (exclusions != null)
			return exclusions.stream().map(exc -> exc.getGroupId() + ":" + exc.getArtifactId())
					.collect(Collectors.toList());
		return Collections.emptyList();
	}

	@Override
	public String getGroupId() {
		return dependency.getGroupId();
	}

	@Override
	public MavenDependency.Scope getScope() {
		return MavenDependency.Scope.value(dependency.getScope());
	}

	@Override
	public Optional<String> getSystemPath() {
		return Optional.ofNullable(dependency.getSystemPath());
	}

	@Override
	public Optional<String> getType() {
		return Optional.ofNullable(dependency.getType());
	}

	@Override
	public String getVersion() {
		return dependency.getVersion();
	}

	@Override
	public Optional<Boolean> isOptional() {
		// Maven's isOptional returns a primitive boolean, so this Optional is always present.
		return Optional.ofNullable(dependency.isOptional());
	}

	public boolean isSharedDependency() {
		return false;
	}

	@Override
	public String getName() {
        // Builds a display name by splitting the artifact id on hyphens, capitalising the first
        // letter of each part and appending the version, so mule-http-connector with 1.5.0 gives
        // Mule Http Connector 1.5.0.
        return Arrays.asList(dependency.getArtifactId().split("-")).stream().map(StringUtils::capitalize).collect(Collectors.joining(" ")) + " " + dependency.getVersion();
	}

	@Override
	public String getGav() {
		return dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getVersion();
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public List<ModuleSelection> getDependencies() {
		return Collections.emptyList();
	}

}
