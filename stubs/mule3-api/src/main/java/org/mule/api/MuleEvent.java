// Stand-in for outside code: the older runtime's event.
package org.mule.api;

public interface MuleEvent {
}
