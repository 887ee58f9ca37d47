// Stand-in for outside code: org.mule.sdk.api.data.sample.SampleDataProvider, with the members its callers use.
package org.mule.sdk.api.data.sample;

import org.mule.sdk.api.runtime.operation.Result;

public interface SampleDataProvider<T, A> {

  String getId();

  Result<T, A> getSample() throws SampleDataException;
}
