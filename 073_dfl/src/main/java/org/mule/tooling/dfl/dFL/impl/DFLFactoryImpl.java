/*
 * Builds the concrete node objects of the DFL model. Each typed create method constructs a new
 * implementation object and returns it through its model interface. The reflective create(EClass)
 * turns a numeric classifier ID into a call to the matching typed method. init is how a factory is
 * normally obtained: it asks the global EMF package registry for the factory registered under the
 * DFL namespace URI, and only builds a new DFLFactoryImpl when that lookup yields nothing or
 * throws. The class declares no fields of its own, so each create call is independent of the
 * others and depends only on its argument.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.AnnotatedDirective;
import org.mule.tooling.dfl.dFL.AnnotatedExpression;
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.AnnotationDirective;
import org.mule.tooling.dfl.dFL.AnnotationParameter;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.AnyRegexLiteral;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayDeconstructPattern;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.ArrayElements;
import org.mule.tooling.dfl.dFL.ArrayEmptyPattern;
import org.mule.tooling.dfl.dFL.ArrayIndexSelector;
import org.mule.tooling.dfl.dFL.ArrayPattern;
import org.mule.tooling.dfl.dFL.ArrayTail;
import org.mule.tooling.dfl.dFL.ArrayType;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.AttributeType;
import org.mule.tooling.dfl.dFL.AttributeTypes;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.BasicTypeExpression;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.BracketSelector;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.ClosedObjectSimpleType;
import org.mule.tooling.dfl.dFL.ClosedOrderedMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ClosedOrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.ClosedSimpleMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ConditionalArrayElement;
import org.mule.tooling.dfl.dFL.ConditionalAttribute;
import org.mule.tooling.dfl.dFL.ConditionalSchemaElement;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.DeconstructPattern;
import org.mule.tooling.dfl.dFL.DefaultPattern;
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
import org.mule.tooling.dfl.dFL.EnclosedTypeExpression;
import org.mule.tooling.dfl.dFL.Equal;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.FunctionType;
import org.mule.tooling.dfl.dFL.FunctionTypeParameter;
import org.mule.tooling.dfl.dFL.GreaterThan;
import org.mule.tooling.dfl.dFL.GreaterThanEqual;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.dFL.ImportModuleOnly;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.ImportedElement;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyExpression;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.KeyValuePairType;
import org.mule.tooling.dfl.dFL.KeywordSelector;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.LeftShift;
import org.mule.tooling.dfl.dFL.LessThan;
import org.mule.tooling.dfl.dFL.LessThanEqual;
import org.mule.tooling.dfl.dFL.LiteralPattern;
import org.mule.tooling.dfl.dFL.LiteralType;
import org.mule.tooling.dfl.dFL.LiteralTypeExpression;
import org.mule.tooling.dfl.dFL.LiteralValue;
import org.mule.tooling.dfl.dFL.LiteralValuePattern;
import org.mule.tooling.dfl.dFL.MetadataInjection;
import org.mule.tooling.dfl.dFL.MetadataInjectionExpression;
import org.mule.tooling.dfl.dFL.Minus;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Multiply;
import org.mule.tooling.dfl.dFL.NamedExpressionPattern;
import org.mule.tooling.dfl.dFL.NamedLiteralPattern;
import org.mule.tooling.dfl.dFL.NamedPattern;
import org.mule.tooling.dfl.dFL.NamedRegexPattern;
import org.mule.tooling.dfl.dFL.NamedTypePattern;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.Negated;
import org.mule.tooling.dfl.dFL.NotEqual;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.ObjectDeconstructPattern;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectEmptyPattern;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.ObjectSimpleType;
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.OrderedMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.OrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.Pattern;
import org.mule.tooling.dfl.dFL.PatternMatchingExpression;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.PropertyUpdateSelector;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.dFL.RegexPattern;
import org.mule.tooling.dfl.dFL.ReifiedIdentifier;
import org.mule.tooling.dfl.dFL.RightShift;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.SchemaElement;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.SelectorWithNameSpace;
import org.mule.tooling.dfl.dFL.Similar;
import org.mule.tooling.dfl.dFL.SimpleSchemaElement;
import org.mule.tooling.dfl.dFL.SimpleSelector;
import org.mule.tooling.dfl.dFL.SingleImportedElement;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.StarImportedElement;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.StringSelector;
import org.mule.tooling.dfl.dFL.TypeDirective;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeParameterList;
import org.mule.tooling.dfl.dFL.TypeParameterType;
import org.mule.tooling.dfl.dFL.TypePattern;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.dFL.UnaryMinus;
import org.mule.tooling.dfl.dFL.UndefinedExpression;
import org.mule.tooling.dfl.dFL.Unless;
import org.mule.tooling.dfl.dFL.UpdateCase;
import org.mule.tooling.dfl.dFL.UpdateExpression;
import org.mule.tooling.dfl.dFL.UpdateSelectorExpression;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.ValueSelector;
import org.mule.tooling.dfl.dFL.Variable;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.VersionDirective;

/**
 * Implements the DFLFactory interface on top of EMF's EFactoryImpl, which supplies the generic
 * factory behaviour. This subclass adds only the per-class constructors, the ID dispatch in create
 * and the typed package accessors. Callers normally obtain an instance through init rather than
 * through the constructor, so they share whichever factory is registered.
 */
