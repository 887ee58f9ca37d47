package com.garletia.agent.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an agent component as configurable. {@link #value()} is the default, written as
 * text (a number, a name, or JSON for objects and lists); {@link #method()} names a no-argument method
 * of the component that gives the default instead. {@link #update()} and {@link #delete()} name methods
 * of the component that take over changing or removing one entry of the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Configurable {

  String value() default "";

  Type type() default Type.STATIC;

  String description() default "";

  String method() default "";

  ConfigurationLevel level() default ConfigurationLevel.AGENT;

  String update() default "";

  String delete() default "";
}
