package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Org_Studio service.
 */
public class OrgStudioMetadataResolver extends AbstractServiceMetadataResolver {

  public OrgStudioMetadataResolver() {
    super(ApiVersionServiceType.ORG_STUDIO);
  }
}
