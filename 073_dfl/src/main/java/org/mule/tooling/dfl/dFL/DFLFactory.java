/*
 * Declares the EMF factory for the DFL model, with one create method for each instantiable model
 * type. Each call returns a new, unattached object whose features start unset. The object belongs
 * to no parent until a setter or live list of another node stores it, for example Body.setContent
 * for a Content. Code that builds model trees by hand goes through eINSTANCE. getDFLPackage ties
 * the factory to the package metadata that describes the same types.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EFactory;
import org.mule.tooling.dfl.dFL.impl.DFLFactoryImpl;

public interface DFLFactory extends EFactory
{
  /**
   * This is the shared factory, created by DFLFactoryImpl.init when the interface is initialized;
   * as an interface field it is implicitly public static final and cannot be replaced.
   */
  DFLFactory eINSTANCE = DFLFactoryImpl.init();

  Document createDocument();

  Body createBody();

  Header createHeader();

  HeaderSeparator createHeaderSeparator();

  /**
   * A bare Directive can be created here, and AnnotatedDirective and AnnotationDirective, created
   * next, extend that type, so either can be passed to AnnotatedDirective.setDirective.
   */
  Directive createDirective();

  AnnotatedDirective createAnnotatedDirective();

  AnnotationDirective createAnnotationDirective();

  AnnotationParameter createAnnotationParameter();

  Annotation createAnnotation();

  ImportDirective createImportDirective();

  ImportModuleOnly createImportModuleOnly();

  ImportWithSubElements createImportWithSubElements();

  ImportedElement createImportedElement();

  VersionDirective createVersionDirective();

  NamespaceDirective createNamespaceDirective();

  VariableDirective createVariableDirective();

  TypeExpression createTypeExpression();

  IntersectionTypeExpression createIntersectionTypeExpression();

  /**
   * A BasicTypeExpression made here carries only metadata; ArrayType, created below, is one of its
   * subtypes and adds an element type and a schema.
   */
  BasicTypeExpression createBasicTypeExpression();

  MetadataInjection createMetadataInjection();

  LiteralType createLiteralType();

  EnclosedTypeExpression createEnclosedTypeExpression();

  FunctionType createFunctionType();

  FunctionTypeParameter createFunctionTypeParameter();

  ObjectSimpleType createObjectSimpleType();

  KeyValuePairType createKeyValuePairType();

  AttributeTypes createAttributeTypes();

  AttributeType createAttributeType();

  TypeReference createTypeReference();

  ArrayType createArrayType();

  InputDirective createInputDirective();

  OutputDirective createOutputDirective();

  TypeDirective createTypeDirective();

  FunctionDirective createFunctionDirective();

  LambdaLiteral createLambdaLiteral();

  TypeParameterList createTypeParameterList();

  TypeParameterType createTypeParameterType();

  Schema createSchema();

  SchemaElement createSchemaElement();

  SimpleSchemaElement createSimpleSchemaElement();

  ConditionalSchemaElement createConditionalSchemaElement();

  Options createOptions();

  OptionElement createOptionElement();

  Content createContent();

  SingleKeyValuePairObj createSingleKeyValuePairObj();

  /**
   * Supertypes such as Expression have their own create method next to their subtypes, so a plain
   * Expression node can exist; for example EnclosedExpression, created further down, extends
   * Expression and can wrap either kind.
   */
  Expression createExpression();

  ObjectPattern createObjectPattern();

  ObjectElement createObjectElement();

  KeyValuePair createKeyValuePair();

  EnclosedObjectElement createEnclosedObjectElement();

  Key createKey();

  KeyExpression createKeyExpression();

  DeclaredNamespace createDeclaredNamespace();

  Attributes createAttributes();

  AttributeElement createAttributeElement();

  Attribute createAttribute();

  ConditionalAttribute createConditionalAttribute();

  UpdateCase createUpdateCase();

  UpdateSelectorExpression createUpdateSelectorExpression();

  ClojureOperatorOrOrExpression createClojureOperatorOrOrExpression();

  NamedPattern createNamedPattern();

  ReifiedIdentifier createReifiedIdentifier();

  ClojureOperator createClojureOperator();

  SelectorOrFunction createSelectorOrFunction();

  Selector createSelector();

  SelectorWithNameSpace createSelectorWithNameSpace();

  KeywordSelector createKeywordSelector();

  StringSelector createStringSelector();

  FunctionCall createFunctionCall();

  FunctionCallArgs createFunctionCallArgs();

  Pattern createPattern();

  DeconstructPattern createDeconstructPattern();

  LiteralValuePattern createLiteralValuePattern();

  Variable createVariable();

  VariableReference createVariableReference();

  DollarVariable createDollarVariable();

  FunctionParameter createFunctionParameter();

  VariableDefinition createVariableDefinition();

  LiteralValue createLiteralValue();

  /**
   * An Array takes one head element and one ArrayPattern, which can be a bare ArrayPattern or the
   * ArrayElements or ArrayTail created at the end of this list.
   */
  Array createArray();

  ArrayPattern createArrayPattern();

  ArrayElement createArrayElement();

  ConditionalArrayElement createConditionalArrayElement();

  StarImportedElement createStarImportedElement();

  SingleImportedElement createSingleImportedElement();

  MetadataInjectionExpression createMetadataInjectionExpression();

  LiteralTypeExpression createLiteralTypeExpression();

  ClosedObjectSimpleType createClosedObjectSimpleType();

  ClosedOrderedObjectSimpleType createClosedOrderedObjectSimpleType();

  OrderedObjectSimpleType createOrderedObjectSimpleType();

  /**
   * The closed-simple and closed-ordered variants each hold one ObjectPattern and differ only by
   * type, so the chosen create method alone fixes which variant a node is.
   */
  MultipleKeyValuePairObj createMultipleKeyValuePairObj();

  ClosedSimpleMultipleKeyValuePairObj createClosedSimpleMultipleKeyValuePairObj();

  ClosedOrderedMultipleKeyValuePairObj createClosedOrderedMultipleKeyValuePairObj();

  OrderedMultipleKeyValuePairObj createOrderedMultipleKeyValuePairObj();

  ObjectElements createObjectElements();

  StringLiteral createStringLiteral();

  RealLiteral createRealLiteral();

  IntegerLiteral createIntegerLiteral();

  BooleanLiteral createBooleanLiteral();

  AnyDateLiteral createAnyDateLiteral();

  NullLiteral createNullLiteral();

  AnnotatedExpression createAnnotatedExpression();

  UpdateExpression createUpdateExpression();

  PatternMatchingExpression createPatternMatchingExpression();

  DefaultValueExpression createDefaultValueExpression();

  BinaryFunction createBinaryFunction();

  PropertyUpdateSelector createPropertyUpdateSelector();

  ArrayIndexSelector createArrayIndexSelector();

  NamedRegexPattern createNamedRegexPattern();

  NamedLiteralPattern createNamedLiteralPattern();

  NamedTypePattern createNamedTypePattern();

  NamedExpressionPattern createNamedExpressionPattern();

  /**
   * Each of these calls, from Or through Division, returns a fresh node with its operands unset,
   * so callers must fill them in through that type's setters.
   */
  Or createOr();

  And createAnd();

  Equal createEqual();

  NotEqual createNotEqual();

  Similar createSimilar();

  LessThan createLessThan();

  LessThanEqual createLessThanEqual();

  GreaterThan createGreaterThan();

  GreaterThanEqual createGreaterThanEqual();

  Is createIs();

  Plus createPlus();

  Minus createMinus();

  RightShift createRightShift();

  LeftShift createLeftShift();

  Multiply createMultiply();

  Division createDivision();

  As createAs();

  UndefinedExpression createUndefinedExpression();

  UnaryMinus createUnaryMinus();

  Negated createNegated();

  Using createUsing();

  If createIf();

  Unless createUnless();

  DoBlock createDoBlock();

  /**
   * Each selector call returns a new node, and no node is shared between calls.
   */
  DescendantSelector createDescendantSelector();

  DotSelector createDotSelector();

  BracketSelector createBracketSelector();

  DynamicSelector createDynamicSelector();

  FilterSelector createFilterSelector();

  ValueSelector createValueSelector();

  EnclosedExpression createEnclosedExpression();

  SimpleSelector createSimpleSelector();

  TypePattern createTypePattern();

  RegexPattern createRegexPattern();

  LiteralPattern createLiteralPattern();

  /**
   * ArrayEmptyPattern and ArrayDeconstructPattern both extend DeconstructPattern, so either one
   * can go where a DeconstructPattern is expected.
   */
  ArrayEmptyPattern createArrayEmptyPattern();

  ArrayDeconstructPattern createArrayDeconstructPattern();

  ObjectEmptyPattern createObjectEmptyPattern();

  ObjectDeconstructPattern createObjectDeconstructPattern();

  DefaultPattern createDefaultPattern();

  QuotedStringLiteral createQuotedStringLiteral();

  AnyRegexLiteral createAnyRegexLiteral();

  ArrayTail createArrayTail();

  ArrayElements createArrayElements();

  /**
   * Returns the package metadata for the same model types that this factory creates.
   */
  DFLPackage getDFLPackage();

} // DFLFactory
