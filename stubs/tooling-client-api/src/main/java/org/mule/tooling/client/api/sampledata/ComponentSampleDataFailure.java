// Stand-in for outside code: org.mule.tooling.client.api.sampledata.ComponentSampleDataFailure, with the members its callers use.
package org.mule.tooling.client.api.sampledata;

public class ComponentSampleDataFailure {
}
