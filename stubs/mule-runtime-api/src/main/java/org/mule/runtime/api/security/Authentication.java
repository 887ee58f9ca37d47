// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.security;

public interface Authentication {

  Object getPrincipal();
}
