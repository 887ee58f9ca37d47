package org.mule.tooling.metadata.cache;

import org.mule.common.metadata.MetaData;

/**
 * The input and output metadata cached for one type of a connector's operation; either may be null.
 */
public interface IMetadataCacheIO {

    MetaData getInputMetadata();

    MetaData getOutputMetadata();
}
