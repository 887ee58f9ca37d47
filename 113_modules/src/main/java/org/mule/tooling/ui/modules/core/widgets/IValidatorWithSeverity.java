/*
 * Declares one method that reports an int severity; it does not extend IValidator.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IValidatorWithSeverity {
	public int getSeverity();
}
