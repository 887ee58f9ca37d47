// Stand-in for outside code: org.mule.runtime.extension.api.annotation.metadata.MetadataScope (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface MetadataScope {
  Class<?> keysResolver() default Object.class;

  Class<?> outputResolver() default Object.class;
}

