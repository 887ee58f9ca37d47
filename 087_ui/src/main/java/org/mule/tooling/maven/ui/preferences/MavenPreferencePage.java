/*
 * Builds the Maven preferences page from field editors bound to the plugin preference store and
 * keeps dependent controls in step as values change. The observable editors report edits through
 * valueChanged, which marks the page dirty. It also enables the Maven home, local repository and
 * settings security path editors according to their checkboxes, and refreshes the test Maven
 * component. initialize applies the same enablement from stored values. Hiding the page with
 * unsaved edits asks whether to apply or discard them, and performOk warns after saving when an
 * external Maven home is invalid.
 */
package org.mule.tooling.maven.ui.preferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.maven.ui.MavenConstants;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage;
import org.mule.tooling.utils.Pair;

public class MavenPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, FieldEditorListener {

	private static final String APPLY_THE_CHANGES_MESSAGE = "This page contains unsaved modifications. Do you want to apply the changes so that other related pages can be updated?";
	private static final String MAVEN_PREFERENCES = "Maven Preferences";
	private static final String LOCAL_REPOSITORY_ERROR_MESSAGE = "Value must point to a valid folder";
	private static final String MAVEN_INSTALLATION_ERROR_MESSAGE = "Value must point to the root of a Maven installation";
	private static final String PAGE_TITLE = "Set the preferences for using Maven in Studio";
	/**
	 * Each pair holds a button's index in the dialog's button array and its label.
	 * MessageDialog.open returns the index of the pressed button, and the apply index also makes
	 * Apply the default button.
	 */
	private Pair<Integer, String> discardButton = new Pair<Integer, String>(0, "Discard");
	private Pair<Integer, String> applyButton = new Pair<Integer, String>(1, "Apply");

	/**
	 * Display labels keyed by preference name, kept in a public static HashMap; the embedded Maven
	 * label includes the embedded Maven version constant.
	 */
	public static final Map<String, String> LABELS = new HashMap<String, String>();
	static {
		LABELS.put("mule_core_plugin_preference_maven_embedded",
				"Use embedded Maven installation (Maven " + MavenConstants.MavenConstants_EmbeddedMavenVersion + ")");
		LABELS.put("mule_core_plugin_preference_maven_override_m2_repo", "Override maven local repository location");
		LABELS.put("mule_core_plugin_preference_maven_override_m2_repo_path", "Maven local repository");
		LABELS.put("mule_core_plugin_preference_maven_path", "Maven installation home directory");
		LABELS.put("mule_core_plugin_preference_maven_opts", "MAVEN_OPTS environment variable");
		LABELS.put("mule_core_plugin_preference_maven_base_cmdline", "Base command line for builds");
		LABELS.put("mule_core_plugin_preference_maven_default_groupid", "Default groupId for new projects");
		LABELS.put("mule_core_plugin_preference_maven_runtime_version_warning",
				"Display runtime version not available warnings");
		LABELS.put("mule_core_plugin_preference_maven_override_settings_security", "Override settings security path");
		LABELS.put("mule_core_plugin_preference_maven_override_settings_security_path", "Path to settings_security.xml");
		LABELS.put("mule_core_plugin_preference_install_external_dependencies",
				"When importing include project modules and third party dependencies");
	}

	private ObservableDirectoryFieldEditor mavenHomeFieldEditor;
	private TestMavenComponent testMavenComponent;
	private BooleanFieldEditor useEmbeddedFieldEditor;
	private DirectoryFieldEditor mavenLocalRepo;
	private ObservableBooleanFieldEditor overrideMavenLocalRepo;
	private BooleanFieldEditor overrideSettingsSecurityEditor;
	private ObservableFileFieldEditor mavenSettingsSecurityPathEditor;

	/**
	 * Set by every valueChanged call and cleared by initialize and performOk; setVisible reads it
	 * to decide whether to prompt.
	 */
	private boolean unsavedChanges;
	private RadioGroupFieldEditor useInstallExternalDependencies;

	public MavenPreferencePage() {
		super(GRID);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(MavenUIPlugin.getDefault().getPreferenceStore());
		setDescription(PAGE_TITLE);
	}

