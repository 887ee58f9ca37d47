/*
 * Wraps a reflected Field and answers, from its Configurable annotation, whether the field is
 * dynamic and whether it is dynamic at application level. Each check reads the annotation again. A
 * field without the annotation is neither, because the null check in isDynamicConfiguration runs
 * before the second lookup.
 */
package com.garletia.agent.services.administration.wrappers;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.ConfigurationLevel;
import com.garletia.agent.configuration.Type;

import java.lang.reflect.Field;

/**
 * A configurable field of an agent component, read through its {@link Configurable} annotation.
 */
public class FieldWrapper {

  private final Field field;

  public FieldWrapper(Field field) {
    this.field = field;
  }

  public Field getField() {
    return field;
  }

  public boolean isDynamicConfiguration() {
    Configurable configurable = field.getAnnotation(Configurable.class);
    return configurable != null && configurable.type() == Type.DYNAMIC;
  }

  public boolean isDynamicApplicationConfiguration() {
    return isDynamicConfiguration()
        && field.getAnnotation(Configurable.class).level() == ConfigurationLevel.APPLICATION;
  }
}
