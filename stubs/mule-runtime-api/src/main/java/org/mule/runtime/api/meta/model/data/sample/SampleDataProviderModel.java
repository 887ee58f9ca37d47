// Stand-in for outside code: org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel (carried along by the models, no member called).
package org.mule.runtime.api.meta.model.data.sample;

import java.io.Serializable;

public interface SampleDataProviderModel extends Serializable {
}