	@Override
	protected void createFieldEditors() {
		BooleanFieldEditor runtimeVersionNotAvailableEditor = new BooleanFieldEditor(
				"mule_core_plugin_preference_maven_runtime_version_warning",
				LABELS.get("mule_core_plugin_preference_maven_runtime_version_warning"), getFieldEditorParent());

		// Lays the Prompt, Always and Never choices out in three columns. Each choice stores the
		// name of the matching ActionDialogState constant as the preference value, and the final
		// true draws the radios inside a group.
		useInstallExternalDependencies = new RadioGroupFieldEditor(
				"mule_core_plugin_preference_install_external_dependencies",
				LABELS.get("mule_core_plugin_preference_install_external_dependencies"),
				3, new String[][] {
						{ "Prompt", MuleStudioPreferencePage.ActionDialogState.PROMPT.name() },
						{ "Always", MuleStudioPreferencePage.ActionDialogState.ALWAYS.name() },
						{ "Never", MuleStudioPreferencePage.ActionDialogState.NEVER.name() } },
				getFieldEditorParent(), true);

		// Passing this as the listener makes edits in the observable editors call valueChanged on
		// this page.
		useEmbeddedFieldEditor = new ObservableBooleanFieldEditor("mule_core_plugin_preference_maven_embedded",
				LABELS.get("mule_core_plugin_preference_maven_embedded"), getFieldEditorParent(), this);

		mavenHomeFieldEditor = new ObservableDirectoryFieldEditor("mule_core_plugin_preference_maven_path",
				LABELS.get("mule_core_plugin_preference_maven_path"), getFieldEditorParent(), this::validateMavenHome,
				this);
		mavenHomeFieldEditor.setErrorMessage(MAVEN_INSTALLATION_ERROR_MESSAGE);

		String[] extensions = { "*.xml" }; //$NON-NLS-1$

		overrideSettingsSecurityEditor = new ObservableBooleanFieldEditor("mule_core_plugin_preference_maven_override_settings_security",
				LABELS.get("mule_core_plugin_preference_maven_override_settings_security"), getFieldEditorParent(), this);
		mavenSettingsSecurityPathEditor = new ObservableFileFieldEditor("mule_core_plugin_preference_maven_override_settings_security_path",
				LABELS.get("mule_core_plugin_preference_maven_override_settings_security_path"), getFieldEditorParent(),
				this::validateSettingsSecurityFile, this);
		mavenSettingsSecurityPathEditor.setFileExtensions(extensions);

		overrideMavenLocalRepo = new ObservableBooleanFieldEditor("mule_core_plugin_preference_maven_override_m2_repo",
				LABELS.get("mule_core_plugin_preference_maven_override_m2_repo"), getFieldEditorParent(), this);
		mavenLocalRepo = new ObservableDirectoryFieldEditor("mule_core_plugin_preference_maven_override_m2_repo_path",
				LABELS.get("mule_core_plugin_preference_maven_override_m2_repo_path"), getFieldEditorParent(),
				this::validateLocalRepository, this);
		mavenLocalRepo.setErrorMessage(LOCAL_REPOSITORY_ERROR_MESSAGE);

		StringFieldEditor mavenOptsFieldEditor = new StringFieldEditor("mule_core_plugin_preference_maven_opts",
				LABELS.get("mule_core_plugin_preference_maven_opts"), getFieldEditorParent());

		StringFieldEditor defaultCmdlineFieldEditor = new StringFieldEditor("mule_core_plugin_preference_maven_base_cmdline",
				LABELS.get("mule_core_plugin_preference_maven_base_cmdline"), getFieldEditorParent());

		// Only editors registered here are loaded, stored and validated by the page.
		addField(runtimeVersionNotAvailableEditor);
		addField(useInstallExternalDependencies);
		addField(useEmbeddedFieldEditor);
		addField(mavenHomeFieldEditor);
		addField(mavenOptsFieldEditor);
		addField(overrideMavenLocalRepo);
		addField(mavenLocalRepo);
		addField(defaultCmdlineFieldEditor);
		addField(overrideSettingsSecurityEditor);
		addField(mavenSettingsSecurityPathEditor);

		// The test component is not a field editor, so it is not registered with addField. It must
		// exist before initialize runs, because mavenHomeValueChanged calls it.
		testMavenComponent = new TestMavenComponent(getFieldEditorParent(), new Point(3, -1));
	}

	private boolean validateSettingsSecurityFile(ObservableFileFieldEditor fieldEditor, Text textControl) {
		return validateLocalPath(textControl);
	}

	/**
	 * An empty or disabled Maven home counts as valid, so embedded use or a blank field never
	 * blocks the page. Otherwise the plugin checks the path for a Maven binary.
	 */
	private boolean validateMavenHome(ObservableDirectoryFieldEditor fieldEditor, Text textControl) {
		String text = textControl.getText();
		if (textControl.isEnabled() && !text.isEmpty()) {
			return MavenUIPlugin.getDefault().isMavenBinaryValid(text);
		} else
			return true;
	}

	private boolean validateLocalRepository(ObservableDirectoryFieldEditor fieldEditor, Text textControl) {
		return validateLocalPath(textControl);
	}

	/**
	 * Shared by the local repository and settings security checks. A disabled field always passes,
	 * while an enabled field must hold a non-empty path that exists, so an enabled empty field
	 * fails.
	 */
	private boolean validateLocalPath(Text textControl) {
		String repositoryPath = textControl.getText();
		if (textControl.isEnabled())
			return repositoryPath.isEmpty() ? false : new File(repositoryPath).exists();
		else
			return true;
	}

