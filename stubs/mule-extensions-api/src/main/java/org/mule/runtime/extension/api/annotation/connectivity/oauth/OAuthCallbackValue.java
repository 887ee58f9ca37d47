// Stand-in for outside code: org.mule.runtime.extension.api.annotation.connectivity.oauth.OAuthCallbackValue.
package org.mule.runtime.extension.api.annotation.connectivity.oauth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OAuthCallbackValue {
  String expression();
}
