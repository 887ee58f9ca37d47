/*
 * Walks a DFL document along the target path held in a TargetFinderContext and returns the deepest
 * node where the mapped value should be written. That node is wrapped in a TargetContainer with
 * the variables in scope there. Each matching key consumes one path segment, so the shared context
 * changes as the walk proceeds, and scopes and frames are opened and closed around object
 * literals, map calls and using blocks. Content and multi-pair objects produce fallback containers
 * that deeper matches replace. When nothing deeper matches below a Content node, the
 * MappingTargetFinder is told that the write will overwrite it. Concatenations return a
 * MultipleTargetContainer holding the results of both sides.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;
import org.mule.tooling.dfl.ui.graphical.model.GraphicalEvaluationContext;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.CodeReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;

public class TargetFinder extends DFLSwitch<Optional<? extends TargetContainer>> {

    /**
     * Shared, mutable path state. The "++" case replaces it with a clone taken before the left
     * side was walked.
     */
    private TargetFinderContext        context;
    /**
     * Used here only to receive the overwrite flag from caseContent.
     */
    private MappingTargetFinder mappingTargetFinder;

    public TargetFinder(TargetFinderContext context, MappingTargetFinder mappingTargetFinder) {
        this.context = context;
        this.mappingTargetFinder = mappingTargetFinder;
    }

    @Override
    public Optional<? extends TargetContainer> caseDocument(Document object) {
        Optional<? extends TargetContainer> result = Optional.empty();
        Body body = object.getBody();
        if (body != null) {
            result = doSwitch(body);
        }
        return result;
    }

    @Override
    public Optional<? extends TargetContainer> caseDefaultValueExpression(DefaultValueExpression object) {
        // Tries the main expression first; the default expression is searched only when the main
        // one yields no target.
        Optional<? extends TargetContainer> element = doSwitch(object.getElement());
        if (element.isPresent()) {
            return (element);
        }
        return doSwitch(object.getDefault());
    }

    /**
     * The header is visited only for its side effects, such as registering namespaces, before any
     * keys in the content are compared; its result is dropped.
     */
    @Override
    public Optional<? extends TargetContainer> caseBody(Body object) {
        Header header = object.getHeader();
        if (header != null) {
            doSwitch(header);
        }
        return doSwitch(object.getContent());
    }

    @Override
    public Optional<? extends TargetContainer> caseHeader(Header object) {
        if (object != null) {
            EList<Directive> lista = object.getDirectives();
            for (Directive directive : lista) {
                doSwitch(directive);
            }

        }
        return super.caseHeader(object);
    }

    @Override
    public Optional<? extends TargetContainer> caseNamespaceDirective(NamespaceDirective object) {
        String prefix = object.getName();
        String value = object.getValue();
        // Records the prefix-to-namespace binding in the context, so it travels with the context,
        // including into deep clones.
        context.addNamespace(prefix, value);

        // call super
        return super.caseNamespaceDirective(object);
    }


    @Override
    public Optional<? extends TargetContainer> caseContent(Content object) {
        // The Content node itself is the fallback target. It is built before the descent, so its
        // variables reflect the scope at this point.
        Optional<? extends TargetContainer> result = Optional.of(new TargetContainer(object, calculateContextVariables(), context.dumpContext()));

        // continue only when there are segments
        if (context.hasNextSegment()) {
            Expression expression = object.getElement();
            if (expression != null) {
                Optional<? extends TargetContainer> nextResult = doSwitch(expression);
                if (nextResult != null && nextResult.isPresent()) {
                    result = nextResult;
                } else {
                    // A nested expression exists but holds no match for the remaining path, so
                    // writing here would replace it; the finder records that.
                    mappingTargetFinder.setWillOverwrite(true);
                }
            }
        }
        return result;
    }

    @Override
    public Optional<? extends TargetContainer> caseSingleKeyValuePairObj(SingleKeyValuePairObj object) {
        return doSwitch(object.getObjectElement());

    }

    /**
     * Opens a scope for the object literal, closed at the end, and uses the object itself as the
     * default result. Before the last level, elements are visited in order and the first one that
     * matches the current segment wins. At the last level, keys are not followed. Instead, the
     * dynamic EnclosedObjectElement expressions are collected, so that attribute or text-element
     * targets inside them can still be found.
     */
    @Override
    public Optional<? extends TargetContainer> caseMultipleKeyValuePairObj(MultipleKeyValuePairObj object) {
        context.startScope();
        Optional<? extends TargetContainer> result = Optional.of(new TargetContainer(object, calculateContextVariables(), context.dumpContext()));

        // @formatter:off
        boolean lastSegment = context.isLastSegment();
        // Stored in the context so it can later be read through isLastLevelReached.
        context.setLastLevelReached(lastSegment);
        List<Expression> expressions = new ArrayList<>();
        ObjectPattern pattern = object.getPattern();
        if(pattern instanceof ObjectElements) {
            for (ObjectElement objectElement : ((ObjectElements) pattern).getObjectElements()) {
                if (!lastSegment) {
                    Optional<? extends TargetContainer> tempResult = doSwitch(objectElement);
                    if(tempResult.isPresent()) {
                        result = tempResult;
                        break;
                    }
                } else {
                    if(objectElement instanceof EnclosedObjectElement) {
                        expressions.add(((EnclosedObjectElement)objectElement).getExpression());
                    }
                }
            }
        }

        if (!expressions.isEmpty()) {
            for (Expression expression : expressions) {
                if (context.isAttribute() || context.isTextElement()) {
                    // Each expression is searched by a fresh finder working on a deep clone.
                    // Segments consumed there therefore do not move the main context, either for
                    // the next expression or for the caller.
                    TargetFinderContext contextCloned = context.deepClone();
                    TargetFinder targetFinder = new TargetFinder(contextCloned, mappingTargetFinder);
                    Optional<? extends TargetContainer> maybeTargetContainer = targetFinder.doSwitch(expression);
                    if (maybeTargetContainer.isPresent()) {
                        TargetContainer targetContainer = maybeTargetContainer.get();
                        // When the current result's evaluation context has frames, the variables
                        // from both containers are merged, and the found container's entries win
                        // on equal names. Otherwise the found container's variables and context
                        // are taken as they are. In both cases the target node stays this object.
                        if (result.isPresent() && result.get().getStaticContext().getFrameCount() > 0) {
                            Map<String, AbstractReference> contentVariablesUnion = new HashMap<>(result.get().getContextVariables());
                            contentVariablesUnion.putAll(targetContainer.getContextVariables());
                            GraphicalEvaluationContext staticContenxtUnion = result.get().getStaticContext().dumpContext();
                            for (Map.Entry<String, EObject> entry : targetContainer.getStaticContext().getVariables().entrySet()) {
                                staticContenxtUnion.addVariable(entry.getKey(), entry.getValue());
                            }
                            result = Optional.of(new TargetContainer(object, contentVariablesUnion, staticContenxtUnion));
                        } else {
                            result = Optional.of(new TargetContainer(object, targetContainer.getContextVariables(), targetContainer.getStaticContext()));
                        }
                    }
                }
            }
        }


        // Pairs with startScope above; the break in the element loop still reaches this line.
        context.endScope();
        return result;
    }

    @Override
    public Optional<? extends TargetContainer> caseKeyValuePair(KeyValuePair object) {
        Optional<? extends TargetContainer> result = Optional.empty();
        ISegment currentSegment = context.getCurrentSegment();
        if (currentSegment != null) {
            if (GraphicalToolHelper.compareKey(object.getKey(), currentSegment.getQName())) {
                context.nextSegment();
                result = doSwitch(object.getValue());
            }
        }
        return result;
    }


    @Override
    public Optional<? extends TargetContainer> caseEnclosedExpression(EnclosedExpression object) {
        return doSwitch(object.getExpression());
    }

    /**
     * Descends into a bare enclosed expression, or into one guarded by a condition but with no
     * value; other forms fall back to the inherited handling.
     */
    @Override
    public Optional<? extends TargetContainer> caseEnclosedObjectElement(EnclosedObjectElement object) {
        if (object.getValue() == null && object.getAttributes() == null && object.getCondition() == null) {
            return doSwitch(object.getExpression());
        } else if (object.getExpression() != null && object.getCondition() != null && object.getValue() == null) {
            return doSwitch(object.getExpression());
        } else {
            return super.caseEnclosedObjectElement(object);
        }
    }

    /**
     * Dispatches on the called name. "write" searches its first argument, "++" searches both
     * operands, and "map" searches the mapping function inside a new frame. Any other name, or a
     * call not named by a variable reference, registers lambda parameters and then searches the
     * function body.
     */
    @Override
    public Optional<? extends TargetContainer> caseBinaryFunction(BinaryFunction object) {
        ClojureOperatorOrOrExpression function = object.getFunction();
        if (function == null) {
            return Optional.empty();
        }
        if (object.getFunctionName() instanceof VariableReference) {
            String variableName = ((VariableReference) object.getFunctionName()).getReference();
            if (variableName == null) {
                return Optional.empty();
            }
            switch (variableName) {
                case "write": {
                    return doSwitch(object.getElement());
                }
                case "++": {
                    MultipleTargetContainer multipleContainerWrapper = new MultipleTargetContainer(object, calculateContextVariables(), context.dumpContext());
                    Expression left = object.getElement();
                    // @formatter:off
                    TargetFinderContext contextBackup = context.deepClone();
                    Optional<? extends TargetContainer> leftResult = doSwitch(left);
                    context = contextBackup;
                    Optional<? extends TargetContainer> rightResult = Optional.empty();
                    if(function.getOrExpression() != null) {
                        Expression right = function.getOrExpression();
                        rightResult = doSwitch(right);
                    } else {
                        ClojureOperator right = function.getClojureOperator();
                        rightResult = doSwitch(right);
                    }
                    // @formatter:on
                    if (leftResult.isPresent()) {
                        multipleContainerWrapper.addContainer(leftResult.get());
                    }
                    if (rightResult.isPresent()) {
                        multipleContainerWrapper.addContainer(rightResult.get());
                    }
                    // The wrapper is returned even when neither side found a target, so a
                    // concatenation never yields empty.
                    return Optional.of(multipleContainerWrapper);

                }
                case "map": {
                    // Parameters registered while the function is searched belong to this frame,
                    // which is closed once the search returns.
                    context.startFrame();
                    Optional<? extends TargetContainer> result = doSwitch(function);
                    context.endFrame();
                    return result;
                }
            }
        }

        context.startFrame();
        context.handleLambdaParameters(function);
        context.endFrame();
        if (function.getOrExpression() != null) {
            return doSwitch(function.getOrExpression());
        }
        return doSwitch(function.getClojureOperator());

    }

    @Override
    public Optional<? extends TargetContainer> caseClojureOperatorOrOrExpression(ClojureOperatorOrOrExpression object) {
        // Registers lambda parameters before the body is searched, so containers built inside the
        // body see them when variables are collected.
        context.handleLambdaParameters(object);
        if (object.getOrExpression() != null) {
            return doSwitch(object.getOrExpression());
        }
        return doSwitch(object.getClojureOperator());
    }

    @Override
    public Optional<? extends TargetContainer> caseLambdaLiteral(LambdaLiteral object) {
        context.handleLambdaParameters(object);
        return doSwitch(object.getExpression());
    }

    @Override
    public Optional<? extends TargetContainer> caseClojureOperator(ClojureOperator object) {
        return doSwitch(object.getExpression());
    }

    @Override
    public Optional<? extends TargetContainer> caseUsing(Using object) {
        // Variables defined by the using block are in the context only while its body is searched;
        // the frame is closed afterwards.
        context.startFrame();
        context.handleVariableDefinitions(object);
        Optional<? extends TargetContainer> result = doSwitch(object.getExpression());
        context.endFrame();
        return result;
    }


    // @formatter:off
    @Override
    public Optional<? extends TargetContainer> caseArray(Array object) {
        // Every element is searched, so each element's context changes take effect, but only the
        // last element's result is returned. An empty array gives empty.
        Optional<? extends TargetContainer> result = Optional.empty();
        DflFactoryUtils.ArrayWrapper wrapper = DflFactoryUtils.from(object);
        for (ArrayElement arrayElement : wrapper.getElements()) {
           result = doSwitch(arrayElement);
        }
        return result;
    }
    // @formatter:on

    @Override
    public Optional<? extends TargetContainer> caseAs(As object) {
        return doSwitch(object.getElement());
    }

    /**
     * Normalises the switch: a null node and a null case result both become empty, so callers can
     * use isPresent without null checks.
     */
    @Override
    public Optional<? extends TargetContainer> doSwitch(EObject eObject) {
        if (eObject == null) {
            return Optional.empty();
        }
        Optional<? extends TargetContainer> doSwitch = super.doSwitch(eObject);
        if (doSwitch == null) {
            return Optional.empty();
        }
        return doSwitch;
    }


    /**
     * Turns each variable now in the context into a CodeReference under the same name. The result
     * is a new map, so later changes to the context's variables do not alter containers already
     * built.
     */
    private Map<String, AbstractReference> calculateContextVariables() {
        Map<String, EObject> variables = context.getVariables();
        Map<String, AbstractReference> canonicalVariables = new HashMap<>();
        for (Map.Entry<String, EObject> entry : variables.entrySet()) {
            CodeReference reference = CodeReference.of(context, entry.getValue());
            canonicalVariables.put(entry.getKey(), reference);
        }

        return canonicalVariables;
    }
}
