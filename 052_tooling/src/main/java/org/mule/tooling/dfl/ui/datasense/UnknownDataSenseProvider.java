/*
 * Implements IDataSenseProvider for the case where no metadata is known: each call builds a new
 * unknown output model or unknown input provider, and DataSense is reported as unavailable.
 */
package org.mule.tooling.dfl.ui.datasense;

import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.input.UnknownMetaDataProvider;

public class UnknownDataSenseProvider implements IDataSenseProvider
{

    @Override
    public MetaDataModel getOutputMetadata()
    {
        return new DefaultUnknownMetaDataModel();
    }

    @Override
    public IMetaDataProvider getInputMetadata()
    {
        return new UnknownMetaDataProvider();
    }

    @Override
    public boolean isDataSenseAvailable()
    {
        return false;
    }

}
