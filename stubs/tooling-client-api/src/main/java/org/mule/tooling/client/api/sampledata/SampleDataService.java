// Stand-in for outside code: org.mule.tooling.client.api.sampledata.SampleDataService, with the members its callers use.
package org.mule.tooling.client.api.sampledata;

public interface SampleDataService {
}
