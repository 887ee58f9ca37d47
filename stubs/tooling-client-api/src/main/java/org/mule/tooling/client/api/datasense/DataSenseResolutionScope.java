// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseResolutionScope, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;

/** The part of an application DataSense resolves: the whole application, what uses a configuration, or a component's flow. */
public abstract class DataSenseResolutionScope implements Serializable {
}
