// Stand-in for outside code: org.mule.runtime.api.exception.ExceptionHelper, with the members its callers use.
package org.mule.runtime.api.exception;

public class ExceptionHelper {
}
