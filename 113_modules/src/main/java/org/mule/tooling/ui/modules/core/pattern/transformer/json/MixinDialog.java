/*
 * Modal dialog that edits one mixin as a pair of class names, a mixin class and a target class.
 * Callers call loadFrom before open, which stores the pair in plain fields. On OK, okPressed
 * copies both choosers into those fields, and saveTo then writes them onto a MixinProperties
 * object. MixinTableGroup uses it this way for both create and edit, and calls saveTo only when
 * open returns OK.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.json;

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

public class MixinDialog extends TitleAreaDialog {

	private IMuleProject muleProject;
	private JavaClassChooserComposite mixinClassChooser;
	private JavaClassChooserComposite targetClassChooser;
	private String mixinClass;
	private String targetClass;

	public MixinDialog(IMuleProject muleProject, Shell parentShell) {
		super(parentShell);
		this.muleProject = muleProject;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 450 by 300 pixels, used instead of a size computed from the
		// contents.
		return new Point(450, 300);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Mixin Properties");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Salesforce Object Field");
		setMessage("Edit properties for a Salesforce object field.");
		// The superclass returns the standard dialog area composite. Both rows go into a
		// two-column wrapper inside it, each a label followed by a chooser.
		Composite main = (Composite) super.createDialogArea(parent);
		Composite wrapper = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		wrapper.setLayout(layout);
		wrapper.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// mixin class
		Label mixLabel = new Label(wrapper, SWT.NONE);
		mixLabel.setText("Class name:");
		mixLabel.setToolTipText("Java class to be invoked.");
		this.mixinClassChooser = new JavaClassChooserComposite(muleProject,
				wrapper, 256, SWT.NONE);
		mixinClassChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// target class
		Label targetLabel = new Label(wrapper, SWT.NONE);
		targetLabel.setText("Class name:");
		targetLabel.setToolTipText("Java class to be invoked.");
		this.targetClassChooser = new JavaClassChooserComposite(muleProject,
				wrapper, 256, SWT.NONE);
		targetClassChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return main;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the choosers, after
		// which their values can no longer be read.
		this.mixinClass = this.mixinClassChooser.getClassName();
		this.targetClass = this.targetClassChooser.getClassName();
		super.okPressed();
	}

	public void loadFrom(MixinProperties mixin) {
		// defaultString turns null into an empty string, so a brand-new MixinProperties gives two
		// empty names.
		this.mixinClass = StringUtils.defaultString(mixin.getMixinClass());
		this.targetClass = StringUtils.defaultString(mixin.getTargetClass());
	}

	public void saveTo(MixinProperties mixin) {
		mixin.setMixinClass(this.mixinClass);
		mixin.setTargetClass(this.targetClass);
	}

}
