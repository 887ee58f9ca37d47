// Stand-in for outside code: org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel with the members its callers use.
package org.mule.runtime.api.meta.model.data.sample;

import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import java.util.List;
import java.io.Serializable;

public interface SampleDataProviderModel extends Serializable {

  List<ActingParameterModel> getParameters();

  boolean requiresConfiguration();

  boolean requiresConnection();
}
