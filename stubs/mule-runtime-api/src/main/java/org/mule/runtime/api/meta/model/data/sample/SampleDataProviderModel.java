// Stand-in for outside code: org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel, with the members its callers use.
package org.mule.runtime.api.meta.model.data.sample;

public interface SampleDataProviderModel {
}
