/*
 * Container annotation that lets TimingTest repeat; multiple TimingTest uses on one element are
 * held here at runtime.
 */
package org.mule.alsp.testapi.performance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@interface TimingTestValue {
    TimingTest[] value();
}
