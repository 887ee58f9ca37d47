/*
 * Wraps Java reflection for finding fields and methods in a class and its superclasses, checking
 * whether a value fits a field type, calling methods and setters, writing fields and creating
 * instances, including by class name from an OSGi bundle. Lookups walk the superclass chain one
 * level of declared members at a time, so private members of ancestors are found but interfaces
 * are not searched. Checked reflection exceptions are rethrown as RuntimeException; lookups that
 * find nothing return null or false instead.
 */
package org.mule.tooling.utils.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.reflect.FieldUtils;
import org.mule.tooling.utils.UtilsPlugin;
import org.osgi.framework.Bundle;

public class ReflectionUtils {

  private ReflectionUtils() {

  }

  /**
   * Returns the first match going upward from className, so a subclass field hides an ancestor
   * field with the same name. Returns null when no class in the chain declares it. A
   * SecurityException is logged and the search moves on to the superclass.
   */
  public static Field searchFieldByName(Class<?> className, String fieldName) {
    Field field = null;
    try {
      field = className.getDeclaredField(fieldName);
    } catch (SecurityException e) {
      UtilsPlugin.logError("Error while using reflection over " + className.getName(), e);
    } catch (NoSuchFieldException ignore) {
      // ignore;
    }
    if (field == null && className.getSuperclass() != null)
      return searchFieldByName(className.getSuperclass(), fieldName);
    return field;
  }

  /**
   * Matches by name and parameter count only, so among overloads of equal arity the first one
   * getDeclaredMethods returns wins, and that order is unspecified.
   */
  public static Method searchMethod(Class<?> clazz, String methodName, int numberOfArguments) {
    return searchMethodBy(clazz, methodName, method -> method.getParameterTypes().length == numberOfArguments);
  }

