package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Talent service.
 */
public class TalentMetadataResolver extends AbstractServiceMetadataResolver {

  public TalentMetadataResolver() {
    super(ApiVersionServiceType.TALENT);
  }
}
