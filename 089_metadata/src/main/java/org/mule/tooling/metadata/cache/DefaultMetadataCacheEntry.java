/*
 * Pairs the input and output metadata of one cached operation type exactly as given to the
 * constructor; nothing reassigns either field afterwards.
 */
package org.mule.tooling.metadata.cache;

import org.mule.common.metadata.MetaData;

/**
 * Immutable once built; either side may be null.
 */
public class DefaultMetadataCacheEntry implements IMetadataCacheIO {

    private MetaData input;

    private MetaData output;

    public DefaultMetadataCacheEntry(MetaData input, MetaData output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public MetaData getInputMetadata() {
        return input;
    }

    @Override
    public MetaData getOutputMetadata() {
        return output;
    }
}
