/*
 * Reads fixed attribute keys from a detailed asset, matching the search-result version but over
 * the detail type. Each getter scans the attribute list on every call for one key and returns its
 * value, or an empty Optional when that key is missing.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.Optional;

import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;

public class DefaultExchangeAssetDetailsAttributesInfo implements ExchangeAssetAttributesInfo {

	/**
	 * Detailed schema asset whose attributes are read on each lookup, with nothing cached.
	 */
	private ExchangeSchema.AssetDetails asset;

	/**
	 * Keys used by the getters, matched by exact string equality against each attribute key.
	 */
	private static final String COMMIT_ID = "commit-id";
	private static final String BRANCH_ID = "branch-id";
	private static final String PROJECT_ID = "project-id";
	private static final String ORIGINAL_FORMAT = "original-format";
	private static final String API_VERSION_ID = "product-api-version";
	private static final String ORIGINAL_FORMAT_VERSION = "original-format-version";

	public DefaultExchangeAssetDetailsAttributesInfo(ExchangeSchema.AssetDetails asset) {
		this.asset = asset;
	}

	@Override
	public Optional<String> getDesignCenterProjectId() {
		return this.findAttributeWithId(PROJECT_ID);
	}

	/**
	 * Linear scan where the first attribute with a matching key wins. Equals is called on the
	 * constant, so a null attribute key is skipped instead of throwing.
	 */
	private Optional<String> findAttributeWithId(String attributeKey) {
		return asset.getAttributes().stream()
				.filter(attribute -> attributeKey.equals(attribute.getKey())).map(ExchangeSchema.Attribute::getValue)
				.findFirst();
	}

	@Override
	public Optional<String> getDesignCenterProjectBranch() {
		return this.findAttributeWithId(BRANCH_ID);
	}

	@Override
	public Optional<String> getDesignCenterCommitId() {
		return this.findAttributeWithId(COMMIT_ID);
	}

	@Override
	public Optional<String> getOriginalFormat() {
		return this.findAttributeWithId(ORIGINAL_FORMAT);
	}

	@Override
	public Optional<String> getApiVersion() {
		return this.findAttributeWithId(API_VERSION_ID);
	}

	@Override
	public Optional<String> getOriginalFormatVersion() {
		return this.findAttributeWithId(ORIGINAL_FORMAT_VERSION);
	}
}
