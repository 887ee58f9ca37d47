/*
 * Works out message metadata for a batch process-records container node, using the propagation
 * manager for every lookup. Input metadata comes from the first processor in the node's first
 * lane, with its payload wrapped as a list. Processors inside the container see the incoming
 * payload unwrapped from a list to its element model. The container's output is a POJO model of a
 * result class loaded from the project classpath. If that class cannot be loaded, the output is
 * unknown, and the inner output is always unknown.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.PojoMetaDataBuilder;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class BatchProcessRecordsContainerMetadataResolver implements IContainerMetadataResolver {

	/**
	 * Class name passed to the project classpath loader in getOutputMetadata; if the class is not
	 * found there, the output metadata becomes unknown instead.
	 */
	public final static String BATCH_JOB_RESULT_CLASS_NAME = "com.garletia.module.batch.api.BatchJobResult";

	@Override
    public ConnectorMetaData getInputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
        // Walks container, then its first lane, then that lane's first processor. If either level
        // has no children, or that processor yields no input metadata, the method falls back to
        // the metadata expected from the container's own output.
        if (node.hasChildren()) {
            IMessageProcessorNode<?> comparmentLane = node.getFirstChild();
            if (comparmentLane.hasChildren()) {
                IMessageProcessorNode<?> firstChild = comparmentLane.getFirstChild();
                ConnectorMetaData inputMetadata = metadataPropagationManager.getInputMetadata(firstChild, muleProject);
                if (inputMetadata!=null) {
                        MetaData metadata = inputMetadata.getMetadata();
                        // Keeps the inner metadata but replaces its payload with a list of that
                        // payload; for example, if the first inner processor expects P, the
                        // container expects a list of P.
                        DefaultMetaData listedMetadata = new DefaultMetaData(metadata, new DefaultListMetaDataModel(metadata.getPayload()));
                        return new ConnectorMetaData(listedMetadata, inputMetadata.getConnectorName(),inputMetadata.getConnectorName(), inputMetadata.getTypeName());
                }
            }
        }
        return metadataPropagationManager.getExpectedOutputMetadata(node, muleProject);
    }

    
    @Override
    public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {

    	// Metadata arriving at the container from upstream, which inner processors unwrap below.
    	final ConnectorMetaData inputMetadata = metadataPropagationManager.getIncomingMetadata(node, muleProject);

    	if (inputMetadata != null) {
    		MetaData metadata = inputMetadata.getMetadata();

    		MetaDataModel payload = metadata.getPayload();
    		// Only list payloads are unwrapped, so an incoming list of P becomes P for each inner
    		// processor. A null or non-list payload is returned unchanged, and a null incoming
    		// result is returned as null.
    		if ((payload != null) && (payload instanceof ListMetaDataModel)) {
    			DefaultMetaData defaultMetaData = new DefaultMetaData(metadata, ((ListMetaDataModel) payload).getElementModel());
    			return new ConnectorMetaData(defaultMetaData, inputMetadata.getConnectorName(),inputMetadata.getOperationName(), inputMetadata.getTypeName());
    		}
    	}
    	return inputMetadata;
    }


	
	@Override
	public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
		// Nothing inside the container is propagated back out as inner output; it is always
		// reported as unknown.
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}

	@Override
	public ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {

		// Loads the class named by BATCH_JOB_RESULT_CLASS_NAME through the project's classpath, so
		// the result depends on that project's dependencies.
		final Class<?> loadClass = ProjectClasspathUtils.loadClass(BATCH_JOB_RESULT_CLASS_NAME, muleProject);


		if (loadClass != null) {
			PojoMetaDataBuilder<?> createPojo = new DefaultMetaDataBuilder().createPojo(loadClass);
			// The cast relies on the POJO builder producing a PojoMetaDataModel.
			PojoMetaDataModel pojoMetaDataModel = (PojoMetaDataModel) createPojo.build();
			// Uses fixed connector, operation and type labels rather than the node's name.
			return new ConnectorMetaData(new DefaultMetaData(pojoMetaDataModel), "Process-Records", "Process-Records", "BatchJobResult");
		}

		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}


}
