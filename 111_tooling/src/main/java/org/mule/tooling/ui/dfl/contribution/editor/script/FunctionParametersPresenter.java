/*
 * Drives a dialog that collects one argument expression for each parameter of a chosen DataWeave
 * function. handle sets the title and rendered documentation, then creates one assignment
 * sub-editor per parameter and keeps each sub-presenter under its parameter name. onSave walks the
 * parameters again in the same order, asks each sub-presenter to save, and gathers its expression
 * and imports for the caller to read through getExpressions and getImports. handle must run before
 * onSave, because onSave looks up the sub-presenters that handle stored.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.OutputOverwriteDataSenseProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.ui.dfl.contribution.editor.utils.DwDocumentationStyler;
import org.mule.tooling.ui.dfl.contribution.editor.utils.ScalaConverters;
import org.mule.tooling.ui.widgets.dialog.ISimpleDialogEditorPresenter;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.editor.FunctionParameterDefinition;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

public class FunctionParametersPresenter implements ISimpleDialogEditorPresenter<FunctionParametersComposite> {


    private FunctionDefinition function;
    private IDataSenseProvider inputContext;
    private IMuleProject project;
    private List<Expression> expressions = new ArrayList<>();
    private List<ImportDirective> imports = new ArrayList<>();
    /**
     * Code pre-filled into the first parameter that has no default value; every other parameter
     * editor starts empty.
     */
    private String firstParamCode;
    /**
     * Filled by handle and read by onSave, keyed by parameter name.
     */
    private Map<String, AssignmentEditorPresenter> editorsByParam = new HashMap<>();

    public FunctionParametersPresenter(FunctionDefinition function, IDataSenseProvider inputMetadata, IMuleProject project, String firstCode) {
        this.function = function;
        this.inputContext = inputMetadata;
        this.project = project;
        this.firstParamCode = firstCode;
    }

    @Override
    public void handle(FunctionParametersComposite editor) {
        final StringBuilder stringBuilder = buildFunctionLabel();
        editor.withTitle(stringBuilder.toString());
        editor.withDocumentation(DwDocumentationStyler.applyToHtml(DataWeaveLanguageService.toHtml(function.markdownDoc())));
        // first stays true until a parameter without a default is met, so firstParamCode goes to
        // that one parameter only. For parameters (a = 1, b, c), the code lands in b, while a and
        // c start empty.
        boolean first = true;
        for (FunctionParameterDefinition param : function.params()) {
            String code = "";
            if (first && !param.defaultValue().isDefined()) {
                code = firstParamCode;
                first = false;
            }
            // A parameter with no declared type falls back to AnyType, so its editor expects a
            // value of any type.
            WeaveType outputType = ScalaConverters.asJava(param.weaveType()).orElse(new AnyType());
            // Keeps the shared input context but replaces the expected output with this
            // parameter's type, so completion inside the sub-editor targets the argument rather
            // than the mapping target.
            final OutputOverwriteDataSenseProvider provider = new OutputOverwriteDataSenseProvider(inputContext, outputType);
            AssignmentEditorComposite createParamEditor = editor.createParamEditor(param.name());
            final Option<String> defaultValue = param.defaultValue();
            // The Scala Option default is unwrapped to null when the parameter has none.
            AssignmentEditorPresenter assignmentEditorPresenter = new AssignmentEditorPresenter(outputType, param.name(), project, code, provider, defaultValue.isDefined() ? defaultValue.get() : null);
            assignmentEditorPresenter.handle(createParamEditor);
            editorsByParam.put(param.name(), assignmentEditorPresenter);
        }
    }

    private StringBuilder buildFunctionLabel() {
        return FunctionDefinitionPresenterUtils.buildFunctionSignatureLabel(function, function.params());
    }


    public boolean onSave() {
        // Only imports are reset here; the expressions list is not cleared, so repeated saves
        // append to it.
        imports.clear();
        for (FunctionParameterDefinition functionParameterDefinition : function.params()) {
            AssignmentEditorPresenter editorOf = editorsByParam.get(functionParameterDefinition.name());
            // A failed sub-save stops the whole save only when the parameter has no default to
            // fall back on.
            boolean onSave = editorOf.onSave();
            // We could leave a default value
            if (!onSave && functionParameterDefinition.defaultValue().isEmpty()) {
                return false;
            }
            final Expression expression = editorOf.getExpression();
            // For a defaulted parameter a null expression is skipped, so the expressions list can
            // hold fewer entries than there are parameters.
            if (expression != null) {
                expressions.add(expression);
                final List<ImportDirective> importedModules = editorOf.getImports();
                imports.addAll(importedModules);
            } else if (functionParameterDefinition.defaultValue().isEmpty()) {
                // If the expression is null and the parameter does'nt have a default value then the parameter value is not
                // optional
                return false;
            }
        }
        return true;

    }

    public List<ImportDirective> getImports() {
        return imports;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    public boolean onCancel() {
        return true;
    }
}
