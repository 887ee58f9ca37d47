// Stand-in for outside code: the properties an artifact's configuration is resolved against.
package org.mule.runtime.api.component;

import java.util.Optional;

public interface ConfigurationProperties {

  Optional<String> resolveStringProperty(String property);
}
