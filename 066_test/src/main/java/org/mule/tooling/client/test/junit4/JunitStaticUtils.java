package org.mule.tooling.client.test.junit4;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.runners.model.FrameworkField;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.TestClass;

/**
 * Static utils to make it easier to work with static methods/fields.
 *
 * It provides a way to declare some static methods or fields that might be
 * potentially declared in a hierarchy or needed required/semi-required.
 */
public final class JunitStaticUtils {


  /**
   * Holds static helpers only and is never instantiated.
   */
  private JunitStaticUtils() {}

  /**
   * Process the class searching for a specific annotation, must be unique and must match the expected return type.
   *
   * @throws NoSuchMethodException if the method requested is not in the test class.
   */
  static <T> T getConfiguredValueOrFail(TestClass testClass, Class<? extends Annotation> methodAnnotation,
                                        Class<T> expectedReturnType)
      throws NoSuchMethodException {
    // An absent method is an error here, while a duplicate, wrongly typed, non-static or
    // argument-taking method fails earlier with IllegalArgumentException.
    return getConfiguredValue(testClass, methodAnnotation, expectedReturnType)
        .orElseThrow(() -> new NoSuchMethodException("Missing method annotated with: " + methodAnnotation.getName()));
  }

  /**
   * Process the class searching for a specific annotation, must be unique and must match the expected return type.
   */
  static <T> Optional<T> getConfiguredValue(TestClass testClass,
                                            Class<? extends Annotation> methodAnnotation,
                                            Class<T> expectedReturnType) {
    // The unchecked cast holds for the declared return type only. With a raw type such as
    // List.class, the element types are never checked.
    return validatedSingleStaticAnnotatedNoArgsMethod(testClass, methodAnnotation, expectedReturnType)
        .map(m -> (T) invokeStaticSafely(m));
  }

  /**
   * Sets the given value on every static field annotated with the given annotation, validating the field type.
   */
  static <T> void setFieldsIfPresent(TestClass testClass,
                                     Class<? extends Annotation> annotation,
                                     Class<T> fieldType,
                                     T value) {
    // With no annotated fields this does nothing. A null value is written as null. A primitive int
    // field is rejected for Integer.class, because isAssignableFrom(int.class) is false.
    validatedStaticAnnotatedFields(testClass, annotation, fieldType).forEach(f -> setStaticSafely(f, value));
  }

  private static Object invokeStaticSafely(FrameworkMethod method) {
    try {
      // Lets non-public static methods be called. Passing null as the target works only because
      // the method was checked to be static.
      method.getMethod().setAccessible(true);
      return method.invokeExplosively(null);
    } catch (Throwable t) {
      // Wrapped unchecked so the call fits inside Optional.map. Any checked exception from the
      // method surfaces as the cause.
      throw new RuntimeException(t);
    }
  }

  /**
   * @return an optional with the static no-args method annotated with the given annotation, if any.
   */
  private static Optional<FrameworkMethod> validatedSingleStaticAnnotatedNoArgsMethod(TestClass testClass,
                                                                                      Class<? extends Annotation> annotation,
                                                                                      Class<?> expectedReturnType) {
    List<FrameworkMethod> annotatedMethods = testClass.getAnnotatedMethods(annotation);
    // Annotated methods from different classes of the hierarchy are allowed, and the first in the
    // list is the one used. Only the first two entries are compared for the duplicate check.
    if (annotatedMethods.size() > 1
        && annotatedMethods.get(0).getDeclaringClass().equals(annotatedMethods.get(1).getDeclaringClass())) {
      throw new IllegalArgumentException("There are multiple methods annotated with " + annotation.getName() + " in: "
          + annotatedMethods.get(0).getDeclaringClass());
    }
    FrameworkMethod singleMethod = null;
    if (annotatedMethods.size() >= 1) {
      singleMethod = annotatedMethods.get(0);
      Class<?> returnType = singleMethod.getReturnType();
      StringBuilder errorString =
          new StringBuilder("Method: " + singleMethod.getName() + " in class: " + singleMethod.getDeclaringClass() +
              ", annotated with " + annotation.getName() + ":");

      // All problems are gathered into one message, one per line, so a single run reports every
      // mismatch.
      boolean error = false;

      if (!expectedReturnType.isAssignableFrom(returnType)) {
        error = true;
        errorString.append(System.lineSeparator()).append("should return a ").append(expectedReturnType.getName());
      }
      if (!singleMethod.isStatic()) {
        error = true;
        errorString.append(System.lineSeparator()).append("should be static");
      }
      if (singleMethod.getMethod().getParameterTypes().length != 0) {
        error = true;
        errorString.append(System.lineSeparator()).append("should not expect any argument");
      }
      if (error) {
        throw new IllegalArgumentException(errorString.toString());
      }
    }
    return Optional.ofNullable(singleMethod);
  }

  private static void setStaticSafely(FrameworkField field, Object value) {
    try {
      Field javaField = field.getField();
      javaField.setAccessible(true);
      javaField.set(null, value);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  private static List<FrameworkField> validatedStaticAnnotatedFields(TestClass testClass,
                                                                     Class<? extends Annotation> annotation,
                                                                     Class<?> expectedFieldType) {
    // Validation happens in peek as collect drains the stream. One bad field therefore fails the
    // whole call before any field is set.
    return testClass.getAnnotatedFields(annotation).stream().peek(singleField -> {
      Class<?> fieldType = singleField.getType();
      StringBuilder errorString =
          new StringBuilder("Field: " + singleField.getName() + " in class: " + singleField.getDeclaringClass() +
              ", annotated with " + annotation.getName() + ":");

      boolean error = false;

      if (!expectedFieldType.isAssignableFrom(fieldType)) {
        error = true;
        errorString.append(System.lineSeparator()).append("should be of type ").append(expectedFieldType.getName());
      }
      if (!singleField.isStatic()) {
        error = true;
        errorString.append(System.lineSeparator()).append("should be static");
      }
      if (error) {
        throw new IllegalArgumentException(errorString.toString());
      }
    }).collect(Collectors.toList());
  }
}
