// Stand-in for outside code: org.mule.runtime.extension.api.annotation.param.display.Path (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.param.display;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.mule.runtime.api.meta.model.display.PathModel;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Path {
  PathModel.Type type() default PathModel.Type.ANY;

  boolean acceptsUrls() default false;
}

