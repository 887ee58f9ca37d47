package org.mule.tooling.utils.extensionpoint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field mapped from an extension element attribute. Runtime retention makes it readable by
 * reflection.
 */
@Target(value=ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ExtensionAttribute {
	
	/**
	 * The name of the attribute as it's defined in the extension point schema
	 */
	String attributeName() default "";
	boolean optional() default false;

}
