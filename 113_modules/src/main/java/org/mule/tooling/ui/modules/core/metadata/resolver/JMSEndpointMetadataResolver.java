/*
 * Supplies output metadata for a JMS endpoint node. The payload is modeled as a POJO of
 * javax.jms.Message, loaded through the project's classpath and cached in a field. A separate
 * method adds the fixed set of JMS header names as inbound properties with simple or POJO types.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import javax.print.attribute.standard.Destination;

import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;

public class JMSEndpointMetadataResolver extends EndpointNodeMetaDataResolver {

    /**
     * Built on the first createOutputPayload call and then reused for the life of this instance,
     * so later calls with a different project still get the model loaded from the first project's
     * classpath.
     */
    private DefaultPojoMetaDataModel messageModel;

    @Override
    protected MetaDataModel createOutputPayload(IMessageProcessorNode<?> node, IMuleProject muleProject) {
        // The class is loaded only once. The null check is what keeps later calls from loading it
        // again.
        if (messageModel == null) {
            messageModel = new DefaultPojoMetaDataModel(ProjectClasspathUtils.loadClass("javax.jms.Message", muleProject));
        }
        return messageModel;
    }

    /**
     * Adds ten inbound properties, each with an empty field-property array: three strings
     * (CorrelationID, MessageID, Type), two integers (DeliveryMode, Priority), two longs
     * (Expiration, Timestamp), one boolean (Redelivered) and two POJOs. Adding the same names
     * again to the same MetaData depends on how addProperty treats duplicates.
     */
    protected void addOutputInboundProperties(MetaData metaData) {
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSCorrelationID", new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSDeliveryMode", new DefaultSimpleMetaDataModel(DataType.INTEGER),
                new MetaDataFieldProperty[0]);
        // JMSDestination and, below, JMSReplyTo are modeled as POJOs of the imported Destination
        // class rather than as simple types.
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSDestination", new DefaultPojoMetaDataModel(
                Destination.class), new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSExpiration", new DefaultSimpleMetaDataModel(DataType.LONG),
                new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSMessageID", new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSPriority", new DefaultSimpleMetaDataModel(DataType.INTEGER),
                new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSRedelivered", new DefaultSimpleMetaDataModel(DataType.BOOLEAN),
                new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSReplyTo", new DefaultPojoMetaDataModel(Destination.class),
                new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSTimestamp", new DefaultSimpleMetaDataModel(DataType.LONG),
                new MetaDataFieldProperty[0]);
        metaData.addProperty(MetaDataPropertyScope.INBOUND, "JMSType", new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[0]);

    }

}