  public static Method searchMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
    // Parameter types must match exactly; a method taking Object is not found when String.class is
    // passed.
    return searchMethodBy(clazz, methodName,
                          method -> Arrays.equals(method.getParameterTypes(), parameterTypes));
  }

  /**
   * Tests the methods declared directly on clazz, then recurses into the superclass; returns null
   * once Object has been searched with no match.
   */
  private static Method searchMethodBy(Class<?> clazz, String methodName, Predicate<Method> filter) {
    Method[] methods = clazz.getDeclaredMethods();
    for (Method method : methods) {
      if (method.getName().equals(methodName) && filter.test(method)) {
        return method;
      }
    }

    if (clazz.getSuperclass() != null) {
      return searchMethodBy(clazz.getSuperclass(), methodName, filter);
    }
    return null;
  }

  /**
   * For a primitive field the value must be an instance of the matching wrapper, so int accepts an
   * Integer but not a Long. value must be non-null, since its class is read in both branches.
   */
  public static boolean isAssignableFrom(Class<?> fieldClass, Object value) {
    boolean assignable;
    if (fieldClass.isPrimitive())
      assignable = isAssignableFromPrimitive(value, fieldClass);
    else {
      assignable = fieldClass.isAssignableFrom(value.getClass());
    }
    return assignable;
  }

  public static boolean isAssignableFromPrimitive(Object value, Class<?> fieldClass) {
    Class<?> wrapperClass = ClassUtils.primitiveToWrapper(fieldClass);

    Class<? extends Object> valueClass = value.getClass();
    return wrapperClass.isAssignableFrom(valueClass);
  }

  /**
   * Looks only for a no-argument method declared on the target's own class, not an inherited one,
   * and reports a missing method by naming it together with the class.
   */
  public static void invokeMethod(String methodName, Object targetObject) {
    Method method;
    try {
      method = targetObject.getClass().getDeclaredMethod(methodName);
      invokeMethod(targetObject, method);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(MessageFormat.format("Method {0} not found in class {1}", methodName,
                                                      targetObject.getClass().getName()),
                                 e);
    } catch (SecurityException | IllegalArgumentException e) {
      throw new RuntimeException(e);
    }
  }

  public static Object invokeMethod(Object targetObject, Method method, Object... arguments) {
    // Lets private and protected methods be called; the flag stays set on this Method object.
    if (!method.isAccessible()) {
      method.setAccessible(true);
    }
    try {
      return method.invoke(targetObject, arguments);
    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      // InvocationTargetException wraps whatever the called method threw, so that exception is
      // reached through the cause chain.
      throw new RuntimeException(e);
    }
  }

  public static void setField(String fieldName, Object newValue, Object target) {
    try {
      // The true argument makes commons-lang force access, so non-public fields can be written as
      // well.
      FieldUtils.writeField(target, fieldName, newValue, true);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public static void invokeSetter(String fieldName, Class<?> fieldType, Object parameter, Object targetObject) {
    Method setter;
    try {
      // Builds a bean-style setter name, so "port" becomes "setPort"; an empty fieldName makes
      // charAt throw.
      String fieldNameFirstCharUppercase = String.valueOf(fieldName.charAt(0)).toUpperCase();
      String AllButTheFirstLetter = fieldName.substring(1, fieldName.length());
      String methodName = "set" + fieldNameFirstCharUppercase + AllButTheFirstLetter;
      // The setter's parameter type must equal fieldType exactly, so a setter declared with a
      // supertype is not matched.
      setter = ReflectionUtils.searchMethod(targetObject.getClass(), methodName, fieldType);
      if (setter == null)
        throw new RuntimeException("You must define a setter method for annotated fields that you wish to be injected into your contribution. Field: "
            + fieldName + " in type " + targetObject.getClass().getName());
      if (!setter.isAccessible()) {
        setter.setAccessible(true);
      }
      setter.invoke(targetObject, parameter);
    } catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  public static List<Field> getAnnotatedFields(Class<?> type, Class<? extends Annotation> annotation) {
    List<Field> allFields = new ArrayList<>();
    // The do-while always scans the given type, which must be non-null; fields of subclasses come
    // before those of their superclasses in the result.
    do {
      List<Field> annotatedFields = doGetAnnotatedFields(type, annotation);
      allFields.addAll(annotatedFields);
      type = type.getSuperclass();
    } while (type != null);
    return allFields;
  }

  private static List<Field> doGetAnnotatedFields(Class<?> type, Class<? extends Annotation> annotation) {
    Field[] declaredFields = type.getDeclaredFields();
    List<Field> annotatedFields = new ArrayList<>();
    for (Field field : declaredFields) {
      if (field.isAnnotationPresent(annotation)) {
        annotatedFields.add(field);
      }
    }
    return annotatedFields;
  }

  public static boolean hasEmptyConstructor(Class<?> elementType) {
    try {
      Constructor<?> defaultConstructor = elementType.getDeclaredConstructor();
      // Only a public no-argument constructor counts; a private or package-private one, or having
      // only constructors with parameters, gives false.
      return (defaultConstructor != null && (defaultConstructor.getModifiers() & Modifier.PUBLIC) != 0);
    } catch (NoSuchMethodException e) {
      return false;
    } catch (SecurityException e) {
      throw new RuntimeException("There was a problem checking class " + elementType.getName()
          + " for empty constructor, message: " + e.getMessage(), e);
    }
  }

  public static boolean isAbstractClass(Class<?> elementType) {
    // Interfaces also carry the ABSTRACT modifier, so they are excluded explicitly.
    return !elementType.isInterface() && (elementType.getModifiers() & Modifier.ABSTRACT) != 0;
  }

  public static <T> T newInstance(Class<T> actionClass) {
    try {
      // Needs an accessible no-argument constructor; an exception thrown inside that constructor
      // passes through without being wrapped.
      return actionClass.newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> T newInstance(Bundle bundle, String typeName) {
    try {
      // Loads the class through the bundle's class loader. The cast is unchecked, so a type
      // mismatch shows up as ClassCastException where the caller uses the result.
      Class<T> type = (Class<T>) bundle.loadClass(typeName);
      return newInstance(type);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }
}
