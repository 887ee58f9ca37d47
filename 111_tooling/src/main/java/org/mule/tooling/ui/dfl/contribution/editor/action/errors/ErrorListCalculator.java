/*
 * Turns the validation issues of each transformation target's open script editor into one flat
 * list of ErrorDescription entries for the shared error widgets. getIssues walks the targets of
 * the transformer model in their given order. It asks the editor-model lookup for each target's
 * editor and reads that editor's XtextDocument issues from the ErrorManager. Each issue is mapped
 * through getErrorType for its severity and through buildLabel for the name of the target it came
 * from.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action.errors;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.ui.dfl.contribution.editor.action.IEditorModelAware;
import org.mule.tooling.ui.dfl.contribution.editor.action.LabelUtils;
import org.mule.tooling.ui.dfl.contribution.editor.script.TransformerEditorModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.MessageTransformer;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.TransformationTarget;
import org.mule.tooling.ui.widgets.errors.ErrorDescription;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListCalculator;

public class ErrorListCalculator implements IErrorListCalculator {

    private MessageTransformer transformerModel;
    private IEditorModelAware editorModel;
    private ErrorManager<Document, Issue> errorManager;

    public ErrorListCalculator(MessageTransformer transformerModel, IEditorModelAware editorModel, ErrorManager<Document, Issue> errorManager) {
        this.transformerModel = transformerModel;
        this.editorModel = editorModel;
        this.errorManager = errorManager;
    }

    @Override
    public List<ErrorDescription> getIssues() {
        List<ErrorDescription> response = new ArrayList<ErrorDescription>();
        List<TransformationTarget> targets = transformerModel.getTargets();
        for (TransformationTarget target : targets) {
            // A target whose editor model is absent contributes nothing, so targets not yet opened
            // in an editor are silently left out of the list.
            Optional<TransformerEditorModel> editorInfoOptional = editorModel.getEditorModel(target);
            if (editorInfoOptional.isPresent()) {
                TransformerEditorModel editorInfo = editorInfoOptional.get();
                XtextDocument document = editorInfo.getEditor().getDocument();
                List<Issue> issues = errorManager.getIssues(document);
                // The ErrorManager may hand back null for a document it has no record of, so both
                // null and empty lists are skipped rather than iterated.
                if (issues != null && !issues.isEmpty()) {
                    for (Issue issue : issues) {
                        // Every issue of a target gets the same target label, so issues from
                        // different targets stay apart in the list.
                        response.add(new ErrorDescription(getErrorType(issue.getSeverity()), issue.getMessage(), issue.getMessage(), buildLabel(target)));
                    }
                }
            }
        }
        return response;
    }

    /**
     * Only WARNING maps to a warning; every other severity, including INFO, IGNORE and a null
     * severity (WARNING.equals(null) is false), is reported as an error.
     */
    public static ErrorType getErrorType(Severity severity) {
        if (Severity.WARNING.equals(severity)) {
            return ErrorType.WARNING;
        } else {
            return ErrorType.ERROR;
        }
    }

    private String buildLabel(TransformationTarget target) {
        StringBuilder label = new StringBuilder();
        label.append(target.getLabel());
        // The payload target shows its label alone, while any other target also gets a type suffix
        // appended by LabelUtils.
        if (!target.isPayload()) {
            LabelUtils.appendType(label, target);
        }
        return label.toString();
    }
}
