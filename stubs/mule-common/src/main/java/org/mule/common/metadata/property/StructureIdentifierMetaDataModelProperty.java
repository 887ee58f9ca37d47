// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.property;

import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModelProperty;

/** The key a model was retrieved under, so that DataSense can tell two structures apart. */
public class StructureIdentifierMetaDataModelProperty implements MetaDataModelProperty {

  private final MetaDataKey metaDataKey;
  private final boolean dynamic;
  private final boolean customMetadata;

  public StructureIdentifierMetaDataModelProperty(MetaDataKey metaDataKey, boolean dynamic) {
    this(metaDataKey, dynamic, false);
  }

  public StructureIdentifierMetaDataModelProperty(MetaDataKey metaDataKey, boolean dynamic, boolean customMetadata) {
    this.metaDataKey = metaDataKey;
    this.dynamic = dynamic;
    this.customMetadata = customMetadata;
  }
}
