/*
 * Assigns the result of applying a named function to the chosen target node. process reads the
 * document from the resource, builds the call expression from the arguments and hands it to the
 * inherited assignment. That assignment also merges the imports this class resolves: the caller's
 * imports, plus an element import for the function when it belongs to a non-core module.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.SingleImportedElement;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public class ApplyFunctionToFieldWork extends AbstractAssignExpressionWork {


    private NameIdentifier functionName;
    private List<Expression> arguments;
    private List<ImportDirective> imports;

    public ApplyFunctionToFieldWork(GraphicalTreeNode<?> targetNode, NameIdentifier functionName, List<Expression> arguments, List<ImportDirective> imports) {
        super(targetNode);
        this.functionName = functionName;
        this.arguments = arguments;
        this.imports = imports;
    }

    @Override
    public void process(XtextResource state) throws Exception {
        // Takes the first root content of the resource as the document, so the resource must hold
        // a Document there.
        Document document = (Document) state.getContents().get(0);

        Expression valueExpression = createValueExpression(arguments, functionName);

        assignExpression(state, document, valueExpression);
    }


    public static Expression createValueExpression(List<Expression> arguments, NameIdentifier functionName) {
        // Exactly two arguments produce a binary function through DflFactoryUtils, with the first
        // as left and the second as right. Any other count, including zero, produces an ordinary
        // function call with the arguments in order.
        if (arguments.size() != 2) {
            FunctionCall functionCall = DFLFactory.eINSTANCE.createFunctionCall();
            functionCall.setName(functionName.localName().name());
            FunctionCallArgs args = DFLFactory.eINSTANCE.createFunctionCallArgs();
            for (Expression arg : arguments) {
                args.getParameters().add(arg);
            }
            functionCall.getParameters().addAll(args.getParameters());
            return (Expression) functionCall;
        } else {
            DflFactoryUtils.BinaryFunctionWrapper createBinaryFunction = DflFactoryUtils.newWrappedBinaryFunction(functionName.localName().name());
            createBinaryFunction.setLeft(arguments.get(0));
            createBinaryFunction.setRight(arguments.get(1));
            return (Expression) createBinaryFunction.get();
        }
    }


    @Override
    public List<ImportDirective> resolveImportDirectives() {
        // No import is added for a function without a parent module, or for one whose parent name
        // equals the core module's name.
        if (functionName.parent().isDefined() && !functionName.parent().get().name().equals(NameIdentifier.CORE_MODULE().name())) {
            ImportWithSubElements importWithSubElements = createImportDirective(functionName);

            // Copies the caller's list so that adding the generated import leaves it unchanged;
            // without a generated import the caller's list itself is returned.
            ArrayList<ImportDirective> importedResult = new ArrayList<>(imports);
            importedResult.add(importWithSubElements);
            return importedResult;
        }
        return imports;

    }

    public static ImportWithSubElements createImportDirective(NameIdentifier functionName) {
        // Requires a defined parent module; get on an empty parent Option throws.
        String moduleName = functionName.parent().get().name();

        SingleImportedElement createSingleImportedElement = DFLFactory.eINSTANCE.createSingleImportedElement();
        createSingleImportedElement.setName(functionName.localName().name());

        ImportWithSubElements importWithSubElements = DFLFactory.eINSTANCE.createImportWithSubElements();
        importWithSubElements.setSource(moduleName);

        importWithSubElements.getElements().add(createSingleImportedElement);

        return importWithSubElements;
    }

}
