// Stand-in for outside code: org.mule.runtime.extension.api.annotation.connectivity.oauth.ClientCredentials.
package org.mule.runtime.extension.api.annotation.connectivity.oauth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientCredentials {
  String tokenUrl() default "";
}
