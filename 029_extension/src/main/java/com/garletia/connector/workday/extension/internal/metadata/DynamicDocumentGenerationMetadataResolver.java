package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Dynamic_Document_Generation service.
 */
public class DynamicDocumentGenerationMetadataResolver extends AbstractServiceMetadataResolver {

  public DynamicDocumentGenerationMetadataResolver() {
    super(ApiVersionServiceType.DYNAMIC_DOCUMENT_GENERATION);
  }
}
