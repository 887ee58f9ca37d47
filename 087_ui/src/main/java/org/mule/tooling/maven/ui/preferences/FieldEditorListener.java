package org.mule.tooling.maven.ui.preferences;

/**
 * Implementers cast arg by preference key, for example Boolean for checkboxes.
 */
public interface FieldEditorListener {
	/**
	 * Called any time a relevant field is changed in the preferences page
	 */
	public void valueChanged(String preference, Object arg);
}
