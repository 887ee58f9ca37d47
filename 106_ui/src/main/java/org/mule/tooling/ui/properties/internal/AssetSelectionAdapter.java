/*
 * Presents an Exchange asset as a selectable Maven module. Name, coordinates and description come
 * from the asset, while classifier, type and scope are supplied by the caller. getDependencies
 * walks the asset's extension dependencies and wraps each one in a new adapter with the same
 * classifier, type and scope, so a single choice applies to the whole tree. Equality and hashing
 * use only the asset.
 */
package org.mule.tooling.ui.properties.internal;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.exchange.ExchangeAsset;

public class AssetSelectionAdapter implements ModuleSelection {

	private final ExchangeAsset asset;
    /**
     * Classifier supplied by the caller and reported by getClassifier; it can differ from the
     * asset's own classifier, which getAssetClassifier exposes.
     */
    private  String classifierForAdapter;
    private  String type;
    private  MavenDependency.Scope scope;

	public AssetSelectionAdapter(ExchangeAsset asset, String classifierForAdapter, String type, MavenDependency.Scope scope) {
		this.asset = asset;
        this.classifierForAdapter = classifierForAdapter;
        this.type = type;
        this.scope = scope;
	}

	@Override
	public String getName() {
		return asset.getName();
	}

	@Override
	public String getGav() {
		// Joins the coordinates as group:artifact:version, so org.foo, bar and 1.0 give
		// org.foo:bar:1.0.
		return asset.getGroupId() + ":" + asset.getArtifactId() + ":" + asset.getVersion();
	}

	@Override
	public String getDescription() {
		// A null asset description becomes an empty string.
		return Optional.ofNullable(asset.getDescription()).orElse("");
	}

	@Override
	public String getGroupId() {
		return asset.getGroupId();
	}

	@Override
	public String getArtifactId() {
		return asset.getArtifactId();
	}

	@Override
	public String getVersion() {
		return asset.getVersion();
	}

	@Override
	public List<ModuleSelection> getDependencies() {
		return asset.getExtensionDependencies().stream()
				.map(dependencyAsset -> new AssetSelectionAdapter(dependencyAsset, classifierForAdapter, type, scope))
				.collect(Collectors.toList());

	}

	@Override
	public MavenDependency.Scope getScope() {
		return scope;
	}

	@Override
	public Optional<String> getType() {
		return Optional.of(type);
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
		return Optional.ofNullable(classifierForAdapter);
	}

	public boolean isSharedDependency() {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the asset, matching equals, so adapters for the same asset are equal even
		// when their classifier, type or scope differ.
		result = prime * result + ((asset == null) ? 0 : asset.hashCode());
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
		AssetSelectionAdapter other = (AssetSelectionAdapter) obj;
		if (asset == null) {
			if (other.asset != null)
				return false;
		} else if (!asset.equals(other.asset))
			return false;
		return true;
	}

	public String getAssetClassifier() {
		return asset.getClassifier();
	}

}
