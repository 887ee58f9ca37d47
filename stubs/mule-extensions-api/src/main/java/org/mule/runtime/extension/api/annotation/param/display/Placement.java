// Stand-in for outside code: org.mule.runtime.extension.api.annotation.param.display.Placement (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.param.display;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Placement {

  String ADVANCED_TAB = "Advanced";

  String SECURITY_TAB = "Security";

  int order() default -1;

  String tab() default "General";
}

