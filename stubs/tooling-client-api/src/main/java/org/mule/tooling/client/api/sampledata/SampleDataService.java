// Stand-in for outside code: org.mule.tooling.client.api.sampledata.SampleDataService, with the members its callers use.
package org.mule.tooling.client.api.sampledata;

import org.mule.tooling.client.api.sampledata.request.SampleDataRequest;

/** Gives sample data of an application's component. */
public interface SampleDataService {

  ComponentSampleDataResult getSampleData(SampleDataRequest sampleDataRequest);
}
