// Stand-in for outside code: org.mule.runtime.extension.api.annotation.param.Query.
package org.mule.runtime.extension.api.annotation.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
  Class<?> translator();
  // Every use must name this class here, whereas the public annotation defaults it to
  // NullQueryMetadataResolver.
  Class<?> entityResolver();
  Class<?> nativeOutputResolver();
}