	@Override
	protected void initialize() {
		// super.initialize loads the stored values first, so the enablement below follows stored
		// preferences.
		super.initialize();
		String mavenHome = getPreferenceStore().getString("mule_core_plugin_preference_maven_path");
		boolean useEmbedded = getPreferenceStore().getBoolean("mule_core_plugin_preference_maven_embedded");
		mavenHomeValueChanged(useEmbedded, mavenHome, MavenUIPlugin.getDefault().isMavenBinaryValid(mavenHome));

		mavenHomeFieldEditor.setEnabled(!useEmbedded, getFieldEditorParent());

		boolean mavenLocalRepoOverriden = getPreferenceStore().getBoolean("mule_core_plugin_preference_maven_override_m2_repo");

		mavenLocalRepo.setEnabled(mavenLocalRepoOverriden, getFieldEditorParent());
		mavenSettingsSecurityPathEditor.setEnabled(
				getPreferenceStore().getBoolean("mule_core_plugin_preference_maven_override_settings_security"), getFieldEditorParent());

		// Reset last, so the freshly loaded state counts as clean, including when setVisible calls
		// initialize to discard edits.
		unsavedChanges = false;

	}

	/**
	 * The test component is enabled when embedded Maven is used or the home holds a valid binary.
	 * An invalid home is passed on as an empty string rather than the bad path.
	 */
	public void mavenHomeValueChanged(boolean useEmbedded, String currentMavenHome, boolean isValid) {
		testMavenComponent.setEnabled(isValid || useEmbedded);

		testMavenComponent.setMavenHome(useEmbedded, isValid ? currentMavenHome : "");
	}

	@Override
	public boolean performOk() {
		// Values are stored first. The warning that follows does not stop the save, so an invalid
		// external Maven home is still stored.
		boolean performOk = super.performOk();
		unsavedChanges = false;

		String mavenHome = mavenHomeFieldEditor.getStringValue();
		if (!useEmbeddedFieldEditor.getBooleanValue() && !MavenUIPlugin.getDefault().isMavenBinaryValid(mavenHome)) {
			MavenUIPlugin.getDefault().warnUserMavenNotFound(true, mavenHome);
		}
		return performOk;
	}

	@Override
	public void setVisible(boolean visible) {
		// The flag is cleared before the dialog opens. Any result other than the Apply index
		// reloads the stored values through initialize.
		if (!visible && unsavedChanges) {
			unsavedChanges = false;
			MessageDialog dialog = new MessageDialog(getShell(), MAVEN_PREFERENCES, null, APPLY_THE_CHANGES_MESSAGE,
					MessageDialog.QUESTION, new String[] { discardButton.getRight(), applyButton.getRight() }, applyButton.getLeft());
			if (dialog.open() == applyButton.getLeft()) {
				performOk();
			} else {
				initialize();
			}
		}

		super.setVisible(visible);
	}

	@Override
	public void valueChanged(String preference, Object arg) {
		// Any reported change marks the page dirty, even a key the switch below has no case for.
		unsavedChanges = true;
		switch (preference) {
		case "mule_core_plugin_preference_maven_embedded":
			boolean useEmbedded = (Boolean) arg;
			// Checking the embedded box disables the Maven home editor. The test component is then
			// refreshed from the editor's current, possibly unsaved, text.
			mavenHomeFieldEditor.setEnabled(!useEmbedded, getFieldEditorParent());
			String currentMavenHome = mavenHomeFieldEditor.getCurrentValue();
			mavenHomeValueChanged(useEmbedded, currentMavenHome,
					MavenUIPlugin.getDefault().isMavenBinaryValid(currentMavenHome));
			break;
		case "mule_core_plugin_preference_maven_path":
			String currentValue = (String) arg;
			// Uses the checkbox editor's current value rather than the stored preference, so an
			// unapplied embedded toggle is respected.
			mavenHomeValueChanged(useEmbeddedFieldEditor.getBooleanValue(), currentValue,
					MavenUIPlugin.getDefault().isMavenBinaryValid(currentValue));
			break;
		case "mule_core_plugin_preference_maven_override_m2_repo":
			boolean overrideLocalRepository = (Boolean) arg;
			mavenLocalRepo.setEnabled(overrideLocalRepository, getFieldEditorParent());
			break;
		case "mule_core_plugin_preference_maven_override_settings_security":
			boolean overrideSettingsSecurity = (Boolean) arg;
			mavenSettingsSecurityPathEditor.setEnabled(overrideSettingsSecurity, getFieldEditorParent());
			break;
		}
		// Revalidates the editors after enabling or disabling them. For example, enabling an empty
		// local repository field makes validateLocalPath fail, and the page becomes invalid.
		checkState();
	}

}