public class DFLFactoryImpl extends EFactoryImpl implements DFLFactory
{
  /**
   * Returns the factory registered for the DFL namespace when there is one, so repeated calls get
   * that same registered instance. It falls back to a new DFLFactoryImpl when the registry has no
   * entry or the lookup throws. It never returns null, because the last statement is reached on
   * both the null path and the exception path.
   */
  public static DFLFactory init()
  {
    try
    {
      // The registry is keyed by the namespace URI string, so this literal must equal the URI the
      // DFL package registers under. If the two differ, the lookup returns null and every caller
      // gets a fresh, unregistered factory instead of the shared one. The cast assumes the
      // registered object implements DFLFactory; a ClassCastException from it is caught by the
      // handler below like any other failure.
      DFLFactory theDFLFactory = (DFLFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.mule.org/tooling/dfl/DFL");
      // Null means nothing is registered under that URI. This is not treated as an error: control
      // skips the return and reaches the fallback constructor after the try block.
      if (theDFLFactory != null)
      {
        return theDFLFactory;
      }
    }
    catch (Exception exception)
    {
      // A failure during the lookup, including a failed cast, is logged through EMF's plugin
      // logger and not rethrown. As a result, init degrades to the fallback instead of failing its
      // caller.
      EcorePlugin.INSTANCE.log(exception);
    }
    // The fallback instance is not added to the registry here. Two calls that both reach this line
    // therefore receive two distinct factory objects.
    return new DFLFactoryImpl();
  }

  /**
   * Public no-argument constructor, which init's fallback uses. It does nothing beyond
   * EFactoryImpl's own construction, because this class has no fields to set up.
   */
  public DFLFactoryImpl()
  {
    super();
  }

  /**
   * Reflective entry point from the EFactory contract. Generic EMF code that holds only an EClass,
   * such as model loading or copying, calls this instead of a typed method. The method dispatches
   * only on the integer from getClassifierID(); it never compares the EClass itself or its name.
   * The result is typed as EObject, so a caller must cast it to the model interface to reach its
   * features.
   */
  @Override
  public EObject create(EClass eClass)
  {
    // The cases run from 0 to 155 without gaps, and each one delegates to the typed method of the
    // matching name. These numbers must stay in step with the classifier IDs the DFL package
    // assigns. If classes are inserted or reordered there without updating this switch, create
    // silently builds the wrong kind of node.
    switch (eClass.getClassifierID())
    {
      // Worked example: an EClass that reports ID 0 makes this case fire, and the caller receives
      // the Document from createDocument(). The Document arrives typed as EObject.
      case 0: return createDocument();
      case 1: return createBody();
      case 2: return createHeader();
      case 3: return createHeaderSeparator();
      // Directive has its own case here, separate from the more specific directive kinds at 5, 6,
      // 9, 13 to 15 and 30 to 33. A plain Directive can therefore be built reflectively; create
      // does not reject it as too general.
      case 4: return createDirective();
      case 5: return createAnnotatedDirective();
      case 6: return createAnnotationDirective();
      case 7: return createAnnotationParameter();
      case 8: return createAnnotation();
      case 9: return createImportDirective();
      case 10: return createImportModuleOnly();
      case 11: return createImportWithSubElements();
      case 12: return createImportedElement();
      case 13: return createVersionDirective();
      case 14: return createNamespaceDirective();
      case 15: return createVariableDirective();
      case 16: return createTypeExpression();
      case 17: return createIntersectionTypeExpression();
      case 18: return createBasicTypeExpression();
      case 19: return createMetadataInjection();
      case 20: return createLiteralType();
      case 21: return createEnclosedTypeExpression();
      case 22: return createFunctionType();
      case 23: return createFunctionTypeParameter();
      case 24: return createObjectSimpleType();
      case 25: return createKeyValuePairType();
      case 26: return createAttributeTypes();
      case 27: return createAttributeType();
      case 28: return createTypeReference();
      case 29: return createArrayType();
      case 30: return createInputDirective();
      case 31: return createOutputDirective();
      case 32: return createTypeDirective();
      case 33: return createFunctionDirective();
      case 34: return createLambdaLiteral();
      case 35: return createTypeParameterList();
      case 36: return createTypeParameterType();
      case 37: return createSchema();
      case 38: return createSchemaElement();
      case 39: return createSimpleSchemaElement();
      case 40: return createConditionalSchemaElement();
      case 41: return createOptions();
      case 42: return createOptionElement();
      case 43: return createContent();
      case 44: return createSingleKeyValuePairObj();
      case 45: return createExpression();
      // Base-looking types such as Expression (45), Pattern (70) and Selector (64) also have
      // cases. The more specific variants with higher IDs, for example 101 to 143 and 144 to 151,
      // do not replace them: each ID is a separate, instantiable class as far as this factory is
      // concerned.
      case 46: return createObjectPattern();
      case 47: return createObjectElement();
      case 48: return createKeyValuePair();
      case 49: return createEnclosedObjectElement();
      case 50: return createKey();
      case 51: return createKeyExpression();
      case 52: return createDeclaredNamespace();
      case 53: return createAttributes();
      case 54: return createAttributeElement();
      case 55: return createAttribute();
      case 56: return createConditionalAttribute();
      case 57: return createUpdateCase();
      case 58: return createUpdateSelectorExpression();
      case 59: return createClojureOperatorOrOrExpression();
      case 60: return createNamedPattern();
      case 61: return createReifiedIdentifier();
      case 62: return createClojureOperator();
      case 63: return createSelectorOrFunction();
      case 64: return createSelector();
      case 65: return createSelectorWithNameSpace();
      case 66: return createKeywordSelector();
      case 67: return createStringSelector();
      case 68: return createFunctionCall();
      case 69: return createFunctionCallArgs();
      case 70: return createPattern();
      case 71: return createDeconstructPattern();
      case 72: return createLiteralValuePattern();
      case 73: return createVariable();
      case 74: return createVariableReference();
      case 75: return createDollarVariable();
      case 76: return createFunctionParameter();
      case 77: return createVariableDefinition();
      case 78: return createLiteralValue();
      case 79: return createArray();
      case 80: return createArrayPattern();
      case 81: return createArrayElement();
      case 82: return createConditionalArrayElement();
      case 83: return createStarImportedElement();
      case 84: return createSingleImportedElement();
      case 85: return createMetadataInjectionExpression();
      case 86: return createLiteralTypeExpression();
      case 87: return createClosedObjectSimpleType();
      case 88: return createClosedOrderedObjectSimpleType();
      case 89: return createOrderedObjectSimpleType();
      case 90: return createMultipleKeyValuePairObj();
      case 91: return createClosedSimpleMultipleKeyValuePairObj();
      case 92: return createClosedOrderedMultipleKeyValuePairObj();
      case 93: return createOrderedMultipleKeyValuePairObj();
      case 94: return createObjectElements();
      case 95: return createStringLiteral();
      case 96: return createRealLiteral();
      case 97: return createIntegerLiteral();
      case 98: return createBooleanLiteral();
      case 99: return createAnyDateLiteral();
      case 100: return createNullLiteral();
      case 101: return createAnnotatedExpression();
      case 102: return createUpdateExpression();
      case 103: return createPatternMatchingExpression();
      case 104: return createDefaultValueExpression();
      case 105: return createBinaryFunction();
      case 106: return createPropertyUpdateSelector();
      case 107: return createArrayIndexSelector();
      case 108: return createNamedRegexPattern();
      case 109: return createNamedLiteralPattern();
      case 110: return createNamedTypePattern();
      case 111: return createNamedExpressionPattern();
      // IDs 112 to 131 dispatch to the operator node constructors, from Or through Negated. Each
      // case only allocates the node; the operands are set later by whoever builds the tree.
      case 112: return createOr();
      case 113: return createAnd();
      case 114: return createEqual();
      case 115: return createNotEqual();
      case 116: return createSimilar();
      case 117: return createLessThan();
      case 118: return createLessThanEqual();
      case 119: return createGreaterThan();
      case 120: return createGreaterThanEqual();
      case 121: return createIs();
      case 122: return createPlus();
      case 123: return createMinus();
      case 124: return createRightShift();
      case 125: return createLeftShift();
      case 126: return createMultiply();
      case 127: return createDivision();
      case 128: return createAs();
      case 129: return createUndefinedExpression();
      case 130: return createUnaryMinus();
      case 131: return createNegated();
      case 132: return createUsing();
      case 133: return createIf();
      case 134: return createUnless();
      case 135: return createDoBlock();
      case 136: return createDescendantSelector();
      case 137: return createDotSelector();
      case 138: return createBracketSelector();
      case 139: return createDynamicSelector();
      case 140: return createFilterSelector();
      case 141: return createValueSelector();
      case 142: return createEnclosedExpression();
      case 143: return createSimpleSelector();
      case 144: return createTypePattern();
      case 145: return createRegexPattern();
      case 146: return createLiteralPattern();
      case 147: return createArrayEmptyPattern();
      case 148: return createArrayDeconstructPattern();
      case 149: return createObjectEmptyPattern();
      case 150: return createObjectDeconstructPattern();
      case 151: return createDefaultPattern();
      case 152: return createQuotedStringLiteral();
      case 153: return createAnyRegexLiteral();
      case 154: return createArrayTail();
      case 155: return createArrayElements();
      // Any ID not listed above ends here, so no object is created. The exception message includes
      // the EClass's name, which identifies the class whose ID had no case.
      default:
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
    }
  }

  /**
   * Reached through ID 0 in create. Like every typed create method below, it allocates a fresh
   * implementation object on each call and returns it through its interface; nothing is cached, so
   * two calls never return the same node. The factory sets no features or references, so the
   * caller must fill the node in and attach it where it belongs.
   */
  public Document createDocument()
  {
    DocumentImpl document = new DocumentImpl();
    return document;
  }

  /**
   * Reached through ID 1. The factory does not link the new Body to any Document; putting it in a
   * tree is left entirely to the caller.
   */
  public Body createBody()
  {
    BodyImpl body = new BodyImpl();
    return body;
  }

  /**
   * Reached through ID 2. createHeaderSeparator below, ID 3, is a separate class with its own
   * case, so building a Header does not also create a separator.
   */
  public Header createHeader()
  {
    HeaderImpl header = new HeaderImpl();
    return header;
  }

  public HeaderSeparator createHeaderSeparator()
  {
    HeaderSeparatorImpl headerSeparator = new HeaderSeparatorImpl();
    return headerSeparator;
  }

  /**
   * Reached through ID 4. It returns the general Directive kind; callers that need a specific
   * directive use one of the dedicated methods, such as createImportDirective (ID 9) or
   * createFunctionDirective (ID 33).
   */
  public Directive createDirective()
  {
    DirectiveImpl directive = new DirectiveImpl();
    return directive;
  }

  public AnnotatedDirective createAnnotatedDirective()
  {
    AnnotatedDirectiveImpl annotatedDirective = new AnnotatedDirectiveImpl();
    return annotatedDirective;
  }

  public AnnotationDirective createAnnotationDirective()
  {
    AnnotationDirectiveImpl annotationDirective = new AnnotationDirectiveImpl();
    return annotationDirective;
  }

  public AnnotationParameter createAnnotationParameter()
  {
    AnnotationParameterImpl annotationParameter = new AnnotationParameterImpl();
    return annotationParameter;
  }

  public Annotation createAnnotation()
  {
    AnnotationImpl annotation = new AnnotationImpl();
    return annotation;
  }

  /**
   * Reached through ID 9. The two import forms that follow, ImportModuleOnly (10) and
   * ImportWithSubElements (11), and the imported-element kinds at 12, 83 and 84 are all separate
   * classes. A caller building an import tree calls several of these methods and links the results
   * itself.
   */
  public ImportDirective createImportDirective()
  {
    ImportDirectiveImpl importDirective = new ImportDirectiveImpl();
    return importDirective;
  }

  public ImportModuleOnly createImportModuleOnly()
  {
    ImportModuleOnlyImpl importModuleOnly = new ImportModuleOnlyImpl();
    return importModuleOnly;
  }

  public ImportWithSubElements createImportWithSubElements()
  {
    ImportWithSubElementsImpl importWithSubElements = new ImportWithSubElementsImpl();
    return importWithSubElements;
  }

  public ImportedElement createImportedElement()
  {
    ImportedElementImpl importedElement = new ImportedElementImpl();
    return importedElement;
  }

  public VersionDirective createVersionDirective()
  {
    VersionDirectiveImpl versionDirective = new VersionDirectiveImpl();
    return versionDirective;
  }

  public NamespaceDirective createNamespaceDirective()
  {
    NamespaceDirectiveImpl namespaceDirective = new NamespaceDirectiveImpl();
    return namespaceDirective;
  }

  public VariableDirective createVariableDirective()
  {
    VariableDirectiveImpl variableDirective = new VariableDirectiveImpl();
    return variableDirective;
  }

  /**
   * Reached through ID 16, the first of the type-expression cases, which run up to ID 29. The
   * variants created further down, such as LiteralTypeExpression (86), have their own IDs outside
   * that run, so this method never returns them.
   */
  public TypeExpression createTypeExpression()
  {
    TypeExpressionImpl typeExpression = new TypeExpressionImpl();
    return typeExpression;
  }

  public IntersectionTypeExpression createIntersectionTypeExpression()
  {
    IntersectionTypeExpressionImpl intersectionTypeExpression = new IntersectionTypeExpressionImpl();
    return intersectionTypeExpression;
  }

  public BasicTypeExpression createBasicTypeExpression()
  {
    BasicTypeExpressionImpl basicTypeExpression = new BasicTypeExpressionImpl();
    return basicTypeExpression;
  }

  public MetadataInjection createMetadataInjection()
  {
    MetadataInjectionImpl metadataInjection = new MetadataInjectionImpl();
    return metadataInjection;
  }

  public LiteralType createLiteralType()
  {
    LiteralTypeImpl literalType = new LiteralTypeImpl();
    return literalType;
  }

  public EnclosedTypeExpression createEnclosedTypeExpression()
  {
    EnclosedTypeExpressionImpl enclosedTypeExpression = new EnclosedTypeExpressionImpl();
    return enclosedTypeExpression;
  }

  public FunctionType createFunctionType()
  {
    FunctionTypeImpl functionType = new FunctionTypeImpl();
    return functionType;
  }

  public FunctionTypeParameter createFunctionTypeParameter()
  {
    FunctionTypeParameterImpl functionTypeParameter = new FunctionTypeParameterImpl();
    return functionTypeParameter;
  }

  /**
   * Reached through ID 24. The closed and ordered object-type variants are separate classes built
   * by their own methods at IDs 87 to 89. A caller must pick the matching method; the variant is
   * not a flag set on this object.
   */
  public ObjectSimpleType createObjectSimpleType()
  {
    ObjectSimpleTypeImpl objectSimpleType = new ObjectSimpleTypeImpl();
    return objectSimpleType;
  }

  public KeyValuePairType createKeyValuePairType()
  {
    KeyValuePairTypeImpl keyValuePairType = new KeyValuePairTypeImpl();
    return keyValuePairType;
  }

  public AttributeTypes createAttributeTypes()
  {
    AttributeTypesImpl attributeTypes = new AttributeTypesImpl();
    return attributeTypes;
  }

  public AttributeType createAttributeType()
  {
    AttributeTypeImpl attributeType = new AttributeTypeImpl();
    return attributeType;
  }

  public TypeReference createTypeReference()
  {
    TypeReferenceImpl typeReference = new TypeReferenceImpl();
    return typeReference;
  }

  public ArrayType createArrayType()
  {
    ArrayTypeImpl arrayType = new ArrayTypeImpl();
    return arrayType;
  }

  public InputDirective createInputDirective()
  {
    InputDirectiveImpl inputDirective = new InputDirectiveImpl();
    return inputDirective;
  }

  public OutputDirective createOutputDirective()
  {
    OutputDirectiveImpl outputDirective = new OutputDirectiveImpl();
    return outputDirective;
  }

  public TypeDirective createTypeDirective()
  {
    TypeDirectiveImpl typeDirective = new TypeDirectiveImpl();
    return typeDirective;
  }

  public FunctionDirective createFunctionDirective()
  {
    FunctionDirectiveImpl functionDirective = new FunctionDirectiveImpl();
    return functionDirective;
  }

  public LambdaLiteral createLambdaLiteral()
  {
    LambdaLiteralImpl lambdaLiteral = new LambdaLiteralImpl();
    return lambdaLiteral;
  }

  /**
   * Reached through ID 35. The returned list starts as a fresh object, and whatever type
   * parameters it holds are added by the caller afterwards.
   */
  public TypeParameterList createTypeParameterList()
  {
    TypeParameterListImpl typeParameterList = new TypeParameterListImpl();
    return typeParameterList;
  }

  public TypeParameterType createTypeParameterType()
  {
    TypeParameterTypeImpl typeParameterType = new TypeParameterTypeImpl();
    return typeParameterType;
  }

  /**
   * Reached through ID 37. Schema elements come from separate methods, createSchemaElement (38),
   * createSimpleSchemaElement (39) and createConditionalSchemaElement (40), and must be attached
   * to the schema by the caller.
   */
  public Schema createSchema()
  {
    SchemaImpl schema = new SchemaImpl();
    return schema;
  }

  public SchemaElement createSchemaElement()
  {
    SchemaElementImpl schemaElement = new SchemaElementImpl();
    return schemaElement;
  }

  public SimpleSchemaElement createSimpleSchemaElement()
  {
    SimpleSchemaElementImpl simpleSchemaElement = new SimpleSchemaElementImpl();
    return simpleSchemaElement;
  }

  public ConditionalSchemaElement createConditionalSchemaElement()
  {
    ConditionalSchemaElementImpl conditionalSchemaElement = new ConditionalSchemaElementImpl();
    return conditionalSchemaElement;
  }

  public Options createOptions()
  {
    OptionsImpl options = new OptionsImpl();
    return options;
  }

  public OptionElement createOptionElement()
  {
    OptionElementImpl optionElement = new OptionElementImpl();
    return optionElement;
  }

  public Content createContent()
  {
    ContentImpl content = new ContentImpl();
    return content;
  }

  /**
   * Reached through ID 44. The multiple-pair object kinds, including the closed and ordered ones,
   * are built by their own methods at IDs 90 to 93, so this method always yields the single-pair
   * form.
   */
  public SingleKeyValuePairObj createSingleKeyValuePairObj()
  {
    SingleKeyValuePairObjImpl singleKeyValuePairObj = new SingleKeyValuePairObjImpl();
    return singleKeyValuePairObj;
  }

  /**
   * Reached through ID 45. Expression is instantiable on its own, separately from the many
   * specific expression classes created at IDs 101 to 143.
   */
  public Expression createExpression()
  {
    ExpressionImpl expression = new ExpressionImpl();
    return expression;
  }

  public ObjectPattern createObjectPattern()
  {
    ObjectPatternImpl objectPattern = new ObjectPatternImpl();
    return objectPattern;
  }

  public ObjectElement createObjectElement()
  {
    ObjectElementImpl objectElement = new ObjectElementImpl();
    return objectElement;
  }

  public KeyValuePair createKeyValuePair()
  {
    KeyValuePairImpl keyValuePair = new KeyValuePairImpl();
    return keyValuePair;
  }

  public EnclosedObjectElement createEnclosedObjectElement()
  {
    EnclosedObjectElementImpl enclosedObjectElement = new EnclosedObjectElementImpl();
    return enclosedObjectElement;
  }

  /**
   * Reached through ID 50. KeyExpression (51) and DeclaredNamespace (52) are separate objects
   * created by their own methods, and any link between them and a Key is made by the caller.
   */
  public Key createKey()
  {
    KeyImpl key = new KeyImpl();
    return key;
  }

  public KeyExpression createKeyExpression()
  {
    KeyExpressionImpl keyExpression = new KeyExpressionImpl();
    return keyExpression;
  }

  public DeclaredNamespace createDeclaredNamespace()
  {
    DeclaredNamespaceImpl declaredNamespace = new DeclaredNamespaceImpl();
    return declaredNamespace;
  }

  public Attributes createAttributes()
  {
    AttributesImpl attributes = new AttributesImpl();
    return attributes;
  }

  public AttributeElement createAttributeElement()
  {
    AttributeElementImpl attributeElement = new AttributeElementImpl();
    return attributeElement;
  }

  public Attribute createAttribute()
  {
    AttributeImpl attribute = new AttributeImpl();
    return attribute;
  }

  public ConditionalAttribute createConditionalAttribute()
  {
    ConditionalAttributeImpl conditionalAttribute = new ConditionalAttributeImpl();
    return conditionalAttribute;
  }

  public UpdateCase createUpdateCase()
  {
    UpdateCaseImpl updateCase = new UpdateCaseImpl();
    return updateCase;
  }

  public UpdateSelectorExpression createUpdateSelectorExpression()
  {
    UpdateSelectorExpressionImpl updateSelectorExpression = new UpdateSelectorExpressionImpl();
    return updateSelectorExpression;
  }

  /**
   * Reached through ID 59. The name is used as it stands in the model. ClojureOperator, built at
   * ID 62, is a distinct class with its own method, so this call does not produce one.
   */
  public ClojureOperatorOrOrExpression createClojureOperatorOrOrExpression()
  {
    ClojureOperatorOrOrExpressionImpl clojureOperatorOrOrExpression = new ClojureOperatorOrOrExpressionImpl();
    return clojureOperatorOrOrExpression;
  }

  public NamedPattern createNamedPattern()
  {
    NamedPatternImpl namedPattern = new NamedPatternImpl();
    return namedPattern;
  }

  public ReifiedIdentifier createReifiedIdentifier()
  {
    ReifiedIdentifierImpl reifiedIdentifier = new ReifiedIdentifierImpl();
    return reifiedIdentifier;
  }

  public ClojureOperator createClojureOperator()
  {
    ClojureOperatorImpl clojureOperator = new ClojureOperatorImpl();
    return clojureOperator;
  }

  public SelectorOrFunction createSelectorOrFunction()
  {
    SelectorOrFunctionImpl selectorOrFunction = new SelectorOrFunctionImpl();
    return selectorOrFunction;
  }

  /**
   * Reached through ID 64. The specific selector kinds, such as DotSelector (137) and
   * FilterSelector (140), have their own IDs and methods, so this method never returns one of
   * them.
   */
  public Selector createSelector()
  {
    SelectorImpl selector = new SelectorImpl();
    return selector;
  }

  public SelectorWithNameSpace createSelectorWithNameSpace()
  {
    SelectorWithNameSpaceImpl selectorWithNameSpace = new SelectorWithNameSpaceImpl();
    return selectorWithNameSpace;
  }

  public KeywordSelector createKeywordSelector()
  {
    KeywordSelectorImpl keywordSelector = new KeywordSelectorImpl();
    return keywordSelector;
  }

  public StringSelector createStringSelector()
  {
    StringSelectorImpl stringSelector = new StringSelectorImpl();
    return stringSelector;
  }

  /**
   * Reached through ID 68. Its arguments object comes from createFunctionCallArgs (ID 69) and has
   * to be created and attached separately.
   */
  public FunctionCall createFunctionCall()
  {
    FunctionCallImpl functionCall = new FunctionCallImpl();
    return functionCall;
  }

  public FunctionCallArgs createFunctionCallArgs()
  {
    FunctionCallArgsImpl functionCallArgs = new FunctionCallArgsImpl();
    return functionCallArgs;
  }

  /**
   * Reached through ID 70. The concrete pattern kinds from TypePattern (144) to DefaultPattern
   * (151), and the named patterns at 108 to 111, are built by their own methods further down.
   */
  public Pattern createPattern()
  {
    PatternImpl pattern = new PatternImpl();
    return pattern;
  }

  public DeconstructPattern createDeconstructPattern()
  {
    DeconstructPatternImpl deconstructPattern = new DeconstructPatternImpl();
    return deconstructPattern;
  }

  public LiteralValuePattern createLiteralValuePattern()
  {
    LiteralValuePatternImpl literalValuePattern = new LiteralValuePatternImpl();
    return literalValuePattern;
  }

  /**
   * Reached through ID 73. VariableReference (74), DollarVariable (75) and VariableDefinition (77)
   * are separate classes, each with its own case in create.
   */
  public Variable createVariable()
  {
    VariableImpl variable = new VariableImpl();
    return variable;
  }

  public VariableReference createVariableReference()
  {
    VariableReferenceImpl variableReference = new VariableReferenceImpl();
    return variableReference;
  }

  public DollarVariable createDollarVariable()
  {
    DollarVariableImpl dollarVariable = new DollarVariableImpl();
    return dollarVariable;
  }

  public FunctionParameter createFunctionParameter()
  {
    FunctionParameterImpl functionParameter = new FunctionParameterImpl();
    return functionParameter;
  }

  public VariableDefinition createVariableDefinition()
  {
    VariableDefinitionImpl variableDefinition = new VariableDefinitionImpl();
    return variableDefinition;
  }

  /**
   * Reached through ID 78. The individual literal kinds, from StringLiteral (95) to NullLiteral
   * (100), come from their own methods, so this method always returns the general LiteralValue
   * class.
   */
  public LiteralValue createLiteralValue()
  {
    LiteralValueImpl literalValue = new LiteralValueImpl();
    return literalValue;
  }

  /**
   * Reached through ID 79. Array elements come from createArrayElement (81) or
   * createConditionalArrayElement (82) and are attached by the caller; the factory never fills the
   * array.
   */
  public Array createArray()
  {
    ArrayImpl array = new ArrayImpl();
    return array;
  }

  public ArrayPattern createArrayPattern()
  {
    ArrayPatternImpl arrayPattern = new ArrayPatternImpl();
    return arrayPattern;
  }

  public ArrayElement createArrayElement()
  {
    ArrayElementImpl arrayElement = new ArrayElementImpl();
    return arrayElement;
  }

  public ConditionalArrayElement createConditionalArrayElement()
  {
    ConditionalArrayElementImpl conditionalArrayElement = new ConditionalArrayElementImpl();
    return conditionalArrayElement;
  }

  /**
   * Reached through ID 83, and createSingleImportedElement below through ID 84. These IDs come
   * after the directive and type IDs even though the import classes start at 9, so the numbering
   * follows the package's own order rather than grouping related classes.
   */
  public StarImportedElement createStarImportedElement()
  {
    StarImportedElementImpl starImportedElement = new StarImportedElementImpl();
    return starImportedElement;
  }

  public SingleImportedElement createSingleImportedElement()
  {
    SingleImportedElementImpl singleImportedElement = new SingleImportedElementImpl();
    return singleImportedElement;
  }

  public MetadataInjectionExpression createMetadataInjectionExpression()
  {
    MetadataInjectionExpressionImpl metadataInjectionExpression = new MetadataInjectionExpressionImpl();
    return metadataInjectionExpression;
  }

  public LiteralTypeExpression createLiteralTypeExpression()
  {
    LiteralTypeExpressionImpl literalTypeExpression = new LiteralTypeExpressionImpl();
    return literalTypeExpression;
  }

  public ClosedObjectSimpleType createClosedObjectSimpleType()
  {
    ClosedObjectSimpleTypeImpl closedObjectSimpleType = new ClosedObjectSimpleTypeImpl();
    return closedObjectSimpleType;
  }

  public ClosedOrderedObjectSimpleType createClosedOrderedObjectSimpleType()
  {
    ClosedOrderedObjectSimpleTypeImpl closedOrderedObjectSimpleType = new ClosedOrderedObjectSimpleTypeImpl();
    return closedOrderedObjectSimpleType;
  }

  public OrderedObjectSimpleType createOrderedObjectSimpleType()
  {
    OrderedObjectSimpleTypeImpl orderedObjectSimpleType = new OrderedObjectSimpleTypeImpl();
    return orderedObjectSimpleType;
  }

  public MultipleKeyValuePairObj createMultipleKeyValuePairObj()
  {
    MultipleKeyValuePairObjImpl multipleKeyValuePairObj = new MultipleKeyValuePairObjImpl();
    return multipleKeyValuePairObj;
  }

  public ClosedSimpleMultipleKeyValuePairObj createClosedSimpleMultipleKeyValuePairObj()
  {
    ClosedSimpleMultipleKeyValuePairObjImpl closedSimpleMultipleKeyValuePairObj = new ClosedSimpleMultipleKeyValuePairObjImpl();
    return closedSimpleMultipleKeyValuePairObj;
  }

  public ClosedOrderedMultipleKeyValuePairObj createClosedOrderedMultipleKeyValuePairObj()
  {
    ClosedOrderedMultipleKeyValuePairObjImpl closedOrderedMultipleKeyValuePairObj = new ClosedOrderedMultipleKeyValuePairObjImpl();
    return closedOrderedMultipleKeyValuePairObj;
  }

  public OrderedMultipleKeyValuePairObj createOrderedMultipleKeyValuePairObj()
  {
    OrderedMultipleKeyValuePairObjImpl orderedMultipleKeyValuePairObj = new OrderedMultipleKeyValuePairObjImpl();
    return orderedMultipleKeyValuePairObj;
  }

  public ObjectElements createObjectElements()
  {
    ObjectElementsImpl objectElements = new ObjectElementsImpl();
    return objectElements;
  }

  /**
   * Reached through ID 95. QuotedStringLiteral, created near the end at ID 152, is a separate
   * class, so a caller needing the quoted form must call that method instead.
   */
  public StringLiteral createStringLiteral()
  {
    StringLiteralImpl stringLiteral = new StringLiteralImpl();
    return stringLiteral;
  }

  public RealLiteral createRealLiteral()
  {
    RealLiteralImpl realLiteral = new RealLiteralImpl();
    return realLiteral;
  }

  public IntegerLiteral createIntegerLiteral()
  {
    IntegerLiteralImpl integerLiteral = new IntegerLiteralImpl();
    return integerLiteral;
  }

  public BooleanLiteral createBooleanLiteral()
  {
    BooleanLiteralImpl booleanLiteral = new BooleanLiteralImpl();
    return booleanLiteral;
  }

  public AnyDateLiteral createAnyDateLiteral()
  {
    AnyDateLiteralImpl anyDateLiteral = new AnyDateLiteralImpl();
    return anyDateLiteral;
  }

  public NullLiteral createNullLiteral()
  {
    NullLiteralImpl nullLiteral = new NullLiteralImpl();
    return nullLiteral;
  }

  /**
   * Reached through ID 101, the first of the specific expression classes. The annotation it
   * carries and the expression it wraps are set by the caller after creation.
   */
  public AnnotatedExpression createAnnotatedExpression()
  {
    AnnotatedExpressionImpl annotatedExpression = new AnnotatedExpressionImpl();
    return annotatedExpression;
  }

  public UpdateExpression createUpdateExpression()
  {
    UpdateExpressionImpl updateExpression = new UpdateExpressionImpl();
    return updateExpression;
  }

  public PatternMatchingExpression createPatternMatchingExpression()
  {
    PatternMatchingExpressionImpl patternMatchingExpression = new PatternMatchingExpressionImpl();
    return patternMatchingExpression;
  }

  public DefaultValueExpression createDefaultValueExpression()
  {
    DefaultValueExpressionImpl defaultValueExpression = new DefaultValueExpressionImpl();
    return defaultValueExpression;
  }

  public BinaryFunction createBinaryFunction()
  {
    BinaryFunctionImpl binaryFunction = new BinaryFunctionImpl();
    return binaryFunction;
  }

  public PropertyUpdateSelector createPropertyUpdateSelector()
  {
    PropertyUpdateSelectorImpl propertyUpdateSelector = new PropertyUpdateSelectorImpl();
    return propertyUpdateSelector;
  }

  public ArrayIndexSelector createArrayIndexSelector()
  {
    ArrayIndexSelectorImpl arrayIndexSelector = new ArrayIndexSelectorImpl();
    return arrayIndexSelector;
  }

  public NamedRegexPattern createNamedRegexPattern()
  {
    NamedRegexPatternImpl namedRegexPattern = new NamedRegexPatternImpl();
    return namedRegexPattern;
  }

  public NamedLiteralPattern createNamedLiteralPattern()
  {
    NamedLiteralPatternImpl namedLiteralPattern = new NamedLiteralPatternImpl();
    return namedLiteralPattern;
  }

  public NamedTypePattern createNamedTypePattern()
  {
    NamedTypePatternImpl namedTypePattern = new NamedTypePatternImpl();
    return namedTypePattern;
  }

  public NamedExpressionPattern createNamedExpressionPattern()
  {
    NamedExpressionPatternImpl namedExpressionPattern = new NamedExpressionPatternImpl();
    return namedExpressionPattern;
  }

  /**
   * Reached through ID 112, the first of the binary-operator classes. Each operator from Or to
   * Division has its own class and method, and none of them receives operands from the factory.
   */
  public Or createOr()
  {
    OrImpl or = new OrImpl();
    return or;
  }

  public And createAnd()
  {
    AndImpl and = new AndImpl();
    return and;
  }

  public Equal createEqual()
  {
    EqualImpl equal = new EqualImpl();
    return equal;
  }

  public NotEqual createNotEqual()
  {
    NotEqualImpl notEqual = new NotEqualImpl();
    return notEqual;
  }

  public Similar createSimilar()
  {
    SimilarImpl similar = new SimilarImpl();
    return similar;
  }

  public LessThan createLessThan()
  {
    LessThanImpl lessThan = new LessThanImpl();
    return lessThan;
  }

  public LessThanEqual createLessThanEqual()
  {
    LessThanEqualImpl lessThanEqual = new LessThanEqualImpl();
    return lessThanEqual;
  }

  public GreaterThan createGreaterThan()
  {
    GreaterThanImpl greaterThan = new GreaterThanImpl();
    return greaterThan;
  }

  public GreaterThanEqual createGreaterThanEqual()
  {
    GreaterThanEqualImpl greaterThanEqual = new GreaterThanEqualImpl();
    return greaterThanEqual;
  }

  /**
   * Reached through ID 121. The local variable name is legal because "is" is not a Java keyword;
   * only "if" below needs a different spelling.
   */
  public Is createIs()
  {
    IsImpl is = new IsImpl();
    return is;
  }

  public Plus createPlus()
  {
    PlusImpl plus = new PlusImpl();
    return plus;
  }

  public Minus createMinus()
  {
    MinusImpl minus = new MinusImpl();
    return minus;
  }

  public RightShift createRightShift()
  {
    RightShiftImpl rightShift = new RightShiftImpl();
    return rightShift;
  }

  public LeftShift createLeftShift()
  {
    LeftShiftImpl leftShift = new LeftShiftImpl();
    return leftShift;
  }

  public Multiply createMultiply()
  {
    MultiplyImpl multiply = new MultiplyImpl();
    return multiply;
  }

  public Division createDivision()
  {
    DivisionImpl division = new DivisionImpl();
    return division;
  }

  /**
   * Reached through ID 128. The "as" name is likewise legal in Java, so no renaming is needed
   * here.
   */
  public As createAs()
  {
    AsImpl as = new AsImpl();
    return as;
  }

  public UndefinedExpression createUndefinedExpression()
  {
    UndefinedExpressionImpl undefinedExpression = new UndefinedExpressionImpl();
    return undefinedExpression;
  }

  public UnaryMinus createUnaryMinus()
  {
    UnaryMinusImpl unaryMinus = new UnaryMinusImpl();
    return unaryMinus;
  }

  public Negated createNegated()
  {
    NegatedImpl negated = new NegatedImpl();
    return negated;
  }

  /**
   * Reached through ID 132. The local variable name "using" is not reserved in Java, so it
   * compiles as written.
   */
  public Using createUsing()
  {
    UsingImpl using = new UsingImpl();
    return using;
  }

  public If createIf()
  {
    // "if" is a reserved Java keyword and cannot be a variable name, so the local is named if_.
    // Reached through ID 133.
    IfImpl if_ = new IfImpl();
    return if_;
  }

  public Unless createUnless()
  {
    UnlessImpl unless = new UnlessImpl();
    return unless;
  }

  /**
   * Reached through ID 135. The contents of the block are not created here; the caller builds them
   * with the other methods and attaches them.
   */
  public DoBlock createDoBlock()
  {
    DoBlockImpl doBlock = new DoBlockImpl();
    return doBlock;
  }

  /**
   * Reached through ID 136, the first of the specific selector classes, which run through
   * SimpleSelector at 143.
   */
  public DescendantSelector createDescendantSelector()
  {
    DescendantSelectorImpl descendantSelector = new DescendantSelectorImpl();
    return descendantSelector;
  }

  public DotSelector createDotSelector()
  {
    DotSelectorImpl dotSelector = new DotSelectorImpl();
    return dotSelector;
  }

  public BracketSelector createBracketSelector()
  {
    BracketSelectorImpl bracketSelector = new BracketSelectorImpl();
    return bracketSelector;
  }

  public DynamicSelector createDynamicSelector()
  {
    DynamicSelectorImpl dynamicSelector = new DynamicSelectorImpl();
    return dynamicSelector;
  }

  public FilterSelector createFilterSelector()
  {
    FilterSelectorImpl filterSelector = new FilterSelectorImpl();
    return filterSelector;
  }

  public ValueSelector createValueSelector()
  {
    ValueSelectorImpl valueSelector = new ValueSelectorImpl();
    return valueSelector;
  }

  public EnclosedExpression createEnclosedExpression()
  {
    EnclosedExpressionImpl enclosedExpression = new EnclosedExpressionImpl();
    return enclosedExpression;
  }

  public SimpleSelector createSimpleSelector()
  {
    SimpleSelectorImpl simpleSelector = new SimpleSelectorImpl();
    return simpleSelector;
  }

  /**
   * Reached through ID 144, the first concrete pattern class after the general Pattern at 70.
   */
  public TypePattern createTypePattern()
  {
    TypePatternImpl typePattern = new TypePatternImpl();
    return typePattern;
  }

  public RegexPattern createRegexPattern()
  {
    RegexPatternImpl regexPattern = new RegexPatternImpl();
    return regexPattern;
  }

  public LiteralPattern createLiteralPattern()
  {
    LiteralPatternImpl literalPattern = new LiteralPatternImpl();
    return literalPattern;
  }

  public ArrayEmptyPattern createArrayEmptyPattern()
  {
    ArrayEmptyPatternImpl arrayEmptyPattern = new ArrayEmptyPatternImpl();
    return arrayEmptyPattern;
  }

  /**
   * Reached through ID 148. The empty-array form is a separate class built by
   * createArrayEmptyPattern at ID 147, so a caller chooses between the two by method, not by a
   * setting.
   */
  public ArrayDeconstructPattern createArrayDeconstructPattern()
  {
    ArrayDeconstructPatternImpl arrayDeconstructPattern = new ArrayDeconstructPatternImpl();
    return arrayDeconstructPattern;
  }

  public ObjectEmptyPattern createObjectEmptyPattern()
  {
    ObjectEmptyPatternImpl objectEmptyPattern = new ObjectEmptyPatternImpl();
    return objectEmptyPattern;
  }

  public ObjectDeconstructPattern createObjectDeconstructPattern()
  {
    ObjectDeconstructPatternImpl objectDeconstructPattern = new ObjectDeconstructPatternImpl();
    return objectDeconstructPattern;
  }

  /**
   * Reached through ID 151, the last of the pattern classes in the switch.
   */
  public DefaultPattern createDefaultPattern()
  {
    DefaultPatternImpl defaultPattern = new DefaultPatternImpl();
    return defaultPattern;
  }

  public QuotedStringLiteral createQuotedStringLiteral()
  {
    QuotedStringLiteralImpl quotedStringLiteral = new QuotedStringLiteralImpl();
    return quotedStringLiteral;
  }

  public AnyRegexLiteral createAnyRegexLiteral()
  {
    AnyRegexLiteralImpl anyRegexLiteral = new AnyRegexLiteralImpl();
    return anyRegexLiteral;
  }

  /**
   * Reached through ID 154. ArrayTail is a separate class from Array (79) and ArrayElements (155),
   * each with its own case in create.
   */
  public ArrayTail createArrayTail()
  {
    ArrayTailImpl arrayTail = new ArrayTailImpl();
    return arrayTail;
  }

  /**
   * Reached through ID 155, the highest ID in create. An EClass with any larger ID falls to the
   * IllegalArgumentException branch.
   */
  public ArrayElements createArrayElements()
  {
    ArrayElementsImpl arrayElements = new ArrayElementsImpl();
    return arrayElements;
  }

  /**
   * Typed accessor for the package this factory is bound to. It neither creates nor looks up the
   * package, but reads what EFactoryImpl holds.
   */
  public DFLPackage getDFLPackage()
  {
    // The cast succeeds only when the package held by EFactoryImpl is a DFLPackage. A null package
    // is returned as null, because casting null never throws.
    return (DFLPackage)getEPackage();
  }

  /**
   * Marked deprecated. It reads the static DFLPackage.eINSTANCE singleton instead of the package
   * bound to a particular factory instance, and can be called without any factory.
   */
  @Deprecated
  public static DFLPackage getPackage()
  {
    // Returns the interface's static constant directly, without going through getEPackage(), so
    // this result does not depend on any factory instance's state.
    return DFLPackage.eINSTANCE;
  }

} //DFLFactoryImpl
