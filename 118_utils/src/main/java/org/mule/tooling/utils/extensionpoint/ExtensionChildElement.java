package org.mule.tooling.utils.extensionpoint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field mapped from child elements of an extension element. Runtime retention lets it be
 * read by reflection, and each child maps to elementType.
 */
@Target(value=ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ExtensionChildElement {
	
	/**
	 * The name of the child element
	 */
	String childElementsName();
	
	/**
	 * The name of the parent element that wraps all child elements
	 */
	String wrapperElementName() default "";
	
	/**
	 * The class that maps the child element
	 */
	Class<?> elementType();

	/**
	 * The name of the attribute that defines the name of the bean property
	 */
	String attributeName() default "";
	
	/**
	 * If the child is optional in the xml definition
	 */
	boolean optional() default false;

}
