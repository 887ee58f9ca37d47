/*
 * Drives a dialog that edits one field's DataWeave assignment. handle gives the composite a
 * factory that creates a multi-line embedded editor seeded with the initial code. onSave rejects a
 * script with errors. Otherwise it reads back the assignment expression and the import directives,
 * and records whether the trimmed text differs from the initial code. getExpression, getImports
 * and hasChanged report those results, so they are meaningful only after onSave has run.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.widgets.dialog.ISimpleDialogEditorPresenter;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.weave.v2.ts.WeaveType;

public class AssignmentEditorPresenter implements ISimpleDialogEditorPresenter<AssignmentEditorComposite> {

    private IMuleProject project;
    private AssignmentEditorComposite editor;
    /**
     * result, imports and hasChanged are set only in onSave; before that they are null, null and
     * false.
     */
    private Expression result;
    private String code;
    private WeaveType selectionType;
    private String fieldName;
    private boolean hasChanged = false;
    private List<ImportDirective> imports;
    private IDataSenseProvider dataSenseProvider;
    private String defaultValue;

    public AssignmentEditorPresenter(WeaveType selectionType,
                                     String fieldName,
                                     IMuleProject project,
                                     String code,
                                     IDataSenseProvider dataSenseProvider,
                                     String defaultValue) {
        this.selectionType = selectionType;
        this.fieldName = fieldName;
        this.project = project;
        this.code = code;
        this.dataSenseProvider = dataSenseProvider;
        this.defaultValue = defaultValue;

    }

    @Override
    public void handle(AssignmentEditorComposite editor) {
        this.editor = editor;

        editor.setField(fieldName, selectionType, defaultValue,
                composite -> {
                    // A null initial code is treated as an empty script.
                    String code = Optional.ofNullable(this.code).orElse("");

                    DFLEditorHelper.DFLEditorConfiguration editorConfiguration = new DFLEditorHelper.DFLEditorConfiguration();
                    // The editor is multi-line, and markers keep the configuration default, which
                    // is shown.
                    editorConfiguration.oneLiner(false);


                    // Each editor gets its own error manager and event bus; the helper clears the
                    // manager's listeners and entries when the editor widget is disposed.
                    ErrorManager<Document, Issue> errorManager = new ErrorManager<>();
                    return DFLEditorHelper
                            .createEditor(composite,
                                    code,
                                    dataSenseProvider,
                                    errorManager,
                                    project,
                                    new EventBus(), editorConfiguration);

                });
    }

    public boolean onSave() {
        DFLEmbeddedEditor dflEmbeddedEditor = this.editor.getEditor();

        // With errors, an error dialog is shown and false is returned, so the dialog stays open
        // for correction.
        if (dflEmbeddedEditor.haveErrors()) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Cannot apply changes", "There are errors in the script. Please correct them before applying the changes.");
            return false;
        } else {
            // Runs SelectAssignmentExpression as a read-only unit of work on the document; the
            // result may be null.
            result = (Expression) dflEmbeddedEditor.getDocument().readOnly(new SelectAssignmentExpression());
            // Changes are detected on trimmed text. For example, initial code "a + 1" and editor
            // text "a + 1\n" count as unchanged, and a null initial code is compared as "".
            hasChanged = !dflEmbeddedEditor.getTextDocument().trim().equals(Optional.ofNullable(this.code).orElse("").trim());
            imports = (List<ImportDirective>) dflEmbeddedEditor.getDocument().readOnly(new SelectImportsExpression());
            // Saving succeeds only when an assignment expression was found, even if the text is
            // error-free.
            if (result != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public List<ImportDirective> getImports() {
        return imports;
    }

    public Expression getExpression() {
        return result;
    }

    /**
     * Cancelling is always allowed, and no state is reset.
     */
    public boolean onCancel() {
        return true;
    }

    public boolean hasChanged() {
        return hasChanged;
    }
}
