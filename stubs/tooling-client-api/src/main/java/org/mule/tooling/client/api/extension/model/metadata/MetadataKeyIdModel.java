// Stand-in for outside code: org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.metadata;

import org.mule.tooling.client.api.feature.Feature;

/** The metadata key of a component: the category its key belongs to (offered by newer clients). */
public interface MetadataKeyIdModel {

  Feature<String> getCategoryName();
}
