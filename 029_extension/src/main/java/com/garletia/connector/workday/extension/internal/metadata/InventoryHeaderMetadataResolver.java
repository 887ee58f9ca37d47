package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Inventory service's operations.
 */
public class InventoryHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public InventoryHeaderMetadataResolver() {
    super(ApiVersionServiceType.INVENTORY);
  }
}
