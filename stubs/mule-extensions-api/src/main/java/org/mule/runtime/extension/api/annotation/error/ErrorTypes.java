// Stand-in for outside code: org.mule.runtime.extension.api.annotation.error.ErrorTypes (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.error;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ErrorTypes {
  Class<? extends ErrorTypeDefinition> value();
}

