/*
 * Runtime-visible, repeatable annotation on test classes or methods that declares timing limits
 * for one telemetry event type and name.
 */
package org.mule.alsp.testapi.performance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.mule.alsp.telemetry.TelemetryType;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Repeatable(TimingTestValue.class)
public @interface TimingTest {
    // A value of 0 leaves the maximum unchecked, and getTelemetryConfig ignores annotations whose
    // value is not positive.
    long value() default 0;
    boolean skip() default false;
    TelemetryType telemetryEvent() default TelemetryType.METHOD_CALL;
    int count() default 1;
    float avgTime() default 0;
    int parallel() default 1;
    String name() default "";
}
