// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.metadata;

import java.util.Map;
import java.util.Set;

public interface MetadataKeysContainer {

  Map<String, Set<MetadataKey>> getKeysByCategory();
}
