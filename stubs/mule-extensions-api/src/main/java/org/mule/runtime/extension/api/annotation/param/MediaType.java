// Stand-in for outside code: org.mule.runtime.extension.api.annotation.param.MediaType (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface MediaType {

  String APPLICATION_XML = "application/xml";

  String value();

  boolean strict() default true;
}

