// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DataSenseMetadataCacheProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

public interface DataSenseMetadataCacheProvider {
}
