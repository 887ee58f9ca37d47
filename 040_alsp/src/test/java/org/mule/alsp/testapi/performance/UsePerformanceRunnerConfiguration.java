/*
 * Class-level annotation, kept at runtime, that carries an average time and a thread count for a
 * performance runner's configuration.
 */
package org.mule.alsp.testapi.performance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UsePerformanceRunnerConfiguration {
  float avgTime() default 0;
  int threads() default 0;
}
