// Stand-in for outside code: org.mule.runtime.api.meta.model.HasOutputModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

import java.util.Optional;

import org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel;

/** A model that produces output: its payload and its attributes. */
public interface HasOutputModel {

  OutputModel getOutput();

  OutputModel getOutputAttributes();

  Optional<SampleDataProviderModel> getSampleDataProviderModel();
}
