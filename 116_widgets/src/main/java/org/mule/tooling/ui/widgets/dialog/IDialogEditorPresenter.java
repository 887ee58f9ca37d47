/*
 * Extends the presenter with save, cancel and validate hooks, and reports through a message logger
 * set on it.
 */
package org.mule.tooling.ui.widgets.dialog;

import org.eclipse.swt.widgets.Composite;

public interface IDialogEditorPresenter<T extends Composite> extends IPresenter<T> {

	void onSave();

	void onCancel();

	void setMessageLogger(IEditorMessageLogger logger);

	void validate();

}
