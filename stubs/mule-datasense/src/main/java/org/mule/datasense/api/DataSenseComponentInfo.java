// Stand-in for outside code: org.mule.datasense.api.DataSenseComponentInfo, with the members its callers use.
package org.mule.datasense.api;

public interface DataSenseComponentInfo {
}
