/*
 * Serves every loopback test here: basic and prepare build and initialise providers, and set is
 * also called directly to fill fields of sources. Both prepare and set walk the class hierarchy up
 * to Object, so they reach fields declared in abstract superclasses. prepare applies defaults
 * first, so explicit parameters overwrite them.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.standin.StandInSchedulerService;
import org.mule.service.http.impl.service.JdkHttpService;

/**
 * Prepares a connection provider as the runtime does: parameters not given take their declared defaults, the given
 * ones are set, the runtime's HTTP and scheduler services are injected, and the provider is initialised.
 */
final class ProviderSetup {

  private ProviderSetup() {}

  static BasicConnectionProvider basic(String url, String username, String password, String securityToken)
      throws InitialisationException {
    return prepare(new BasicConnectionProvider(), "url", url, "username", username, "password", password, "securityToken",
                   securityToken);
  }

  /** Prepares any provider; the parameters are given as name, value, name, value... */
  static <P extends AbstractConnectionProvider> P prepare(P provider, Object... parameters) throws InitialisationException {
    for (Class<?> type = provider.getClass(); type != Object.class; type = type.getSuperclass()) {
      for (Field field : type.getDeclaredFields()) {
        Optional optional = field.getAnnotation(Optional.class);
        // Only fields that carry both @Parameter and a non-empty @Optional default get a value
        // here; the rest keep their Java default until a parameter sets them.
        if (field.isAnnotationPresent(Parameter.class) && optional != null && !optional.defaultValue().isEmpty()) {
          set(provider, field, convert(optional.defaultValue(), field.getType()));
        }
      }
    }
    set(provider, "configName", "sfdc-config");
    // Parameters come in pairs. An odd count throws ArrayIndexOutOfBoundsException at the last
    // name, and a name with no matching field throws IllegalArgumentException from set.
    for (int i = 0; i < parameters.length; i += 2) {
      set(provider, (String) parameters[i], parameters[i + 1]);
    }
    set(provider, "httpService", new JdkHttpService());
    set(provider, "schedulerService", new StandInSchedulerService());
    // initialise runs only after every field has been set, including the injected HTTP and
    // scheduler services.
    provider.initialise();
    return provider;
  }

  static void set(Object target, String name, Object value) {
    // Searches the runtime class first, so a field redeclared in a subclass is set there and not
    // in the superclass.
    for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
      try {
        set(target, type.getDeclaredField(name), value);
        return;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new IllegalArgumentException("No field " + name);
  }

  private static void set(Object target, Field field, Object value) {
    try {
      // Needed because the parameter fields are not public.
      field.setAccessible(true);
      field.set(target, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Object convert(String value, Class<?> type) {
    if (type == int.class || type == Integer.class) {
      return Integer.valueOf(value);
    }
    if (type == long.class || type == Long.class) {
      return Long.valueOf(value);
    }
    if (type == boolean.class || type == Boolean.class) {
      return Boolean.valueOf(value);
    }
    if (type == TimeUnit.class) {
      return TimeUnit.valueOf(value);
    }
    // Any other type, including String and enums other than TimeUnit, receives the default string
    // unchanged.
    return value;
  }
}
