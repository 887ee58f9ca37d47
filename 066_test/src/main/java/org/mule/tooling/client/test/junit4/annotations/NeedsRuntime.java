/*
 * Element-less marker annotation for classes; runtime retention plus @Inherited means subclasses
 * of an annotated class also report it through reflection.
 */
package org.mule.tooling.client.test.junit4.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface NeedsRuntime {}
