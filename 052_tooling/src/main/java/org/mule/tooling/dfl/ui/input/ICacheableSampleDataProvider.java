/*
 * Extends the sample data provider contract with an in-memory store of sample text keyed by
 * metadata model.
 */
package org.mule.tooling.dfl.ui.input;

import com.google.common.base.Optional;

import org.mule.common.metadata.MetaDataModel;

/**
 * A sample provider allows a cache
 */
public interface ICacheableSampleDataProvider extends  ISampleDataProvider{

	void storeSampleInMemory(MetaDataModel model, String sample);

	/**
	 * An absent result means no sample is held for the model.
	 */
	Optional<String> retrieveSampleFromMemory(MetaDataModel model);

}
