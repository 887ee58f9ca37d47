/*
 * Marker annotation kept at runtime for methods and types; it is applied to ReplayOption.setValue.
 */
package org.mule.extension.salesforce.api.utility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD, ElementType.TYPE})
public @interface ExcludeFromGeneratedCoverage {

}
