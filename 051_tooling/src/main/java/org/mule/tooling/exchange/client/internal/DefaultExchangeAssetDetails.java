/*
 * Adapts a detailed asset from a coordinate lookup to the ExchangeAsset interface, with the same
 * getter delegation, classifier rules and empty-list fallbacks as the search-result adapter. In
 * addition it derives extension dependencies from the asset's dependency list. That list is built
 * once on first request and cached. A volatile field with double-checked locking ensures
 * concurrent callers compute it at most once.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.AssetDetails;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.Attribute;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.Category;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.CustomFieldUnion;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.dependency;

public class DefaultExchangeAssetDetails implements ExchangeAsset {

	private final ExchangeSchema.AssetDetails asset;
	/**
	 * Null means not yet computed. It is volatile so that a thread reading a non-null value
	 * outside the lock also sees the fully built list.
	 */
	private volatile List<ExchangeAsset> extensionDependencies;
	/**
	 * Private monitor used only to guard the one-time building of extensionDependencies.
	 */
	private final Object lock = new Object();

	private ExchangeAssetAttributesInfo exchangeAssetAttributesInfo;

	public DefaultExchangeAssetDetails(AssetDetails asset, ExchangeAssetAttributesInfo exchangeAssetAttributesInfo) {
		this.asset = asset;
		this.exchangeAssetAttributesInfo = exchangeAssetAttributesInfo;
	}

	@Override
	public String getName() {
		return asset.getName();
	}

	@Override
	public String getDescription() {
		return asset.getDescription();
	}

	@Override
	public String getGroupId() {
		return asset.getGroupId();
	}

	@Override
	public String getArtifactId() {
		return asset.getAssetId();
	}

	@Override
	public String getVersion() {
		return asset.getVersion();
	}

	/**
	 * Same mapping as in the search-result adapter, e.g. "async-api" becomes "evented-api", and
	 * with no attribute the type decides.
	 */
	@Override
	public String getClassifier() {
		String originalFormat = (String) this.exchangeAssetAttributesInfo.getOriginalFormat()
				.orElse(getDefaultClassifier());
		return originalFormat.equals("async-api") ? "evented-api" : originalFormat;
	}

	/**
	 * Type fallback: raml-fragment stays raml-fragment, data-weave-library becomes dw-library, and
	 * anything else, including a null type, gives raml.
	 */
	private String getDefaultClassifier() {
		if ( "raml-fragment".equals(getType()) ) {
			return "raml-fragment";
		} else if ( "data-weave-library".equals(getType()) ) {
			return "dw-library";
		} else {
			return "raml";
		}
	}

	@Override
	public String getOrganizationId() {
		return asset.getOrganizationId();
	}

	/**
	 * The first read skips the lock. On null it locks and reads again, because another thread may
	 * have filled the field meanwhile, and only then builds the list.
	 */
	@Override
	public List<ExchangeAsset> getExtensionDependencies() {
		List<ExchangeAsset> result = extensionDependencies;
		if ( result == null ) {
			synchronized (lock) {
				result = extensionDependencies;
				if ( result == null ) {
					List<dependency> dependencies = asset.getDependencies();
					if ( dependencies != null ) {
						// Keeps only dependencies whose type the EXTENSION asset type matches,
						// wrapping each one. For example, three dependencies of which one is an
						// extension give a one-element list.
						extensionDependencies = result = dependencies
							.stream()
							.filter(dep -> GraphServiceClient.AssetType.EXTENSION.matches(dep.getType()))
							.map(dep -> new DefaultExchangeDependency(dep))
							.collect(Collectors.toList());
					} else {
						// A missing dependency list is cached as an empty list, so later calls
						// skip the lock.
						extensionDependencies = result = Collections.emptyList();
					}
				}
			}
		}
		// Non-null here, since every path through the lock assigns the field before leaving.
		return extensionDependencies;
	}

	@Override
	public String toString() {
		return "DefaultExchangeAsset [getName()=" + this.getName() + ", getVersion()=" + this.getVersion()
				+ this.exchangeAssetAttributesInfo.toString() + "]";
	}

	@Override
	public String getStatus() {
		return asset.getStatus();
	}

	@Override
	public ExchangeAssetAttributesInfo getExchangeAssetAttributesInfo() {
		return exchangeAssetAttributesInfo;
	}

	@Override
	public String getType() {
		return asset.getType();
	}

	@Override
	public String getApiVersion() {
		return (String) this.exchangeAssetAttributesInfo.getApiVersion().orElse(null);
	}

	@Override
	public List<String> getLabels() {
		return asset.getLabels();
	}

	@Override
	public List<Category> getCategories() {
		// A null list from the asset becomes a new empty list on each call, so changes to it are
		// not kept.
		List<Category> result = this.asset.getCategories();
		return result != null ? result : new ArrayList<>();
	}

	@Override
	public List<CustomFieldUnion> getCustomFields() {
		List<CustomFieldUnion> result = this.asset.getCustomFields();
		return result != null ? result : new ArrayList<>();
	}

	@Override
	public List<Attribute> getAttributes() {
		// Passed through without a null fallback.
		return asset.getAttributes();
	}
}
