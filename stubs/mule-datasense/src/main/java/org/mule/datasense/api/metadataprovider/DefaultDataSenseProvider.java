// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DefaultDataSenseProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

public class DefaultDataSenseProvider {
}
