/*
 * Modal sheet that wraps a MavenDependencyPicker to collect one Maven dependency. Callers set the
 * defaults and the change permissions through the setters before opening, because createPicker
 * copies the fields into the picker only when the contents are built. After the dialog closes,
 * getDependency reads the result from that picker. Since createContents is overridden, this class
 * lays out its own Cancel and OK buttons instead of the standard button bar.
 */
package org.mule.tooling.ui.project;

import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.ui.m2.dependency.MavenDependencyPicker;

public class MavenDependencyPickerDialog extends Dialog {

  private MavenDependencyPicker picker;

  /**
   * Default values passed to the picker unless a caller changes them before the dialog opens;
   * defaultArtifact starts as null.
   */
  private String defaultClassifier = "mule-plugin";
  private String defaultArtifact;
  private MavenDependency.Scope defaultScope = MavenDependency.Scope.PROVIDED;
  private String defaultType = "jar";
  private boolean allowsTypeChange = true;
  private boolean allowsClassifierChange = true;

  public MavenDependencyPickerDialog(Shell parentShell) {
    super(parentShell);
    // Replaces the inherited style bits with SWT.SHEET alone instead of adding to them.
    setShellStyle(SWT.SHEET);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Maven Dependency");
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite dialogComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(dialogComposite);

    createPicker(dialogComposite);
    createButtons(dialogComposite);

    GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogComposite);
    return dialogComposite;
  }

  private void createPicker(Composite parent) {
    picker = MavenDependencyPicker.create(Optional.empty(), null);
    // Each default is copied into the picker once, here; setter calls made after the contents
    // exist do not reach the picker.
    picker.setDefaultArtifact(getDefaultArtifact());
    picker.setDefaultGroupId("com.mycompany");
    picker.setDefaultVersion("1.0.0-SNAPSHOT");
    picker.setDefaultScope(getDefaultScope());
    picker.setDefaultClassifier(getDefaultClassifier());
    picker.setDefaultType(getDefaultType());
    picker.setAllowsClassifierChange(allowsClassifierChange);
    picker.setAllowsTypeChange(allowsTypeChange);
    // Built after every default is set, so the control starts with those values.
    Control pickerControl = picker.createControl(parent);
    // A width hint of 600 pixels; -1 leaves the height at its default.
    GridDataFactory.fillDefaults().grab(true, true).hint(600, -1).applyTo(pickerControl);
  }

  private void createButtons(Composite pickerComposite) {
    Composite buttonsComposite = new Composite(pickerComposite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(buttonsComposite);

    // Dialog.createButton increases the parent GridLayout's column count on each call, so Cancel
    // and OK end up on one row.
    createButton(buttonsComposite, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    createButton(buttonsComposite, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

    // Right-aligns the button row beneath the picker.
    GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).applyTo(buttonsComposite);
  }

  /**
   * Reads from the picker, which exists only once createContents has run.
   */
  public MavenDependency getDependency() {
    return picker.getDependency();
  }

  public String getDefaultClassifier() {
    return defaultClassifier;
  }

  public String getDefaultArtifact() {
    return defaultArtifact;
  }

  public MavenDependency.Scope getDefaultScope() {
    return defaultScope;
  }

  public String getDefaultType() {
    return defaultType;
  }

  public boolean getAllowsTypeChange() {
    return allowsTypeChange;
  }

  /**
   * Like the other setters, this takes effect only if called before the dialog creates its
   * contents.
   */
  public void setDefaultArtifact(String defaultArtifact) {
    this.defaultArtifact = defaultArtifact;
  }

  public void setDefaultClassifier(String defaultClassifier) {
    this.defaultClassifier = defaultClassifier;
  }

  public void setAllowsTypeChange(boolean allows) {
    this.allowsTypeChange = allows;
  }

  public void setAllowsClassifierChange(boolean allows) {
    this.allowsClassifierChange = allows;
  }

  public boolean getAllowsClassifierChange() {
    return allowsClassifierChange;
  }

  public void setDefaultScope(MavenDependency.Scope scope) {
    this.defaultScope = scope;
  }

  public void setDefaultType(String type) {
    this.defaultType = type;
  }
}
