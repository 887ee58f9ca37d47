/*
 * Shows a preference page with two radio groups that set the default update policy for release and
 * snapshot repositories. Each group stores "always", "daily" or "never" under its key in the
 * plugin's preference store. LABELS maps each key to its caption and is public so other code can
 * look the captions up.
 */
package org.mule.tooling.maven.ui.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.maven.ui.MavenUIPlugin;

public class UpdatePoliciesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Filled once by the static block and read by createFieldEditors for both captions.
	 */
	public static final Map<String,String> LABELS = new HashMap<>();

	static {
		LABELS.put("mule_core_plugin_preference_maven_default_releases_policy", "Default releases update policy");
		LABELS.put("mule_core_plugin_preference_maven_default_snapshots_policy", "Default snapshots update policy");

	}


	public UpdatePoliciesPage() {
		super(FLAT);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(MavenUIPlugin.getDefault().getPreferenceStore());
		setDescription("Configure default update policies for snapshots and releases repositories");
	}

	@Override
	protected void createFieldEditors() {
		// Each inner pair is {shown label, stored value}. The groups use one column and are drawn
		// inside a group box, the final true.
		RadioGroupFieldEditor releasesUpdatePolicy = new RadioGroupFieldEditor("mule_core_plugin_preference_maven_default_releases_policy", LABELS.get("mule_core_plugin_preference_maven_default_releases_policy"), 1, new String[][]{{"Always", "always"}, {"Daily", "daily"}, {"Never", "never"}}, this.getFieldEditorParent(), true);
		RadioGroupFieldEditor snapshotsUpdatePolicy = new RadioGroupFieldEditor("mule_core_plugin_preference_maven_default_snapshots_policy", LABELS.get("mule_core_plugin_preference_maven_default_snapshots_policy"), 1, new String[][]{{"Always", "always"}, {"Daily", "daily"}, {"Never", "never"}}, this.getFieldEditorParent(), true);
		addField(releasesUpdatePolicy);
		addField(snapshotsUpdatePolicy);
	}

}
