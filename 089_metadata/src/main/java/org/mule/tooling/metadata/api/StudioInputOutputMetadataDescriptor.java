package org.mule.tooling.metadata.api;

import org.mule.common.Result;
import org.mule.common.metadata.MetaData;

/**
 * The input and output metadata retrieved for a message processor, with the result of the retrieval itself (its
 * failure when the connection could not be made).
 */
public interface StudioInputOutputMetadataDescriptor {

    Result<?> getMetadataResult();

    Result<MetaData> getInputMetaData();

    /**
     * The output for the given input metadata (null: the processor's own output).
     */
    Result<MetaData> getOutputMetaData(MetaData inputMetaData);

    boolean needsCaching();
}
