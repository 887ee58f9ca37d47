// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseInfo, with the members its callers use.
package org.mule.tooling.client.api.datasense;

public interface DataSenseInfo {
}
