// Stand-in for outside code: the event as an interceptor sees it.
package org.mule.runtime.api.interception;

import org.mule.runtime.api.event.Event;

public interface InterceptionEvent extends Event {
}
