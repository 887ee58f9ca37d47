/*
 * Modal dialog that edits one alias's name and class name. Callers first call loadFrom to copy an
 * alias into the name and className fields, then open the dialog. createDialogArea seeds the text
 * box and class chooser from those fields, and okPressed copies the widget values back into them.
 * saveTo then writes them onto an alias. Only OK runs okPressed, so after Cancel saveTo would
 * write back the values loaded earlier.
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
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

public class AliasFieldDialog extends TitleAreaDialog {

	private Text txtName;
	private JavaClassChooserComposite classChooser;

	/**
	 * These fields carry values between loadFrom, the widgets and saveTo. They stay null until
	 * loadFrom runs, and createDialogArea passes name to Text.setText, which rejects null, so
	 * loadFrom must come before open.
	 */
	private String name;
	private String className;
	private final IMuleProject muleProject;

	public AliasFieldDialog(Shell parentShell, IMuleProject muleProject) {
		super(parentShell);
		this.muleProject = muleProject;
	}

	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Alias properties");
	}

	protected Control createDialogArea(Composite parent) {
		setTitle("Alias Field");
		setMessage("Edit properties for an xml transformer alias field.");

		Composite main = (Composite) super.createDialogArea(parent);

		Composite wrapper = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		wrapper.setLayout(layout);
		wrapper.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData gd = new GridData(SWT.BEGINNING);

		Label nameLabel = new Label(wrapper, SWT.NONE);
		nameLabel.setText("Name:");
		nameLabel.setToolTipText("Alias name.");
		nameLabel.setLayoutData(gd);

		txtName = new Text(wrapper, SWT.BORDER);
		txtName.setText(name);
		txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label classLabel = new Label(wrapper, SWT.NONE);
		classLabel.setText("Class name:");
		classLabel.setToolTipText("Alias class name.");
		classLabel.setLayoutData(gd);

		classChooser = new JavaClassChooserComposite(muleProject, wrapper,
				256, SWT.NONE);
		classChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		classChooser.setClassName(className);

		return main;
	}

	protected void okPressed() {
		// The widgets are read here, before super.okPressed closes the dialog and disposes them,
		// so saveTo can still use the values after open returns.
		name = txtName.getText();
		className = classChooser.getClassName();

		super.okPressed();
	}

	public void loadFrom(Alias alias) {
		// defaultString turns a null name or class name into an empty string so the widgets always
		// receive non-null text.
		name = StringUtils.defaultString(alias.getName());
		className = StringUtils.defaultString(alias.getClassName());
	}

	public void saveTo(Alias alias) {
		alias.setName(name);
		alias.setClassName(className);
	}

}
