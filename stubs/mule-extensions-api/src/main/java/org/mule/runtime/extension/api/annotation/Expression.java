// Stand-in for outside code: org.mule.runtime.extension.api.annotation.Expression (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.mule.runtime.api.meta.ExpressionSupport;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface Expression {
  ExpressionSupport value() default ExpressionSupport.SUPPORTED;
}

