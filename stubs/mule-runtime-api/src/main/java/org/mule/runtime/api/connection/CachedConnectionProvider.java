// Stand-in for outside code: org.mule.runtime.api.connection.CachedConnectionProvider, with the members its callers use.
package org.mule.runtime.api.connection;

public interface CachedConnectionProvider<C> extends ConnectionProvider<C> {
}
