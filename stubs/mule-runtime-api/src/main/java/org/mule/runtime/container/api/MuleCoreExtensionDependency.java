// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.container.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a setter through which the container hands over another core extension.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MuleCoreExtensionDependency {
}
