// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.value;

import org.mule.runtime.api.component.location.Location;

public interface ValueProviderService {

  ValueResult getValues(Location location, String providerName);
}
