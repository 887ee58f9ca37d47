// Stand-in for outside code: org.mule.sdk.api.annotation.Sources (extension SDK / runtime API), members called here only.
package org.mule.sdk.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Sources {
  Class<?>[] value();
}

