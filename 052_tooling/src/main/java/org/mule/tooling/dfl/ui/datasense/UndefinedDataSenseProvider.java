/*
 * Stands in for DataSense when no metadata exists: it reports DataSense as unavailable and
 * supplies an undefined output type and an input provider from UndefinedMetaDataProvider.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.input.UndefinedMetaDataProvider;

/**
 * DataSense provider that indicates there is no metadata available.
 *
 */
public class UndefinedDataSenseProvider extends AbstractMetadataTypeDataSenseProvider {

    @Override
    public Optional<MetadataType> getOutputMetadata() {
        // The output is reported as the undefined type rather than as an empty Optional.
        return Optional.ofNullable(MetadataFactory.undefined());
    }

    @Override
    public IMetaDataProvider getInputMetadata() {
        return new UndefinedMetaDataProvider();
    }

    @Override
    public boolean isDataSenseAvailable() {
        return false;
    }
}
