/*
 * Wizard widget that lets the user pick a Maven home directory and keeps an observer informed of
 * each change. createControls must run first, because it creates the directory editor and test
 * component that valueChanged, store and getCurrentValue use. Every value goes through the
 * plugin's isMavenBinaryValid both to validate the field and to enable the test component. store
 * writes the value to the plugin's preference store.
 */
package org.mule.tooling.maven.ui.wizards;

import java.util.Observer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.preferences.FieldEditorListener;
import org.mule.tooling.maven.ui.preferences.MavenPreferencePage;
import org.mule.tooling.maven.ui.preferences.ObservableDirectoryFieldEditor;
import org.mule.tooling.maven.ui.preferences.TestMavenComponent;

public class ConfigureMavenHomeComponent implements FieldEditorListener {

	/**
	 * Vertical size hint for the component's composite; -1 leaves the width to the layout.
	 */
	private static final int HEIGHT_HINT = 200;
	private ObservableDirectoryFieldEditor mavenHomeFieldEditor;
	private TestMavenComponent testMavenComponent;
	private Observer observer;

	public ConfigureMavenHomeComponent(Observer observer) {
		this.observer = observer;
	}

	public void createControls(Composite container) {
		Composite composite = new Composite(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).hint(-1, HEIGHT_HINT).applyTo(composite);
		// Three columns, the same count that the field editor fills with fillIntoGrid below.
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(composite);

		// The editor is given validateMavenHome as its validator and this component as its
		// FieldEditorListener.
		this.mavenHomeFieldEditor = new ObservableDirectoryFieldEditor(
				"mule_core_plugin_preference_maven_path",
				MavenPreferencePage.LABELS.get("mule_core_plugin_preference_maven_path"), composite,
				this::validateMavenHome, this);
		this.mavenHomeFieldEditor.fillIntoGrid(composite, 3);

		// required because the field editors are preferences page
		// aware...
		this.mavenHomeFieldEditor.setPreferenceStore(MavenUIPlugin.getDefault().getPreferenceStore());
		// load can only read the stored value once the preference store has been set above.
		this.mavenHomeFieldEditor.load();

		this.testMavenComponent = new TestMavenComponent(composite, new Point(3, 1), true);
		String currentValue = this.mavenHomeFieldEditor.getCurrentValue();
		// The test control starts enabled only if the loaded directory already holds a valid Maven
		// binary.
		this.testMavenComponent.setEnabled(MavenUIPlugin.getDefault().isMavenBinaryValid(currentValue));
		this.testMavenComponent.setMavenHome(false, currentValue);
	}

	@Override
	public void valueChanged(String propertyName, Object arg) {
		// arg is cast to String, so a listener call with a non-String value throws
		// ClassCastException.
		String currentValue = (String) arg;
		boolean mavenBinaryValid = MavenUIPlugin.getDefault().isMavenBinaryValid(currentValue);
		this.testMavenComponent.setEnabled(mavenBinaryValid);
		this.testMavenComponent.setMavenHome(false, currentValue);
		// The observer gets no Observable, only the new directory value.
		observer.update(null, arg);
	}

	public void store() {
		this.mavenHomeFieldEditor.store();
	}

	public String getCurrentValue() {
		return this.mavenHomeFieldEditor.getCurrentValue();
	}

	private boolean validateMavenHome(DirectoryFieldEditor fieldEditor, Text text) {
		return MavenUIPlugin.getDefault().isMavenBinaryValid(text.getText());
	}

}
