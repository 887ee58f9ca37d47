// Stand-in for outside code: the runtime's API (only the members the parts call).
package org.mule.runtime.api.lifecycle;

public interface Lifecycle extends Initialisable, Startable, Stoppable, Disposable {
}
