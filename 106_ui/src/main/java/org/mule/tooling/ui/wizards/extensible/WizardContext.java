package org.mule.tooling.ui.wizards.extensible;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used as a marker property of a WizardPagePartExtension
 * These properties are the initial context of the wizard and allow share user input between the different WizardPagePartExtension
 * Examples of properties are DOM document, IMuleProject, etc
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.PARAMETER})
public @interface WizardContext {
	// An extra key under which the field can be injected, in addition to the field's own name.
	String alias() default "";
}
