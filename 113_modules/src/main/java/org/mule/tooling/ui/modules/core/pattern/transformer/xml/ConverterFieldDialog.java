/*
 * Modal dialog that edits the class name of one converter, following the same sequence as
 * AliasFieldDialog. loadFrom fills className, createDialogArea seeds the class chooser from it,
 * okPressed reads the chooser back, and saveTo writes className onto a converter. Only OK updates
 * className, so after Cancel saveTo would write back the loaded value.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

public class ConverterFieldDialog extends TitleAreaDialog {

	private JavaClassChooserComposite classChooser;

	/**
	 * Null until loadFrom runs; loadFrom turns a null class name into an empty string before the
	 * chooser is seeded.
	 */
	private String className;
	private final IMuleProject muleProject;

	public ConverterFieldDialog(Shell parentShell, IMuleProject muleProject) {
		super(parentShell);
		this.muleProject = muleProject;
	}

	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Converter properties");
	}

	protected Control createDialogArea(Composite parent) {
		setTitle("Converter Field");
		setMessage("Edit properties for an xml transformer converter field.");

		Composite main = (Composite) super.createDialogArea(parent);

		Composite wrapper = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		wrapper.setLayout(layout);
		wrapper.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData gd = new GridData(SWT.BEGINNING);

		Label classLabel = new Label(wrapper, SWT.NONE);
		classLabel.setText("Class name:");
		classLabel.setToolTipText("Converter class name.");
		classLabel.setLayoutData(gd);

		classChooser = new JavaClassChooserComposite(muleProject, wrapper, 256,
				SWT.NONE);
		classChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		classChooser.setClassName(className);

		return main;
	}

	protected void okPressed() {
		// The chooser is read before super.okPressed closes the dialog and disposes it, so the
		// value survives for saveTo.
		className = classChooser.getClassName();
		super.okPressed();
	}

	public void loadFrom(Converter converter) {
		className = StringUtils.defaultString(converter.getClassName());
	}

	public void saveTo(Converter converter) {
		converter.setClassName(className);
	}
}
