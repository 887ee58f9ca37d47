/*
 * Adapts an asset from a search result to the ExchangeAsset interface, mostly by delegating each
 * getter to the wrapped schema asset or its attribute info. The classifier comes from the
 * original-format attribute when present, otherwise from the asset type. Null category or custom
 * field lists become empty lists, and extension dependencies are always empty for this type.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.Attribute;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.Category;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.CustomFieldUnion;

public class DefaultExchangeAsset implements ExchangeAsset {

	/**
	 * Wrapped schema asset; every getter reads it at call time rather than caching values.
	 */
	private final ExchangeSchema.Asset asset;

	private ExchangeAssetAttributesInfo exchangeAssetAttributesInfo;

	public DefaultExchangeAsset(ExchangeSchema.Asset asset, ExchangeAssetAttributesInfo exchangeAssetAttributesInfo) {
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
	 * The default is computed even when the attribute exists, since orElse takes a value. For
	 * example, original-format "async-api" becomes "evented-api", and a missing attribute on a
	 * "data-weave-library" asset gives "dw-library".
	 */
	@Override
	public String getClassifier() {
		String originalFormat = (String) this.exchangeAssetAttributesInfo.getOriginalFormat().orElse(getDefaultClassifier());
		return originalFormat.equals("async-api") ? "evented-api" : originalFormat;
	}

	/**
	 * Falls back by type: raml-fragment stays raml-fragment, data-weave-library becomes
	 * dw-library, and any other type, including a null one, gives raml.
	 */
	private String getDefaultClassifier() {
		if ("raml-fragment".equals(getType())) {
			return "raml-fragment";
		} else if ("data-weave-library".equals(getType())) {
			return "dw-library";
		} else {
			return "raml";
		}
	}

	@Override
	public String getOrganizationId() {
		return asset.getOrganizationId();
	}

	@Override
	public List<ExchangeAsset> getExtensionDependencies() {
		// These kind of assets don't have any dependency
		return Collections.emptyList();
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
		// Null when the asset has no product-api-version attribute.
		return (String) this.exchangeAssetAttributesInfo.getApiVersion().orElse(null);
	}

	@Override
	public List<String> getLabels() {
		return asset.getLabels();
	}

	@Override
	public List<Category> getCategories() {
		// A null list from the asset is replaced with a new empty list on each call, so anything
		// added to that list is not kept.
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
		// Returned as the asset gives it, with no null fallback, unlike categories and custom
		// fields.
		return asset.getAttributes();
	}
}
