/*
 * Contract for an object that is handed an SWT composite of type T to handle.
 */
package org.mule.tooling.ui.widgets.dialog;

import org.eclipse.swt.widgets.Composite;

public interface IPresenter<T extends Composite> {
	void handle(T component);
}
