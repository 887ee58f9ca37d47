/*
 * Hides or shows itself and reports whether it is hidden.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

public interface IStealth {

	void hide();
	void show();	
	boolean isHidden();
}
