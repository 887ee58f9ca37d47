package org.mule.tooling.maven.ui.preferences;

import java.util.Observer;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.maven.ui.MavenUIPlugin;

/**
 * This field editor is used for editing through the preference page the value
 * of MAVEN_INSTALLATION_HOME.
 */
public class MavenHomeFieldEditor extends DirectoryFieldEditor {
	/**
	 * Told the current text on every value change; null when the three-argument constructor is
	 * used.
	 */
	private Observer observer;
	private static final String MAVEN_INSTALLATION_ERROR_MESSAGE = "Value must point to the root of a Maven installation";

	public MavenHomeFieldEditor(String name, String labelText,
			Composite fieldEditorParent, Observer observer) {
		super(name, labelText, fieldEditorParent);
		setErrorMessage(MAVEN_INSTALLATION_ERROR_MESSAGE);
		this.observer = observer;
	}

	public MavenHomeFieldEditor(String name, String labelText,
			Composite parent) {
		this(name, labelText, parent, (Observer) null);
	}

	/*
	 * @see StringFieldEditor.valueChanged
	 */
	protected void valueChanged() {
		// The observer is told before the superclass handles the change, so it sees the new text.
		if (observer != null) {
			observer.update(null, getCurrentValue());
		}
		super.valueChanged();
	}

	public void setValidateStrategy(int value) {
		// always validate on key stroke, whatever strategy is requested
		super.setValidateStrategy(VALIDATE_ON_KEY_STROKE);
	}

	protected boolean doCheckState() {
		String text = getTextControl().getText();
		// Only non-empty text is checked against a Maven binary, so the field can be saved empty.
		if (!text.isEmpty()) {
			return MavenUIPlugin.getDefault().isMavenBinaryValid(text);
		}
		return true; // empty Maven Home is valid
	}

	public String getCurrentValue() {
		return getTextControl().getText();
	}

}
