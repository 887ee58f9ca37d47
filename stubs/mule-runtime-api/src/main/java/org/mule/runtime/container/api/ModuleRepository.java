// Stand-in for outside code: org.mule.runtime.container.api.ModuleRepository, with the members its callers use.
package org.mule.runtime.container.api;

public interface ModuleRepository {
}
