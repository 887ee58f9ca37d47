package org.mule.alsp.testapi.performance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * This annotation is used on @Test methods of parameterized tests.<br>
 * <b>decisionMethod</b> - method which will be called to decide if parametrized tests should be ignored or not<br>
 * <b>tag</b> - string tag used to execute only method(s) with corresponding tag, passed to decisionMethod<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IgnoreParameterized {

  /**
   * method which will be called to decide if parametrized tests should be ignored or not
   * @return name of the method (which has boolean return type and takes one string parameter - the value of <b>tag</b>)
   */
  String decisionMethod() default "mustIgnoreParameterizedTest";

  /**
   * string tag used to execute only method(s) with corresponding tag, passed to decisionMethod
   * @return the tag
   */
  String tag() default "";
}
