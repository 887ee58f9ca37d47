/*
 * Static helpers that build and inspect DFL model nodes for the graphical mapping actions. They
 * create literals and default-value expressions, wrap expressions in enclosing nodes, and unwrap
 * chains of enclosing nodes either downward or upward. Binary function calls such as map and ++
 * are built behind BinaryFunctionWrapper, which fills the name, the left element and the
 * right-hand clojure-or-expression slot. ArrayWrapper copies an array's head and pattern into one
 * flat list that get() writes back. Defaults come from the target MappingNode's type, and callers
 * combine defaultValueFor, wrapInDefaultIfNecessary and defaultIfOptionalField to add them where
 * needed.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.ArrayElements;
import org.mule.tooling.dfl.dFL.ArrayPattern;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.Variable;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;

public final class DflFactoryUtils {

  /**
   * << LAMBDA METHODS >>
   */
  public static final String BINARY_FUNCTION_MAP = "map";
  /**
   * Stored as a function name like the others; isFunctionNamed compares against it to recognise
   * append calls.
   */
  public static final String BINARY_FUNCTION_APPEND = "++";

  public static final String BINARY_FUNCTION_FILTER = "filter";
  public static final String BINARY_FUNCTION_DISTINCT_BY = "distinctBy";
  public static final String BINARY_GROUP_BY = "groupBy";

  public static final String BINARY_FUNCTION_REDUCE = "reduce";
  public static final String BINARY_FUNCTION_ORDER_BY = "orderBy";

  /**
   * << BINARY >>
   */
  public static final String BINARY_FUNCTION_TO = "to";
  public static final String BINARY_FUNCTION_SPLIT_BY = "splitBy";
  public static final String BINARY_FUNCTION_STARTS_WITH = "startsWith";
  public static final String BINARY_FUNCTION_ENDS_WITH = "endsWith";
  public static final String BINARY_FUNCTION_CONTAINS = "contains";
  public static final String BINARY_FUNCTION_MAP_OBJECT = "mapObject";
  public static final String BINARY_FUNCTION_PLUCK = "pluck";
  public static final String BINARY_FUNCTION_WRITE = "write";

  /**
   * << UNARY >>
   */
  public static final String UNARY_FUNCTION_SIZE_OF = "sizeOf";
  public static final String UNARY_FUNCTION_TRIM = "trim";
  public static final String UNARY_FUNCTION_UPPER = "upper";
  public static final String UNARY_FUNCTION_LOWER = "lower";

  /**
   * Only static members are offered, so the private constructor keeps the class from being
   * instantiated.
   */
  private DflFactoryUtils() {}

  /**
   * Builds a lambda node with two parameters and a body; MapAction passes its item and index
   * parameters here.
   */
  public static ClojureOperator createClojureOperator(FunctionParameter objectParameter,
                                                      FunctionParameter indexParameter, Expression expression) {
    ClojureOperator clojureOperator = DFLFactory.eINSTANCE.createClojureOperator();
    clojureOperator.setParam1(objectParameter);
    clojureOperator.setParam2(indexParameter);
    clojureOperator.setExpression(expression);
    return clojureOperator;
  }

  /**
   * True only for a BinaryFunction whose name node is a VariableReference with exactly this text.
   * Any other object or name node gives false, and goalFunctionName must not be null because
   * equals is called on it.
   */
  public static boolean isFunctionNamed(EObject currentObject, String goalFunctionName) {
    if (currentObject instanceof BinaryFunction) {
      Variable functionName = ((BinaryFunction) currentObject).getFunctionName();
      if (functionName instanceof VariableReference) {
        return goalFunctionName.equals(((VariableReference) functionName).getReference());
      }
    }
    return false;
  }

  /**
   * An already enclosed expression is returned as it is, so repeated calls never nest wrappers.
   */
  public static EnclosedExpression encloseExpression(Expression expression) {
    EnclosedExpression resultExpression;
    if (expression instanceof EnclosedExpression) {
      resultExpression = (EnclosedExpression) expression;
    } else {
      EnclosedExpression enclosedExpression = DFLFactory.eINSTANCE.createEnclosedExpression();
      enclosedExpression.setExpression(expression);
      resultExpression = enclosedExpression;
    }
    return resultExpression;
  }

  /**
   * An EnclosedObjectElement is returned unchanged, and an EnclosedExpression is unwrapped one
   * level before the new element is built, so x and an enclosed x both yield one element around x.
   */
  public static EnclosedObjectElement encloseExpressionInObjectElement(Expression expression) {
    EnclosedObjectElement resultExpression;

    if (expression instanceof EnclosedObjectElement) {
      resultExpression = ((EnclosedObjectElement) expression);
    } else {
      Expression actualExpression;
      if (expression instanceof EnclosedExpression) {
        actualExpression = ((EnclosedExpression) expression).getExpression();
      } else {
        actualExpression = expression;
      }

      EnclosedObjectElement enclosedObjectElement = DFLFactory.eINSTANCE.createEnclosedObjectElement();
      enclosedObjectElement.setExpression(actualExpression);
      resultExpression = enclosedObjectElement;
    }
    return resultExpression;
  }

  /**
   * Strips every enclosing layer of either kind going down: an element around an enclosed
   * expression around x returns x, and a non-enclosed input returns itself.
   */
  public static Expression fromEnclosedExpressionToChild(Expression expression) {
    Expression result = expression;
    while (isEnclosed(result)) {
      if (result instanceof EnclosedExpression) {
        result = ((EnclosedExpression) result).getExpression();
      } else {
        result = ((EnclosedObjectElement) result).getExpression();
      }
    }
    return result;
  }

  /**
   * Walks up through eContainer while the current object is an enclosing node. For a non-enclosed
   * input the result is the input itself, not its container.
   */
  public static EObject fromEnclosedExpressionToParent(EObject eContainer) {
    EObject result = eContainer;
    while (isEnclosed(result)) {
      result = result.eContainer();
    }
    return result;
  }

  private static boolean isEnclosed(EObject expression) {
    return (expression instanceof EnclosedExpression || expression instanceof EnclosedObjectElement);
  }

  public static IntegerLiteral createZeroLiteral() {
    IntegerLiteral defaultValue = DFLFactory.eINSTANCE.createIntegerLiteral();
    defaultValue.setValue(new BigDecimal(0));
    return defaultValue;
  }

  public static QuotedStringLiteral createEmptyStringLiteral() {
    return createStringLiteral("");
  }

  public static QuotedStringLiteral createStringLiteral(String content) {
    QuotedStringLiteral defaultValue = DFLFactory.eINSTANCE.createQuotedStringLiteral();
    // The stored value keeps its surrounding double quotes, with the content placed between them
    // as given.
    defaultValue.setValue("\"" + content + "\"");
    return defaultValue;
  }

  /**
   * Keeps the value when hasNonNullReturn accepts it; otherwise a new default expression is built
   * with the value as element and defaultValue as default.
   */
  public static Expression wrapInDefaultIfNecessary(Expression value, Expression defaultValue) {
    return hasNonNullReturn(value) ? value : createDefaultValueExpression(value, defaultValue);
  }

  /**
   * Checks the value itself, or for an enclosed value its nearest non-enclosing ancestor, and
   * accepts only a default-value expression, a Plus, or a ++ binary function.
   */
  private static boolean hasNonNullReturn(Expression value) {
    if (Arrays.asList(DefaultValueExpression.class, Plus.class).stream()
                                                        .anyMatch(clazz -> clazz.isInstance(fromEnclosedExpressionToParent(value)))
        || isFunctionNamed(fromEnclosedExpressionToParent(value), BINARY_FUNCTION_APPEND)) {
      return true;
    }
    return false;
  }

  /**
   * A required field's expression is returned as it is. An optional one becomes expression default
   * defaultValue inside an enclosed object element, so it stays a single operand.
   */
  public static Expression defaultIfOptionalField(MappingNode field, Expression expression, Expression defaultValue) {
    return field.isRequired() ? expression
        : (encloseExpressionInObjectElement(createDefaultValueExpression(expression, defaultValue)));
  }

  private static DefaultValueExpression createDefaultValueExpression(Expression expression, Expression value) {
    DefaultValueExpression defaultValueExpr = DFLFactory.eINSTANCE.createDefaultValueExpression();
    defaultValueExpr.setElement(expression);
    defaultValueExpr.setDefault(value);
    return defaultValueExpr;
  }

  /**
   * Picks a placeholder by type in a fixed order: string (empty string), number (zero), boolean
   * (true), date and date-time (fixed literals), object or repeated object (empty object), list
   * (empty array), and a null literal otherwise. A node that reports several types gets the first
   * match in this order.
   */
  public static Expression defaultValueFor(MappingNode targetMappingNode) {
    Expression defaultValue;
    if (targetMappingNode.isString()) {
      defaultValue = createEmptyStringLiteral();
    } else if (targetMappingNode.isNumber()) {
      defaultValue = createZeroLiteral();
    } else if (targetMappingNode.isBoolean()) {
      defaultValue = createTrueLiteral();
    } else if (targetMappingNode.isDate()) {
      AnyDateLiteral dateLiteral = DFLFactory.eINSTANCE.createAnyDateLiteral();
      dateLiteral.setValue("|1815-12-10|");
      defaultValue = dateLiteral;
    } else if (targetMappingNode.isDateTime()) {
      AnyDateLiteral dateLiteral = DFLFactory.eINSTANCE.createAnyDateLiteral();
      dateLiteral.setValue("|1815-12-10T08:15:00|");
      defaultValue = dateLiteral;
    } else if (targetMappingNode.isObject() || targetMappingNode.isRepeatedObject()) {
      MultipleKeyValuePairObj multipleKeyValuePairObj = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
      // An empty element list is set as the pattern, so the object default has no pairs.
      multipleKeyValuePairObj.setPattern(DFLFactory.eINSTANCE.createObjectElements());
      defaultValue = multipleKeyValuePairObj;
    } else if (targetMappingNode.isList()) {
      defaultValue = DFLFactory.eINSTANCE.createArray();
    } else {
      defaultValue = DFLFactory.eINSTANCE.createNullLiteral();
    }
    return defaultValue;
  }

  private static BooleanLiteral createTrueLiteral() {
    BooleanLiteral booleanLiteral = DFLFactory.eINSTANCE.createBooleanLiteral();
    booleanLiteral.setValue(true);
    return booleanLiteral;
  }

  public static BinaryFunctionWrapper createMapLambda() {
    return newWrappedBinaryFunction(BINARY_FUNCTION_MAP);
  }

  public static BinaryFunctionWrapper createAppend() {
    return newWrappedBinaryFunction(BINARY_FUNCTION_APPEND);
  }

  public static BinaryFunctionWrapper newWrappedBinaryFunction(String name) {
    return wrap(createBinaryFunction(name));
  }

  private static BinaryFunctionWrapper wrap(BinaryFunction binaryFunction) {
    return new BinaryFunctionWrapper(binaryFunction);
  }

  /**
   * The name is stored as a VariableReference, the form that isFunctionNamed looks for.
   */
  private static BinaryFunction createBinaryFunction(String name) {
    VariableReference functionName = DFLFactory.eINSTANCE.createVariableReference();
    functionName.setReference(name);
    BinaryFunction binaryFunction = DFLFactory.eINSTANCE.createBinaryFunction();
    binaryFunction.setFunctionName(functionName);
    return binaryFunction;
  }

  /**
   * The left side goes into the element slot. Either setRight wraps its argument in a new
   * ClojureOperatorOrOrExpression set as the function, so a later call replaces an earlier one.
   */
  public static final class BinaryFunctionWrapper {

    private final BinaryFunction binaryFunction;

    private BinaryFunctionWrapper(BinaryFunction binaryFunction) {
      this.binaryFunction = binaryFunction;
    }

    public void setLeft(Expression left) {
      binaryFunction.setElement(left);
    }

    public void setRight(Expression right) {
      ClojureOperatorOrOrExpression createClojureOperatorOrOrExpression =
          DFLFactory.eINSTANCE.createClojureOperatorOrOrExpression();
      createClojureOperatorOrOrExpression.setOrExpression(right);
      binaryFunction.setFunction(createClojureOperatorOrOrExpression);
    }

    public void setRight(ClojureOperator right) {
      ClojureOperatorOrOrExpression createClojureOperatorOrOrExpression =
          DFLFactory.eINSTANCE.createClojureOperatorOrOrExpression();
      createClojureOperatorOrOrExpression.setClojureOperator(right);
      binaryFunction.setFunction(createClojureOperatorOrOrExpression);
    }

    public BinaryFunction get() {
      return binaryFunction;
    }
  }

  public static ArrayWrapper createArray() {
    Array array = DFLFactory.eINSTANCE.createArray();
    return new ArrayWrapper(array);
  }

  public static ArrayWrapper from(Array array) {
    return new ArrayWrapper(array);
  }

  /**
   * The model stores the first item as head and the rest in an ArrayElements pattern, while this
   * class keeps them in one list. Items passed to add reach the model only when get() is called.
   */
  public static final class ArrayWrapper {

    private final Array array;
    private final List<ArrayElement> elements;

    public ArrayWrapper(Array array) {
      this.array = array;
      this.elements = elementsFromArray(array);
    }

    /**
     * An array without a head gives an empty list even if it has a pattern, and a pattern that is
     * not ArrayElements adds nothing beyond the head.
     */
    private List<ArrayElement> elementsFromArray(Array array) {
      List<ArrayElement> elements = new ArrayList<>();
      ArrayElement head = array.getHead();
      if (head != null) {
        elements.add(head);
        ArrayPattern pattern = array.getPattern();
        if (pattern instanceof ArrayElements) {
          ((ArrayElements) pattern).getElements()
                                   .stream()
                                   .forEachOrdered(element -> elements.add(element));
        }
      }
      return elements;
    }

    /**
     * The first item goes to head, and a new ArrayElements pattern is set only when more items
     * follow; for example [a, b, c] gives head a and pattern b, c. An empty list leaves the array
     * untouched, and a single item leaves any existing pattern in place.
     */
    public Array get() {
      if (!elements.isEmpty()) {
        Iterator<ArrayElement> iterator = elements.iterator();
        array.setHead(iterator.next());
        if (iterator.hasNext()) {
          ArrayElements arrayElements = DFLFactory.eINSTANCE.createArrayElements();
          iterator.forEachRemaining(element -> arrayElements.getElements().add(element));
          array.setPattern(arrayElements);
        }
      }
      return array;
    }

    public void add(ArrayElement element) {
      elements.add(element);
    }

    /**
     * The returned list is read-only, so changes must go through add.
     */
    public List<ArrayElement> getElements() {
      return Collections.unmodifiableList(elements);
    }
  }

}
