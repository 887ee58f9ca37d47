package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Org_Studio service's operations.
 */
public class OrgStudioHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public OrgStudioHeaderMetadataResolver() {
    super(ApiVersionServiceType.ORG_STUDIO);
  }
}
