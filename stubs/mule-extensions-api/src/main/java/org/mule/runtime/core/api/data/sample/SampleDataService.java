// Stand-in for outside code: the runtime core's sample data of a component (kept beside the SDK's SampleDataException it throws).
package org.mule.runtime.core.api.data.sample;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.message.Message;
import org.mule.sdk.api.data.sample.SampleDataException;

public interface SampleDataService {

  String SAMPLE_DATA_SERVICE_KEY = "_muleSampleDataService";

  Message getSampleData(Location location) throws SampleDataException;
}
