/*
 * Replaces a character range of the script with a call to a function, passing the given
 * expressions as arguments. process first merges import directives into the parsed Document and
 * then updates the range with the generated call text. resolveImportDirectives supplies the
 * directive list and adds an import for a function from a module other than core.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.AbstractExpressionWork;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.ApplyFunctionToFieldWork;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public class ApplyFunctionToExpressionWork extends AbstractExpressionWork {

    private List<ImportDirective> directives;
    private FunctionDefinition functionDefinition;
    private List<Expression> parameters;
    /**
     * offset and length give the character range in the resource text that the generated call
     * replaces.
     */
    private int offset;
    private int length;

    public ApplyFunctionToExpressionWork(FunctionDefinition functionDefinition,
                                         List<Expression> parameters,
                                         int offset,
                                         int length,
                                         List<ImportDirective> directives) {
        this.functionDefinition = functionDefinition;
        this.parameters = parameters;
        this.offset = offset;
        this.length = length;
        this.directives = directives;
    }

    @Override
    public List<ImportDirective> resolveImportDirectives() {
        NameIdentifier functionName = this.functionDefinition.nameIdentifier();
        // An import is added only when the function name has a parent module whose name differs
        // from the core module's name. Unqualified names and core functions keep the list
        // unchanged.
        if (functionName.parent().isDefined() && !functionName.parent().get().name().equals(NameIdentifier.CORE_MODULE().name())) {
            ImportWithSubElements importWithSubElements = ApplyFunctionToFieldWork.createImportDirective(functionName);
            // The directives are copied into a new list, so the list given to the constructor is
            // not modified.
            ArrayList<ImportDirective> importedResult = new ArrayList<>(this.directives);
            importedResult.add(importWithSubElements);
            return importedResult;
        }
        // Without an added import, the same list instance passed to the constructor is returned.
        return directives;
    }

    @Override
    public void process(XtextResource state) throws Exception {
        // This assumes that the first root object of the resource is a Document.
        Document document = (Document) state.getContents().get(0);
        // Imports are merged before the range is rewritten with the call text.
        mergeImports(document);
        state.update(this.offset, this.length, this.getFunctionSignatureString());
    }

    private String getFunctionSignatureString() {
        // Only the local name is written, without any module prefix.
        String name = this.functionDefinition.nameIdentifier().localName().name();
        StringBuilder expression = new StringBuilder();
        expression.append(name).append("(");
        // Each parameter is rendered as text and trimmed, and parameters are joined with ", ". For
        // example, name sizeOf with parameters payload and x gives "sizeOf(payload, x)", and an
        // empty list gives "sizeOf()".
        for (int i = 0; i < this.parameters.size(); i++) {
            Expression param = this.parameters.get(i);
            if (i > 0) {
                expression.append(", ");
            }
            expression.append(ScaffoldingHelper.eObjectToString(param).trim());

        }
        expression.append(")");
        return expression.toString();
    }
}
