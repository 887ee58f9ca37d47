/*
 * Opens a resizable JFace dialog around an editor composite created by reflection and driven by an
 * ISimpleDialogEditorPresenter. createDialogArea builds the editor and hands it to the presenter,
 * and createButtonBar optionally adds a Back button beside OK and Cancel. OK and Cancel close the
 * dialog only when the presenter's onSave or onCancel returns true. Any other close path calls
 * onCancel itself. Labels, title and size must be set before open(), since they are read while the
 * dialog builds its widgets.
 */
package org.mule.tooling.ui.widgets.dialog;

import java.lang.reflect.Constructor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.widgets.WidgetsActivator;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class SimpleEditorDialog<T extends Composite> extends Dialog {

	private Point size;

	private Class<T> editorClazz;
	private ISimpleDialogEditorPresenter<T> controller;

	private T editor;
	/**
	 * Set only after the presenter accepts save or cancel. It keeps close(), which the super calls
	 * reach, from calling onCancel a second time.
	 */
	private boolean done = false;
	private String okLabel = IDialogConstants.OK_LABEL;
	private String cancelLabel = IDialogConstants.CANCEL_LABEL;
	private String title;
	private String backLabel;

	public SimpleEditorDialog(Shell parentShell, Class<T> editor,
                              ISimpleDialogEditorPresenter<T> controller) {
		super(parentShell);
		this.editorClazz = editor;
		this.controller = controller;
	}

	public SimpleEditorDialog<T> setOkLabel(String okLabel) {
		this.okLabel = okLabel;
		return this;
	}
	
	public SimpleEditorDialog<T> setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
		return this;
	}

	public SimpleEditorDialog<T> setBackButton (String backLabel) {
		this.backLabel = backLabel;
		return this;
	}

	
	@Override
	protected Control createDialogArea(Composite parent) {
		try {
			if (title != null) {
				getShell().setText(title);
			}
			// The editor class needs a public constructor taking (Composite, int), which is called
			// here with SWT.NONE.
			Constructor<T> constructor = editorClazz
					.getConstructor(Composite.class, int.class);
			editor = constructor.newInstance(parent, SWT.NONE);
			editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			controller.handle(editor);
			return editor;
		} catch (Exception e) {
			WidgetsActivator.logError("Error while creating dialog", e);
			return parent;
		}
	}
	
	/**
	 * With a back label, the bar becomes a two-column toolbar, with the Back button on the left
	 * and the standard OK and Cancel bar nested in a right-aligned composite. Without one, the
	 * default bar is used.
	 */
	protected Control createButtonBar(Composite parent) {
		if (backLabel != null) {
			
			Composite toolbar = new Composite(parent, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbar);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(toolbar);
			
			Composite leftToolbar = createButtonBarComposite(toolbar);
			Button previousButton = createButton(leftToolbar, IDialogConstants.BACK_ID, backLabel, true);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(previousButton);
			
			Composite rightToolbar = new Composite(toolbar, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(rightToolbar);
			GridLayoutFactory.fillDefaults().applyTo(rightToolbar);
			return super.createButtonBar(rightToolbar);
		} else {
			return super.createButtonBar(parent);
		}
	}
	
	private Composite createButtonBarComposite(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 0;
		Composite leftToolbar = new Composite(parent, SWT.NONE);
		leftToolbar.setLayout(layout);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER);
		return leftToolbar;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, okLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, cancelLabel, false);
	}

	protected void buttonPressed(int buttonId) {
		// Back sets BACK_ID as the return code and closes directly. Because done is still false,
		// close() then calls the presenter's onCancel.
		if (buttonId == IDialogConstants.BACK_ID) {
			setReturnCode(buttonId);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	public T getEditor() {
		return editor;
	}

	@Override
	protected void okPressed() {
		boolean onSave = controller.onSave();
		if (onSave) {
			done = true;
			super.okPressed();
		}
	}

	@Override
	protected void cancelPressed() {
		boolean onCancel = controller.onCancel();
		if (onCancel) {
			done = true;
			super.cancelPressed();
		}
	}

	/**
	 * Covers closes that bypass OK and Cancel, such as Back or the window's close control. The
	 * result of onCancel is ignored there.
	 */
	@Override
	public boolean close() {
		if (!done) {
			controller.onCancel();
		}
		return super.close();
	}
	
	@Override
	public int open() {
		WidgetUtils.applyDialogWorkaroundForMacOS(this);
		return super.open();
	}

	/**
	 * A size given through setSize before open overrides the size JFace would compute.
	 */
	@Override
	protected Point getInitialSize() {
		if (size != null) {
			return size;
		}
		return super.getInitialSize();
	}

	protected boolean isResizable() {
		return true;
	}

	public void setSize(Point size) {
		this.size = size;
	}

	public void setSize(int width, int height) {
		this.size = new Point(width, height);
	}

	public void setTitle(String text) {
		this.title = text;
	}

}
