// Stand-in for outside code: org.mule.sdk.api.annotation.data.sample.SampleData (extension SDK / runtime API), members called here only.
package org.mule.sdk.api.annotation.data.sample;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface SampleData {
  Class<?> value();
}

