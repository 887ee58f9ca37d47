/*
 * Walks the EMF model of a DFL document and records, in a shared MappingContext, which source
 * expressions feed each output key, attribute and operand of the graphical view. Each output point
 * opens a fresh mapping whose target is a KeyMappingInfo for the current node, walks its value
 * expression, and closes the mapping again. Leaf cases such as literals, variable references,
 * selectors and function calls wrap ValueMappingInfo, OperatorMappingInfo, FunctionMappingInfo or
 * LambdaMappingInfo onto the current mapping's source element. The context's frames, nodes, scopes
 * and mappings are opened and closed in matched pairs around each recursive doSwitch call. The one
 * exception is the child-context flag, which object patterns raise and key-value pairs reset to
 * steer how map calls are handled.
 */
package org.mule.tooling.dfl.ui.graphical.code2view;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.AnyRegexLiteral;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.BracketSelector;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.ConditionalArrayElement;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.DescendantSelector;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Division;
import org.mule.tooling.dfl.dFL.DoBlock;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DollarVariable;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Equal;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.GreaterThan;
import org.mule.tooling.dfl.dFL.GreaterThanEqual;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.LessThan;
import org.mule.tooling.dfl.dFL.LessThanEqual;
import org.mule.tooling.dfl.dFL.Minus;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Multiply;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.Negated;
import org.mule.tooling.dfl.dFL.NotEqual;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.dFL.RightShift;
import org.mule.tooling.dfl.dFL.Similar;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.UnaryMinus;
import org.mule.tooling.dfl.dFL.Unless;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.ValueSelector;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;
import org.mule.tooling.dfl.ui.graphical.model.IGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.LambdaOperator;
import org.mule.tooling.dfl.ui.graphical.model.containers.FunctionMappingInfo;
import org.mule.tooling.dfl.ui.graphical.model.containers.KeyMappingInfo;
import org.mule.tooling.dfl.ui.graphical.model.containers.LambdaMappingInfo;
import org.mule.tooling.dfl.ui.graphical.model.containers.OperatorMappingInfo;
import org.mule.tooling.dfl.ui.graphical.model.containers.ValueMappingInfo;
import org.mule.tooling.dfl.ui.graphical.references.CodeReference;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;

/**
 * Extends the generated DFL switch, so doSwitch dispatches each model object to the case method
 * for its concrete type. The overridden doSwitch always returns null, so the Void results of the
 * case methods are never used.
 */
public class CodeToViewAction extends DFLSwitch<Void> {

  /**
   * The single piece of mutable state for the walk. Every case method reads or changes it, so two
   * walks must not share one instance at the same time.
   */
  private MappingContext context;

  protected MappingContext getContext() {
    return context;
  }

  public CodeToViewAction(MappingContext context) {
    this.context = context;
  }

  /**
   * Entry point for a whole document. The frame opened here encloses the header and content walk,
   * so header variables are registered inside it and the frame is closed only after the content
   * has been mapped.
   */
  @Override
  public Void caseDocument(Document object) {
    context.startFrame();

    doSwitch(object.getBody());

    context.endFrame();

    return null;
  }

  @Override
  public Void caseDefaultValueExpression(DefaultValueExpression object) {
    // The primary element is walked first so that it can set a source on the current mapping. This
    // requires a current mapping to exist, which caseContent always opens before walking its
    // element.
    doSwitch(object.getElement());
    // The default branch is walked only when the element left the current mapping with no source
    // element. If the element produced a source, the default expression adds nothing to the view.
    if (context.getCurrentMapping().getSourceElement() == null) {
      doSwitch(object.getDefault());
    }
    return super.caseDefaultValueExpression(object);
  }

  @Override
  public Void caseBody(Body object) {
    // The header is walked before the content so that namespaces and variable directives are
    // already in the context when content expressions that use them are mapped.
    Header header = object.getHeader();
    if (header != null) {
      doSwitch(header);
    }
    doSwitch(object.getContent());
    return super.caseBody(object);
  }

  @Override
  public Void caseHeader(Header object) {
    if (object != null) {
      EList<Directive> directives = object.getDirectives();
      if (directives != null) {
        // Namespaces are collected in their own pass before any variable directive is handled,
        // whatever their order in the source, so variable definitions can already see every
        // declared namespace.
        List<NamespaceDirective> namespaces = CoreUtils.filterByType(directives, NamespaceDirective.class);
        for (NamespaceDirective namespaceDirective : namespaces) {
          context.getStructureManager().getNamespaces().put(namespaceDirective.getName(), namespaceDirective.getValue());
        }

        // The second pass hands each variable directive to the context in source order.
        List<VariableDirective> variables = CoreUtils.filterByType(directives, VariableDirective.class);
        for (VariableDirective variableDirective : variables) {
          context.handleVariableDefinitions(variableDirective);
        }
      }
    }
    return super.caseHeader(object);
  }

