/*
 * Flattens the Xtext issues of every script editor in a mapping into ErrorItem entries for an
 * error list. getIssues walks the model's transformation targets and asks the editor-model lookup
 * for each target's editor. It then reads that editor document's issues from the shared error
 * manager, so targets without an editor model add nothing. Severity collapses to two error types,
 * and the target's label stands in for a missing issue code.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action.errors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.text.Document;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.ui.dfl.contribution.editor.action.IEditorModelAware;
import org.mule.tooling.ui.dfl.contribution.editor.action.LabelUtils;
import org.mule.tooling.ui.dfl.contribution.editor.script.TransformerEditorModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.widgets.errors.ErrorItem;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListProvider;

public class WeaveErrorListProvider implements IErrorListProvider {

    private IMappingModel transformerModel;
    private IEditorModelAware editorModel;
    private ErrorManager<Document, Issue> errorManager;

    public WeaveErrorListProvider(IMappingModel transformerModel, IEditorModelAware editorModel, ErrorManager<Document, Issue> errorManager) {
        this.transformerModel = transformerModel;
        this.editorModel = editorModel;
        this.errorManager = errorManager;
    }

    @Override
    public List<ErrorItem> getIssues() {
        List<ErrorItem> response = new ArrayList<>();
        List<ITransformationTarget> targets = transformerModel.getTargets();
        for (ITransformationTarget target : targets) {
            // An empty Optional means no editor is known for this target, and the target is
            // skipped.
            Optional<TransformerEditorModel> editorInfoOptional = editorModel.getEditorModel(target);

            if (editorInfoOptional.isPresent()) {
                TransformerEditorModel editorInfo = editorInfoOptional.get();
                XtextDocument document = editorInfo.getEditor().getDocument();
                List<Issue> issues = errorManager.getIssues(document);
                // A null list from the manager is handled the same way as an empty one.
                if (issues != null && !issues.isEmpty()) {
                    for (Issue issue : issues) {
                        String[] data = issue.getData();

                        // The title is always the issue message. The message is the issue code, or
                        // the target label when the code is null. The description joins the data
                        // strings with newlines, e.g. data ["a","b"] gives "a\nb", and falls back
                        // to the message when data is null or empty.
                        response.add(new ErrorItem.ErrorItemBuilder()
                                .withErrorType(getErrorType(issue.getSeverity()))
                                .withTitle(issue.getMessage())
                                .withMessage(issue.getCode() == null ? buildLabel(target) : issue.getCode())
                                .withDescription(data == null || data.length == 0 ? issue.getMessage() : Arrays.stream(data).collect(Collectors.joining("\n")))
                                .build());
                    }
                }
            }
        }
        return response;
    }


    /**
     * Anything other than WARNING, including INFO, IGNORE and a null severity, maps to ERROR.
     */
    public static ErrorType getErrorType(Severity severity) {
        if (Severity.WARNING.equals(severity)) {
            return ErrorType.WARNING;
        } else {
            return ErrorType.ERROR;
        }
    }


    /**
     * Payload targets use their label alone; any other target gets its type appended by
     * LabelUtils.
     */
    private String buildLabel(ITransformationTarget target) {
        StringBuilder label = new StringBuilder();
        label.append(target.getLabel());
        if (!target.isPayload()) {
            LabelUtils.appendType(label, target);
        }
        return label.toString();
    }


}
