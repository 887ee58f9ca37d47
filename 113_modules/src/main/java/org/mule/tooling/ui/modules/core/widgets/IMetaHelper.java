/*
 * Declares one validate method that takes no arguments and returns a String.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IMetaHelper {
	public String validate();
}
