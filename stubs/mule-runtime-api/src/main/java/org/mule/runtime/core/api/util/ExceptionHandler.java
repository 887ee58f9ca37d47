// Stand-in for outside code: org.mule.runtime.core.api.util.ExceptionHandler.
package org.mule.runtime.core.api.util;

public interface ExceptionHandler<T extends Throwable, E extends Throwable> {

  E handle(T exception);
}
