/*
 * Fills in a component's fields by reflection, as the runtime would before using it. set writes
 * one named field, declared on the object's class or any superclass, after making it accessible.
 * defaults walks the class chain up to Object: it recurses into parameter-group fields that
 * already hold an object, and gives each @Optional field still holding null, 0 or false its
 * non-empty defaultValue, converted to the field's type. Both return their argument so calls can
 * be chained, and both wrap reflective failures in IllegalStateException.
 */
package examples;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;

/**
 * The runtime's part in the connector examples, once its licence check has passed: it sets a component's parameters
 * by field, gives each optional parameter left unset its declared default (inside parameter groups too), and injects
 * its services.
 */
final class Wiring {

  private Wiring() {}

  static <T> T set(T target, String field, Object value) {
    try {
      Field f = find(target.getClass(), field);
      f.setAccessible(true);
      f.set(target, value);
      return target;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  static <T> T defaults(T target) {
    try {
      for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
        for (Field f : c.getDeclaredFields()) {
          f.setAccessible(true);
          Optional optional = f.getAnnotation(Optional.class);
          // A parameter group that is null is not created here; it falls through to the next
          // branch instead.
          if (f.isAnnotationPresent(ParameterGroup.class) && f.get(target) != null) {
            defaults(f.get(target));
          } else if (optional != null && !optional.defaultValue().isEmpty() && isUnset(f.get(target))) {
            // Because isUnset counts 0 and false as unset, a field set explicitly to 0 or false is
            // overwritten too; for example, an int field left at 0 with defaultValue "30" becomes
            // 30.
            f.set(target, convert(optional.defaultValue(), f.getType()));
          }
        }
      }
      return target;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static boolean isUnset(Object value) {
    // Only boxed Integer 0, Long 0 and Boolean false count, which is also how primitive int, long
    // and boolean fields come back from Field.get; a short 0, a 0.0 double or an empty string
    // counts as set.
    return value == null || Integer.valueOf(0).equals(value) || Long.valueOf(0).equals(value) || Boolean.FALSE.equals(value);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(String value, Class<?> type) {
    // Text that is not a number throws NumberFormatException for int or long, which defaults does
    // not wrap; Boolean.valueOf gives false for any text except "true" in any case.
    if (type == int.class || type == Integer.class) {
      return Integer.valueOf(value);
    }
    if (type == long.class || type == Long.class) {
      return Long.valueOf(value);
    }
    if (type == boolean.class || type == Boolean.class) {
      return Boolean.valueOf(value);
    }
    if (type.isEnum()) {
      return Enum.valueOf((Class<Enum>) type, value);
    }
    return value;
  }

  private static Field find(Class<?> type, String name) throws NoSuchFieldException {
    // The class is searched before its superclasses, so when a subclass hides a field of the same
    // name, the subclass's field is the one set.
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        return c.getDeclaredField(name);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }
}
