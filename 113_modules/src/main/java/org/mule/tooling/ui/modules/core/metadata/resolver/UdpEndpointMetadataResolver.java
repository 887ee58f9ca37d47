/*
 * Extends the endpoint resolver's inbound output properties with one extra string property holding
 * the requestor's remote address. Everything else comes unchanged from
 * EndpointNodeMetaDataResolver.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;

/**
 * We have to add properties that are shared among UDP endpoints
 */
public class UdpEndpointMetadataResolver extends EndpointNodeMetaDataResolver {

  /**
   * This is the inbound property key under which the remote client address is published.
   */
  private static final String MULE_REMOTE_CLIENT_ADDRESS = "MULE_REMOTE_CLIENT_ADDRESS";

  @Override
  protected void addOutputInboundProperties(MetaData metaData, IMuleProject muleProject) {
    // The inherited inbound properties are added first; this override only appends to them.
    super.addOutputInboundProperties(metaData, muleProject);

    // The property uses a simple STRING model and carries a description field property.
    metaData.addProperty(MetaDataPropertyScope.INBOUND, MULE_REMOTE_CLIENT_ADDRESS,
                         new DefaultSimpleMetaDataModel(DataType.STRING),
                         new MetaDataFieldProperty[] {new DescriptionMetaDataProperty("The remote address of the requestor.")});
  }

}
