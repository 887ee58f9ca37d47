// Stand-in for outside code: org.mule.sdk.api.annotation.semantics.connectivity.Url.
package org.mule.sdk.api.annotation.semantics.connectivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Url {
}
