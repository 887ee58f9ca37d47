/*
 * Field-editor preference page for general flow-editing settings, which also defines the keys and
 * the three-way ActionDialogState that callers use to read them. Every editor binds to the UI
 * plugin's store set in init, and FieldEditorPreferencePage loads and saves their values.
 * performOk compares the XML error-reporting flag before and after saving. When the flag flipped,
 * it rebuilds Mule projects and reloads the text of open form editors' text pages, so the XML
 * editor repaints under the new setting.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.texteditor.StatusTextEditor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.ui.MuleUIPlugin;

public class MuleStudioPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Keys under which the settings are stored; changing one of these strings orphans the values
     * already saved under the old key.
     */
    public static final String CONVERT_INBOUND_TO_OUTBOUND = "endopoint.convert_inbound_to_outbound";
    public static final String EXPERIMENT_DATA_MAPPER_IN_CE_ASK = "experiment_data_mapper_in_ce_ask";
    public static final String CANNOT_MOVE_MESSAGE_SOURCE_TO_OUTBOUND = "message_source_cannot_be_moved_inform";
    public static final String NO_VALIDATION_IN_XML = "no_validation_xml";
    public static final String OUTPUT_OPERATION_RE_TYPE = "output_operation_re_type";
    public static final String CREATE_GIT_IGNORE = "create_git_ignore";
    public static final String NO_XSD_VALIDATION_IN_XML = "no_validation_xsd_xml";
    public static final String NO_XML_PARSING_IN_XML = "no_parsing_xml";
    public static final String PROPERTIES_ON_DOUBLE_CLICK = "properties_on_double_click";
    public static final String CHECK_MULE_SERVER_ALREADY_RUNNING = "server_already_running_inform";
    public static final String ENABLE_ANALYTICS = "enable_analytics";
    public static final String USE_NEW_LAUNCHER = "use_new_launcher";
    public static final String NEW_LAUNCHER_AGENT_PORT = "new_launcher_agent_port";
    public static final String WARN_SERVER_MISMATCH_AT_LAUNCH = "warn_server_mismatch_at_launch";
    public static final String BETA_AGREEMENT = "beta_agreement_choice";
    public static final String PALETTE_INVERTED = "palette_inverted";
    public static final String PALETTE_TOOL_TIPS = "palette_tool_tips";
    public static final String REPLACE_DOC_ID = "replace_doc_id_when_paste";
    public static final String SHOW_MULE_PROPERTIES_VIEW_ON_SELECTION = "show_mule_properties_view_on_selection";
    public static final String ALLWAYS_REPLACE_READER_PROPERTIES = "allways_replace_reader_properties";
	/**
	 * This key contains a space and is used exactly as written.
	 */
	public static final String ADD_EXCHANGE_REPOSITORIES_TO_POM = "add_exchange_repositories_to pom";
    public static final String SHOW_SELECTION_API_IN_NEW_PROJECT = "show_selection_api_on_new_project";
    public static final String ADD_SUFFIX_TO_CLONED_ENTITIES = "add_suffix_to_cloned_entities";
    public static final String UPDATE_RUNTIME_VERSION_IN_MULE_ARTIFACT = "update_runtime_version_in_mule_artifact";
    

    // Possible values for the prompt/always/never preferences above
    public enum ActionDialogState {
        /**
         * Stored in preferences by name(), which the radio editors write and fromPreference reads
         * back; renaming a constant breaks values already stored.
         */
        ALWAYS, NEVER, PROMPT;

        /**
         * A missing or empty value maps to PROMPT. Any other string must match a constant name
         * exactly, or valueOf throws IllegalArgumentException; for example "ALWAYS" succeeds while
         * "always" fails.
         */
        static public ActionDialogState fromPreference(IPreferenceStore store, String key) {
            String propValue = store.getString(key);

            if (propValue != null && !propValue.isEmpty())
                return ActionDialogState.valueOf(propValue);

            return ActionDialogState.PROMPT;
        }

        /**
         * prompt and isAlways each test a single constant, so NEVER is the case where both return
         * false.
         */
        public boolean prompt() {
            if (this == ActionDialogState.PROMPT)
                return true;
            return false;
        }

        public boolean isAlways() {
            if (this == ActionDialogState.ALWAYS)
                return true;
            return false;
        }
    }

    public MuleStudioPreferencePage() {
        // GRID puts the editors in one shared grid whose column count fits the editor needing the
        // most columns.
        super(GRID);
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(MuleUIPlugin.getDefault().getPreferenceStore());
        setDescription("Set the message flow general preferences.");
    }

    @Override
    protected void createFieldEditors() {
        // BooleanFieldEditor keys hold booleans, while the RadioGroupFieldEditor keys below hold
        // an ActionDialogState name.
        addField(new BooleanFieldEditor(NO_VALIDATION_IN_XML, "&Turn off error reporting in XML editor", getFieldEditorParent()));
        addField(new BooleanFieldEditor(OUTPUT_OPERATION_RE_TYPE, "&Enable Output Operation Re-Typing (Needs to delete cache after this)",
                getFieldEditorParent()));
        addField(new BooleanFieldEditor(NO_XML_PARSING_IN_XML, "&Turn off xml well-formedness validation in XML editor",
                getFieldEditorParent()));
        // Three columns put Prompt, Always and Never on one row, and the trailing true wraps them
        // in a titled group.
        addField(new RadioGroupFieldEditor(CHECK_MULE_SERVER_ALREADY_RUNNING, "&Always run another instance of the embedded Mule runtime",
                3, new String[][] { { "Prompt", ActionDialogState.PROMPT.name() }, { "Always", ActionDialogState.ALWAYS.name() },
                        { "Never", ActionDialogState.NEVER.name() } },
                getFieldEditorParent(), true));
        addField(new RadioGroupFieldEditor(UPDATE_RUNTIME_VERSION_IN_MULE_ARTIFACT, "&Update Runtime version in mule-artifact.json", 3, new String[][] { { "Prompt", ActionDialogState.PROMPT.name() }, { "Always", ActionDialogState.ALWAYS.name() },
            { "Never", ActionDialogState.NEVER.name() } },
        	getFieldEditorParent(), true));
        // Only Prompt and Never are offered here, so this page never writes ALWAYS for this key;
        // MuleStudioPreference checks only for PROMPT.
        addField(new RadioGroupFieldEditor(WARN_SERVER_MISMATCH_AT_LAUNCH, "&Warn user of server mismatch when launching", 3,
                new String[][] { { "Prompt", ActionDialogState.PROMPT.name() }, { "Never", ActionDialogState.NEVER.name() } },
                getFieldEditorParent(), true));

        addField(new BooleanFieldEditor(CREATE_GIT_IGNORE, "&Create .gitignore on Mule project creation", getFieldEditorParent()));

        addField(new BooleanFieldEditor(PALETTE_INVERTED, "&Invert Palette panes", getFieldEditorParent()));
        addField(new BooleanFieldEditor(PALETTE_TOOL_TIPS, "&Show Palette tool tips", getFieldEditorParent()));

        addField(new RadioGroupFieldEditor(REPLACE_DOC_ID, "&Replace doc:id values when pasting XML in text view", 3,
                new String[][] { { "Prompt", ActionDialogState.PROMPT.name() }, { "Always", ActionDialogState.ALWAYS.name() },
                        { "Never", ActionDialogState.NEVER.name() } },
                getFieldEditorParent(), true));

        addField(new BooleanFieldEditor(SHOW_MULE_PROPERTIES_VIEW_ON_SELECTION, "&Show Mule Properties View when selecting an element",
                getFieldEditorParent()));

        // Stored under the literal key "max_config_filesize", which has no constant above.
        IntegerFieldEditor f = new IntegerFieldEditor("max_config_filesize",
                "Max file size to parse models from configuration files (in bytes)", getFieldEditorParent());
        // Values outside 8096 to 10485760 bytes (10 × 1024 × 1024) mark the page invalid and block
        // saving.
        f.setValidRange(8096, 1024 * 1024 * 10);
        addField(f);

        addField(new BooleanFieldEditor(ADD_EXCHANGE_REPOSITORIES_TO_POM, "&Add Exchange repositories to pom.xml",
                getFieldEditorParent()));
        addField(new BooleanFieldEditor(SHOW_SELECTION_API_IN_NEW_PROJECT, "&Show menu to add APIs when creating a New Project",
                getFieldEditorParent()));
        addField(new BooleanFieldEditor(ADD_SUFFIX_TO_CLONED_ENTITIES, "&Add numeric suffix to copy-pasted flow entities",
                getFieldEditorParent()));
        addField(new BooleanFieldEditor(USE_NEW_LAUNCHER, "&Enable New Mule Runtime Launcher", getFieldEditorParent()));

    }

    @Override
    public boolean performOk() {
        // Read before super.performOk writes the editors' values into the store, so the two reads
        // bracket the save.
        boolean noValidationBefore = this.getPreferenceStore().getBoolean(NO_VALIDATION_IN_XML);
        boolean performOk = super.performOk();
        boolean noValidationAfter = this.getPreferenceStore().getBoolean(NO_VALIDATION_IN_XML);
        // Nothing is rebuilt or reloaded when this flag is unchanged, even if other settings
        // changed.
        if (noValidationBefore != noValidationAfter) {
            // Build project when a mule project
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                try {
                    // A non-null MuleRuntime marks a Mule project. Only those get a clean build
                    // followed by a full build, run synchronously with no visible progress.
                    if (MuleRuntime.create(project) != null) {
                        project.build(IncrementalProjectBuilder.CLEAN_BUILD, new NullProgressMonitor());
                        project.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
                    }

                    // Update open documents to repaint xml text editor with new
                    // preference
                    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    // This editor refresh sits inside the project loop, so it runs once for each
                    // workspace project, Mule or not. Redraw stays off while the texts are
                    // swapped.
                    activeWorkbenchWindow.getShell().setRedraw(false);
                    try {
                        for (IEditorReference editorReference : activeWorkbenchWindow.getActivePage().getEditorReferences()) {
                            // getEditor(false) does not restore editors that were never
                            // instantiated; they return null and are skipped.
                            IEditorPart editor = editorReference.getEditor(false);
                            if (editor != null && editor instanceof FormEditor) {
                                FormEditor formEditor = (FormEditor) editor;
                                IEditorPart activeEditor2 = ((FormEditor) formEditor).getActiveEditor();
                                // Only form editors whose current page is a text editor are
                                // refreshed.
                                if (activeEditor2 instanceof StatusTextEditor) {
                                    StatusTextEditor statusEditor = (StatusTextEditor) activeEditor2;
                                    boolean wasDirty = statusEditor.isDirty();
                                    IDocument document = statusEditor.getDocumentProvider().getDocument(statusEditor.getEditorInput());
                                    String documentText = document.get();
                                    ISelection selection = statusEditor.getSelectionProvider().getSelection();
                                    // Setting empty text and then the original text forces a full
                                    // document change, so the editor processes and repaints the
                                    // content under the new setting. The selection is captured
                                    // first because replacing the text loses it.
                                    document.set("");
                                    document.set(documentText);
                                    statusEditor.getSelectionProvider().setSelection(selection);
                                    // The swap marks the editor dirty, so a save restores the
                                    // clean state. It runs only when the editor had no unsaved
                                    // edits, so pending user changes are not written out.
                                    if (!wasDirty) {
                                        statusEditor.doSave(new NullProgressMonitor());
                                    }
                                }
                            }
                        }
                    } finally {
                        // Placed in finally so redraw comes back even when a refresh step throws.
                        activeWorkbenchWindow.getShell().setRedraw(true);
                    }
                } catch (Exception e) {
                    // A failure for one project is logged, and the loop continues with the next
                    // project.
                    MuleCorePlugin.getLog().log(new Status(Status.ERROR, "org.mule.tooling.core", e.getMessage(), e));
                }
            }
        }
        // Returns super's result, so the rebuild and refresh outcome does not decide whether the
        // dialog closes.
        return performOk;
    }

}
