/*
 * Supplies metadata when nothing about the data is known: each model lookup yields a new
 * unknown-type model, reloads do nothing, no variable counts as the payload and no name has a
 * scope. Nothing is cached, so each call builds new objects.
 */
package org.mule.tooling.dfl.ui.input;

import com.google.common.base.Optional;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;

public class UnknownMetaDataProvider implements IMetaDataProvider {

    @Override
    public Optional<MetaDataModel> getModel(String variableName) {
        // fromNullable on a newly built object is never absent, so callers always get a model for
        // any variable name.
        return Optional.fromNullable(new DefaultUnknownMetaDataModel());
    }

    @Override
    public MetaData getMetadata() {
        return new DefaultMetaData(new DefaultUnknownMetaDataModel());
    }

    @Override
    public void reload() {

    }

    @Override
    public void reload(MessageRowType currentRowType) {

    }

    @Override
    public boolean isPayload(String variable) {
        return false;
    }

    @Override
    public Optional<MetaDataPropertyScope> scopeOf(String name) {
        return Optional.absent();
    }
}
