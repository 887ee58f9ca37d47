// Stand-in for outside code: org.mule.runtime.extension.api.annotation.execution.OnError.
package org.mule.runtime.extension.api.annotation.execution;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnError {
}