  @Override
  public Void caseContent(Content object) {
    // Root mapping for the whole output. Unlike the nested mappings, its target wraps the Content
    // object itself and not a current node.
    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(object));
    context.startMapping(currentMapping);
    Expression expression = object.getElement();
    // A Content with no element still opens and closes its mapping, which leaves an empty root
    // mapping.
    if (expression != null) {
      doSwitch(expression);
    }
    context.endMapping();
    return super.caseContent(object);
  }

  @Override
  public Void caseSingleKeyValuePairObj(SingleKeyValuePairObj object) {
    return doSwitch(object.getObjectElement());
  }

  @Override
  public Void caseMultipleKeyValuePairObj(MultipleKeyValuePairObj object) {
    // The scope wraps all elements of one object literal. Each element first raises the
    // child-context flag, which has no matching end call. caseKeyValuePair clears it at once, but
    // an enclosed element such as a parenthesised map call keeps it set. caseBinaryFunction then
    // takes the flattening path for that map call.
    context.startScope();
    {
      ObjectPattern pattern = object.getPattern();
      if (pattern instanceof ObjectElements objectElements) {
        for (ObjectElement objectElement : objectElements.getObjectElements()) {
          context.startChildContext();
          doSwitch(objectElement);
        }
      }
    }
    context.endScope();
    return super.caseMultipleKeyValuePairObj(object);
  }

  @Override
  public Void caseKeyValuePair(KeyValuePair object) {
    // Clearing the flag here means that a map call inside this pair's value is mapped as an
    // ordinary lambda through parseLambda. It is not flattened into the parent object.
    context.resetChildContext();
    Key key = object.getKey();
    Expression value = object.getValue();
    // A pair without a key maps nothing, and its value is not walked either.
    if (key != null) {
      // The key is pushed as the current node before its attributes are walked, so attribute
      // mappings are nested under this key. removeNode below pops it only after the value mapping
      // has ended.
      context.addNode(key);
      if (key.getAttributes() != null) {
        doSwitch(key.getAttributes());
      }
      IGraphicalMapping currentMapping = context.newMapping();
      currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(),
                                                         CodeReference.of(context.getStructureManager())));
      context.startMapping(currentMapping);
      doSwitch(value);
      context.endMapping();
      context.removeNode();
    }
    return super.caseKeyValuePair(object);
  }

  @Override
  public Void caseEnclosedObjectElement(EnclosedObjectElement object) {
    // Only two shapes are walked. The first is a bare parenthesised expression with no value,
    // attributes or condition. The second is an expression with a condition but no value, and in
    // that case only the expression is walked, not the condition. Every other shape adds nothing
    // to the view.
    if (object.getValue() == null && object.getAttributes() == null && object.getCondition() == null) {
      doSwitch(object.getExpression());
    } else if (object.getExpression() != null && object.getCondition() != null && object.getValue() == null) {
      doSwitch(object.getExpression());
    }
    return null;
  }

  @Override
  public Void caseEnclosedExpression(EnclosedExpression object) {
    // Parentheses carry no mapping of their own; the inner expression feeds the current mapping
    // directly.
    return doSwitch(object.getExpression());
  }

  @Override
  public Void caseAttributes(Attributes object) {
    for (AttributeElement attributeElement : object.getAttributes()) {
      doSwitch(attributeElement);
    }
    return super.caseAttributes(object);
  }

  @Override
  public Void caseAttribute(Attribute object) {
    // Same pattern as a key-value pair. The attribute becomes the current node, its value gets its
    // own mapping, and the node is popped afterwards.
    context.addNode(object);

    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(),
                                                       CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    doSwitch(object.getValue());
    context.endMapping();

    context.removeNode();
    return super.caseAttribute(object);
  }

  @Override
  public Void caseClojureOperatorOrOrExpression(ClojureOperatorOrOrExpression object) {
    // Lambda parameters are registered before the body is walked. Exactly one branch is walked,
    // and the or-expression takes priority when both are present.
    context.handleLambdaParameters(object);
    if (object.getOrExpression() != null) {
      doSwitch(object.getOrExpression());
    } else {
      doSwitch(object.getClojureOperator());
    }
    return super.caseClojureOperatorOrOrExpression(object);
  }

  @Override
  public Void caseClojureOperator(ClojureOperator object) {
    // Registers the first parameter's name together with the object that DflFactoryUtils derives
    // from this operator's container. The name is therefore known before the body expression is
    // walked.
    context.addVariable(object.getParam1().getName(), DflFactoryUtils.fromEnclosedExpressionToParent(object.eContainer()));
    return doSwitch(object.getExpression());

  }

  @Override
  public Void caseLambdaLiteral(LambdaLiteral object) {
    // No frame is opened here. Callers such as parseLambda supply the frame that holds these
    // parameters.
    context.handleLambdaParameters(object);
    doSwitch(object.getExpression());
    return super.caseLambdaLiteral(object);
  }

  @Override
  public Void caseFunctionCall(FunctionCall object) {
    // Each non-lambda argument gets its own mapping under the current node. Lambda arguments are
    // skipped completely, so their bodies contribute no sources. For example, a call with two
    // plain arguments and one lambda opens two argument mappings.
    for (Expression expression : object.getParameters()) {
      if (!(expression instanceof LambdaLiteral)) {
        IGraphicalMapping currentMapping = context.newMapping();
        currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(),
                                                           CodeReference.of(context.getStructureManager())));
        context.startMapping(currentMapping);
        doSwitch(expression);
        context.endMapping();
      }
    }
    // After the arguments, one more mapping is opened whose source is the function itself. A call
    // with arguments a and b therefore yields three mappings: one for a, one for b and one for the
    // function.
    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    context.getCurrentMapping().getSourceElement().wrap(new FunctionMappingInfo(object));
    context.endMapping();
    return null;
  }

  @Override
  public Void caseDoBlock(DoBlock object) {
    // Only the element of the do-body's content is walked. The do-body's header is not passed to
    // caseHeader here, and a body with no content maps nothing.
    if (object.getBody().getContent() != null) {
      doSwitch(object.getBody().getContent().getElement());
    }

    return super.caseDoBlock(object);
  }

  @Override
  public Void caseDescendantSelector(DescendantSelector object) {
    // The selector is recorded as an operator on the current mapping. Its operands are not walked
    // by this case.
    context.getCurrentMapping().getSourceElement().wrap(new OperatorMappingInfo(object));

    return super.caseDescendantSelector(object);
  }

  @Override
  public Void caseDotSelector(DotSelector object) {
    // The whole dot selector becomes one value source. The CodeReference is built from the context
    // and the selector, and the selected data is not walked separately.
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object, CodeReference.of(context, object)));
    return super.caseDotSelector(object);
  }

  @Override
  public Void caseBracketSelector(BracketSelector object) {
    // The selected data feeds the current mapping, and the bracket index is walked into a separate
    // mapping under the same node. The dynamic, filter and value selectors below follow the same
    // two-step pattern.
    doSwitch(object.getData());

    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    doSwitch(object.getSelector());
    context.endMapping();

    return super.caseBracketSelector(object);
  }

  @Override
  public Void caseDynamicSelector(DynamicSelector object) {
    // Data feeds the current mapping; the dynamic key expression gets its own mapping.
    doSwitch(object.getData());

    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    doSwitch(object.getExpression());
    context.endMapping();

    return super.caseDynamicSelector(object);
  }

  @Override
  public Void caseFilterSelector(FilterSelector object) {
    // Data feeds the current mapping; the filter predicate gets its own mapping.
    doSwitch(object.getData());

    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    doSwitch(object.getExpression());
    context.endMapping();

    return super.caseFilterSelector(object);
  }

  @Override
  public Void caseValueSelector(ValueSelector object) {
    // Data feeds the current mapping; the selector gets its own mapping.
    doSwitch(object.getData());

    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    doSwitch(object.getSelector());
    context.endMapping();

    return super.caseValueSelector(object);
  }

  @Override
  public Void caseDollarVariable(DollarVariable object) {
    // Variable-like references carry a CodeReference built from the context. Literals below are
    // wrapped without one.
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object, CodeReference.of(context, object)));
    return super.caseDollarVariable(object);
  }

  @Override
  public Void caseVariableReference(VariableReference object) {
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object, CodeReference.of(context, object)));
    return super.caseVariableReference(object);
  }

  @Override
  public Void caseUsing(Using object) {
    // The using definitions are registered inside a frame of their own, and the frame is closed
    // only after the body has been walked with them in place.
    context.startFrame();
    context.handleVariableDefinitions(object);
    doSwitch(object.getExpression());
    context.endFrame();
    return super.caseUsing(object);
  }

  @Override
  public Void caseQuotedStringLiteral(QuotedStringLiteral object) {
    // Each literal kind becomes a plain ValueMappingInfo on the current mapping's source, with no
    // code reference. The six literal cases below do the same for their own types.
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object));
    return super.caseQuotedStringLiteral(object);
  }

  @Override
  public Void caseRealLiteral(RealLiteral object) {
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object));
    return super.caseRealLiteral(object);
  }

  @Override
  public Void caseIntegerLiteral(IntegerLiteral object) {
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object));
    return super.caseIntegerLiteral(object);
  }

  @Override
  public Void caseBooleanLiteral(BooleanLiteral object) {
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object));
    return super.caseBooleanLiteral(object);
  }

  @Override
  public Void caseAnyDateLiteral(AnyDateLiteral object) {
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object));
    return super.caseAnyDateLiteral(object);
  }

  @Override
  public Void caseNullLiteral(NullLiteral object) {
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object));
    return super.caseNullLiteral(object);
  }

  @Override
  public Void caseAnyRegexLiteral(AnyRegexLiteral object) {
    context.getCurrentMapping().getSourceElement().wrap(new ValueMappingInfo(object));
    return super.caseAnyRegexLiteral(object);
  }

  @Override
  public Void caseUnaryMinus(UnaryMinus object) {
    // Unary minus and negation share parseUnaryOperator, which records the operator and maps the
    // operand separately.
    return parseUnaryOperator(object, object.getExpression());
  }

  @Override
  public Void caseNegated(Negated object) {
    return parseUnaryOperator(object, object.getExpression());
  }

  @Override
  public Void caseBinaryFunction(BinaryFunction object) {
    // Map and filter calls become lambda mappings, and other binary functions are treated as
    // two-operand operators. The check is made on the function's name through DflFactoryUtils.
    if (DflFactoryUtils.isFunctionNamed(object, "map")) {
      // Outside a child context, a map call is mapped as a lambda on the current mapping.
      if (!context.isChildContext()) {
        Expression element = object.getElement();
        ClojureOperatorOrOrExpression function = object.getFunction();
        return parseLambda(LambdaOperator.MAP, element, function);
      }
      // Inside a child context, which means directly within an object pattern element, the keys
      // produced by the map body are flattened into the surrounding object. The flag is raised
      // again afterwards because walking nested objects inside handleSpecialCase can pass through
      // caseKeyValuePair and reset it.
      handleSpecialCase(object);
      context.startChildContext();

      return null;
    }
    // A filter call is always mapped as a lambda, whatever the child-context flag says.
    if (DflFactoryUtils.isFunctionNamed(object, "filter")) {
      Expression element = object.getElement();
      ClojureOperatorOrOrExpression function = object.getFunction();
      return parseLambda(LambdaOperator.FILTER, element, function);
    }
    if (object.getFunction() != null) {
      Expression left = object.getElement();
      ClojureOperatorOrOrExpression function = object.getFunction();
      // The right side is either a plain or-expression or a closure operator. Each form uses the
      // matching parseBinaryOperator overload.
      if (function.getOrExpression() != null) {
        Expression right = function.getOrExpression();
        return parseBinaryOperator(object, left, right);
      } else {
        ClojureOperator right = function.getClojureOperator();
        return parseBinaryOperator(object, left, right);
      }
    }
    return super.caseBinaryFunction(object);
  }

  @Override
  public Void caseOr(Or object) {
    // All infix operators from here to Division delegate to parseBinaryOperator. The left operand
    // feeds the current mapping, and the right operand gets a mapping of its own.
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseAnd(And object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseEqual(Equal object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseNotEqual(NotEqual object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseSimilar(Similar object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseGreaterThan(GreaterThan object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseGreaterThanEqual(GreaterThanEqual object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseLessThan(LessThan object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseLessThanEqual(LessThanEqual object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void casePlus(Plus object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseMinus(Minus object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseRightShift(RightShift object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseMultiply(Multiply object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseDivision(Division object) {
    Expression left = object.getLeft();
    Expression right = object.getRight();
    return parseBinaryOperator(object, left, right);
  }

  @Override
  public Void caseIf(If object) {
    // The arguments are passed as true statement, condition, false statement. The true statement
    // therefore stays in the current mapping, while the condition and the false statement each get
    // their own mapping.
    Expression trueStatement = object.getTrueStatement();
    Expression condition = object.getCondition();
    Expression falseStatement = object.getFalseStatement();
    return parseTernaryOperator(object, trueStatement, condition, falseStatement);
  }

  @Override
  public Void caseUnless(Unless object) {
    // Same ordering as caseIf: the true statement stays in the current mapping, and the condition
    // and false statement are mapped separately.
    Expression trueStatement = object.getTrueStatement();
    Expression condition = object.getCondition();
    Expression falseStatement = object.getFalseStatement();
    return parseTernaryOperator(object, trueStatement, condition, falseStatement);
  }

  @Override
  public Void caseAs(As object) {
    // Only the expression being converted is walked. The target type adds no source.
    doSwitch(object.getElement());
    return super.caseAs(object);
  }

  @Override
  public Void caseIs(Is object) {
    // Only the tested expression is walked. The type on the right adds no source.
    doSwitch(object.getElement());
    return super.caseIs(object);
  }

  @Override
  public Void caseArray(Array object) {
    // Elements come from DflFactoryUtils' array wrapper and are dispatched without new mappings,
    // so every element feeds the mapping that is current for the array.
    DflFactoryUtils.ArrayWrapper wrapper = DflFactoryUtils.from(object);
    for (ArrayElement arrayElement : wrapper.getElements()) {
      doSwitch(arrayElement);
    }
    return super.caseArray(object);
  }

  @Override
  public Void caseConditionalArrayElement(ConditionalArrayElement object) {

    // The element value feeds the current mapping, and its condition is mapped separately under
    // the same node.
    doSwitch(object.getExpression());

    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    doSwitch(object.getCondition());
    context.endMapping();

    return super.caseConditionalArrayElement(object);
  }

  private Void parseTernaryOperator(Expression operator, Expression firstOperand, Expression secondOperand,
                                    Expression thirdOperand) {
    // The first operand has no mapping of its own. Only the second and third operands each open a
    // mapping under the current node.
    doSwitch(firstOperand);

    {
      IGraphicalMapping currentMapping = context.newMapping();
      currentMapping
          .setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
      context.startMapping(currentMapping);
      doSwitch(secondOperand);
      context.endMapping();
    }

    {
      IGraphicalMapping currentMapping = context.newMapping();
      currentMapping
          .setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
      context.startMapping(currentMapping);
      doSwitch(thirdOperand);
      context.endMapping();
    }

    return null;
  }

  private void handleSpecialCase(BinaryFunction mapLambda) {
    // Counts the frames opened here so that the loop at the end closes exactly that many. The
    // lambda parameters always need one frame, and a Using body adds a second. For example, a map
    // whose function is a using expression ends with frameCount equal to 2 and two endFrame calls.
    int frameCount = 1;
    ClojureOperatorOrOrExpression function = mapLambda.getFunction();
    context.startFrame();
    context.handleLambdaParameters(function);
    if (function.getOrExpression() != null) {
      Expression expression = function.getOrExpression();
      if (expression instanceof Using using) {
        frameCount++;
        context.startFrame();
        context.handleVariableDefinitions(using);
        expression = using.getExpression();
      } else if (expression instanceof MultipleKeyValuePairObj multipleKeyValuePairObj) {
        ObjectPattern pattern = multipleKeyValuePairObj.getPattern();
        if (pattern instanceof ObjectElements objectElements) {
          for (ObjectElement objectElement : objectElements.getObjectElements()) {
            processObjectElement(mapLambda, objectElement);
          }
        }
      } else if (isLambdaWithMultipleKeyValuePairObj(expression)) {
        LambdaLiteral lambda = (LambdaLiteral) expression;
        MultipleKeyValuePairObj multipleKeyValuePairObj = (MultipleKeyValuePairObj) lambda.getExpression();
        ObjectPattern pattern = multipleKeyValuePairObj.getPattern();
        if (pattern instanceof ObjectElements objectElements) {
          for (ObjectElement objectElement : objectElements.getObjectElements()) {
            processObjectElement(mapLambda, objectElement);
          }
        }
      } else {
        // Any other body is walked normally inside the lambda frame.
        doSwitch(expression);
      }
    } else {
      ClojureOperator clojureOperator = function.getClojureOperator();
      doSwitch(clojureOperator);
    }
    for (int currentFrame = 0; currentFrame < frameCount; currentFrame++) {
      context.endFrame();
    }
  }

  private void processObjectElement(BinaryFunction mapLambda, ObjectElement objectElement) {
    // Only key-value pairs, or enclosed elements that directly wrap a single key-value pair,
    // produce keys. Every other element form is ignored here.
    if (objectElement instanceof KeyValuePair keyValuePair) {
      Key key = keyValuePair.getKey();
      Expression value = keyValuePair.getValue();
      processKeyValuePair(mapLambda, key, value);
    } else if (objectElement instanceof EnclosedObjectElement enclosedObjectElement) {
      if (enclosedObjectElement.getExpression() instanceof SingleKeyValuePairObj singleKeyValuePairObj) {
        processObjectElement(mapLambda, singleKeyValuePairObj.getObjectElement());
      }
    }
  }

  private void processKeyValuePair(BinaryFunction mapLambda, Key key, Expression value) {
    // Mirrors caseKeyValuePair, except that the child-context flag is left untouched.
    context.addNode(key);
    if (key.getAttributes() != null) {
      doSwitch(key.getAttributes());
    }
    IGraphicalMapping currentMapping = context.newMapping();
    currentMapping.setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
    context.startMapping(currentMapping);
    // The key's own mapping is marked as a map lambda, and the map's input expression is walked
    // inside it. The flattened key therefore shows the collection it is mapped from.
    context.getCurrentMapping().getSourceElement().wrap(new LambdaMappingInfo(LambdaOperator.MAP, currentMapping));
    doSwitch(mapLambda.getElement());
    context.endMapping();
    // The value is walked after the key's mapping has been ended but before the key node is
    // popped. Its sources therefore go to whichever mapping is current at that point.
    doSwitch(value);
    context.removeNode();
  }

  private Void parseUnaryOperator(Expression operator, Expression firstOperand) {
    // Unlike the binary helpers, the operator itself is wrapped onto the current mapping's source
    // before its operand is mapped separately.
    context.getCurrentMapping().getSourceElement().wrap(new OperatorMappingInfo(operator));
    {
      IGraphicalMapping currentMapping = context.newMapping();
      currentMapping
          .setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
      context.startMapping(currentMapping);
      doSwitch(firstOperand);
      context.endMapping();
    }

    return null;
  }

  private Void parseBinaryOperator(Expression operator, Expression firstOperand, Expression secondOperand) {
    // Sources from the left operand join the current mapping directly. For a + b under key x, a
    // feeds x's mapping and b gets a second mapping targeting the same node.
    doSwitch(firstOperand);
    {
      IGraphicalMapping currentMapping = context.newMapping();
      currentMapping
          .setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
      context.startMapping(currentMapping);
      doSwitch(secondOperand);
      context.endMapping();
    }

    return null;
  }

  private Void parseBinaryOperator(Expression operator, Expression firstOperand, ClojureOperator secondOperand) {
    // Same as the expression overload, but the right side is a closure operator.
    // caseClojureOperator registers its parameter before walking its body.
    doSwitch(firstOperand);
    {
      IGraphicalMapping currentMapping = context.newMapping();
      currentMapping
          .setTargetElement(new KeyMappingInfo(context.getCurrentNode(), CodeReference.of(context.getStructureManager())));
      context.startMapping(currentMapping);
      doSwitch(secondOperand);
      context.endMapping();
    }
    return null;
  }

  private Void parseLambda(LambdaOperator lambdaOperator, Expression element, ClojureOperatorOrOrExpression function) {
    // The lambda marker wraps the source of the already-open mapping, and no new mapping is
    // created. The input expression is then walked into that same mapping.
    IGraphicalMapping currentMapping = context.getCurrentMapping();
    currentMapping.getSourceElement().wrap(new LambdaMappingInfo(lambdaOperator, currentMapping));
    doSwitch(element);
    // The function is walked in its own frame, so its parameters, registered through
    // caseClojureOperatorOrOrExpression or caseLambdaLiteral, are enclosed by that frame.
    context.startFrame();
    doSwitch(function);
    context.endFrame();
    return null;
  }

  private boolean isLambdaWithMultipleKeyValuePairObj(Expression expression) {
    // True only for a lambda literal whose body is an object literal. A null expression fails the
    // instanceof test and yields false.
    if (expression instanceof LambdaLiteral) {
      if (((LambdaLiteral) expression).getExpression() instanceof MultipleKeyValuePairObj) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Void doSwitch(EObject eObject) {
    // Makes every optional child safe to pass in, so callers skip null checks. The result is
    // always null, whatever the case method returned.
    if (eObject != null) {
      super.doSwitch(eObject);
    }

    return null;
  }
}
