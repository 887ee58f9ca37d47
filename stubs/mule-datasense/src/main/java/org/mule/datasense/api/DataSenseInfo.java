// Stand-in for outside code: org.mule.datasense.api.DataSenseInfo, with the members its callers use.
package org.mule.datasense.api;

public interface DataSenseInfo {
}
