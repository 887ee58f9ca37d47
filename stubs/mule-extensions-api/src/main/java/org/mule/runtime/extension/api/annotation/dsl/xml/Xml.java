// Stand-in for outside code: org.mule.runtime.extension.api.annotation.dsl.xml.Xml (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.dsl.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Xml {
  String prefix() default "";

  String namespace() default "";
}

