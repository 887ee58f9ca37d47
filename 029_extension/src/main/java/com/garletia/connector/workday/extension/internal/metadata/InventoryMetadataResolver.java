package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Inventory service.
 */
public class InventoryMetadataResolver extends AbstractServiceMetadataResolver {

  public InventoryMetadataResolver() {
    super(ApiVersionServiceType.INVENTORY);
  }
}
