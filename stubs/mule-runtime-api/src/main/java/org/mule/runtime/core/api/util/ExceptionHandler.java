// Stand-in for outside code: org.mule.runtime.core.api.util.ExceptionHandler.
package org.mule.runtime.core.api.util;

/** Turns an exception into the one of type T to throw in its place. */
public interface ExceptionHandler<T extends Throwable, E extends Throwable> {

  T handle(Exception exception);
}
