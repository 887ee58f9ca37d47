/*
 * Element-less marker annotation restricted to fields, retained so reflection can detect it at
 * runtime.
 */
package org.mule.tooling.client.test.junit4.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface MuleHome {
}
