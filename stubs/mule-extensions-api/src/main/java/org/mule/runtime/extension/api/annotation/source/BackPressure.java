// Stand-in for outside code: org.mule.runtime.extension.api.annotation.source.BackPressure (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.source;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.mule.runtime.extension.api.runtime.source.BackPressureMode;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BackPressure {
  BackPressureMode defaultMode() default BackPressureMode.WAIT;

  BackPressureMode[] supportedModes() default {};
}

