/*
 * Presenter whose save and cancel callbacks decide whether the dialog closes.
 */
package org.mule.tooling.ui.widgets.dialog;

import org.eclipse.swt.widgets.Composite;

public interface ISimpleDialogEditorPresenter<T extends Composite> extends IPresenter<T> {

	public boolean onSave();

	public boolean onCancel();

}
