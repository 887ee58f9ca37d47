package org.mule.tooling.dfl.dFL.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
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
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see org.mule.tooling.dfl.dFL.DFLPackage
 * @generated
 */
public class DFLAdapterFactory extends AdapterFactoryImpl
{
  /**
   * The cached model package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected static DFLPackage modelPackage;

  /**
   * Creates an instance of the adapter factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public DFLAdapterFactory()
  {
    if (modelPackage == null)
    {
      modelPackage = DFLPackage.eINSTANCE;
    }
  }

  /**
   * Returns whether this factory is applicable for the type of the object.
   * <!-- begin-user-doc -->
   * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
   * <!-- end-user-doc -->
   * @return whether this factory is applicable for the type of the object.
   * @generated
   */
  @Override
  public boolean isFactoryForType(Object object)
  {
    if (object == modelPackage)
    {
      return true;
    }
    if (object instanceof EObject)
    {
      return ((EObject)object).eClass().getEPackage() == modelPackage;
    }
    return false;
  }

  /**
   * The switch that delegates to the <code>createXXX</code> methods.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected DFLSwitch<Adapter> modelSwitch =
    new DFLSwitch<Adapter>()
    {
      @Override
      public Adapter caseDocument(Document object)
      {
        return createDocumentAdapter();
      }
      @Override
      public Adapter caseBody(Body object)
      {
        return createBodyAdapter();
      }
      @Override
      public Adapter caseHeader(Header object)
      {
        return createHeaderAdapter();
      }
      @Override
      public Adapter caseHeaderSeparator(HeaderSeparator object)
      {
        return createHeaderSeparatorAdapter();
      }
      @Override
      public Adapter caseDirective(Directive object)
      {
        return createDirectiveAdapter();
      }
      @Override
      public Adapter caseAnnotatedDirective(AnnotatedDirective object)
      {
        return createAnnotatedDirectiveAdapter();
      }
      @Override
      public Adapter caseAnnotationDirective(AnnotationDirective object)
      {
        return createAnnotationDirectiveAdapter();
      }
      @Override
      public Adapter caseAnnotationParameter(AnnotationParameter object)
      {
        return createAnnotationParameterAdapter();
      }
      @Override
      public Adapter caseAnnotation(Annotation object)
      {
        return createAnnotationAdapter();
      }
      @Override
      public Adapter caseImportDirective(ImportDirective object)
      {
        return createImportDirectiveAdapter();
      }
      @Override
      public Adapter caseImportModuleOnly(ImportModuleOnly object)
      {
        return createImportModuleOnlyAdapter();
      }
      @Override
      public Adapter caseImportWithSubElements(ImportWithSubElements object)
      {
        return createImportWithSubElementsAdapter();
      }
      @Override
      public Adapter caseImportedElement(ImportedElement object)
      {
        return createImportedElementAdapter();
      }
      @Override
      public Adapter caseVersionDirective(VersionDirective object)
      {
        return createVersionDirectiveAdapter();
      }
      @Override
      public Adapter caseNamespaceDirective(NamespaceDirective object)
      {
        return createNamespaceDirectiveAdapter();
      }
      @Override
      public Adapter caseVariableDirective(VariableDirective object)
      {
        return createVariableDirectiveAdapter();
      }
      @Override
      public Adapter caseTypeExpression(TypeExpression object)
      {
        return createTypeExpressionAdapter();
      }
      @Override
      public Adapter caseIntersectionTypeExpression(IntersectionTypeExpression object)
      {
        return createIntersectionTypeExpressionAdapter();
      }
      @Override
      public Adapter caseBasicTypeExpression(BasicTypeExpression object)
      {
        return createBasicTypeExpressionAdapter();
      }
      @Override
      public Adapter caseMetadataInjection(MetadataInjection object)
      {
        return createMetadataInjectionAdapter();
      }
      @Override
      public Adapter caseLiteralType(LiteralType object)
      {
        return createLiteralTypeAdapter();
      }
      @Override
      public Adapter caseEnclosedTypeExpression(EnclosedTypeExpression object)
      {
        return createEnclosedTypeExpressionAdapter();
      }
      @Override
      public Adapter caseFunctionType(FunctionType object)
      {
        return createFunctionTypeAdapter();
      }
      @Override
      public Adapter caseFunctionTypeParameter(FunctionTypeParameter object)
      {
        return createFunctionTypeParameterAdapter();
      }
      @Override
      public Adapter caseObjectSimpleType(ObjectSimpleType object)
      {
        return createObjectSimpleTypeAdapter();
      }
      @Override
      public Adapter caseKeyValuePairType(KeyValuePairType object)
      {
        return createKeyValuePairTypeAdapter();
      }
      @Override
      public Adapter caseAttributeTypes(AttributeTypes object)
      {
        return createAttributeTypesAdapter();
      }
      @Override
      public Adapter caseAttributeType(AttributeType object)
      {
        return createAttributeTypeAdapter();
      }
      @Override
      public Adapter caseTypeReference(TypeReference object)
      {
        return createTypeReferenceAdapter();
      }
      @Override
      public Adapter caseArrayType(ArrayType object)
      {
        return createArrayTypeAdapter();
      }
      @Override
      public Adapter caseInputDirective(InputDirective object)
      {
        return createInputDirectiveAdapter();
      }
      @Override
      public Adapter caseOutputDirective(OutputDirective object)
      {
        return createOutputDirectiveAdapter();
      }
      @Override
      public Adapter caseTypeDirective(TypeDirective object)
      {
        return createTypeDirectiveAdapter();
      }
      @Override
      public Adapter caseFunctionDirective(FunctionDirective object)
      {
        return createFunctionDirectiveAdapter();
      }
      @Override
      public Adapter caseLambdaLiteral(LambdaLiteral object)
      {
        return createLambdaLiteralAdapter();
      }
      @Override
      public Adapter caseTypeParameterList(TypeParameterList object)
      {
        return createTypeParameterListAdapter();
      }
      @Override
      public Adapter caseTypeParameterType(TypeParameterType object)
      {
        return createTypeParameterTypeAdapter();
      }
      @Override
      public Adapter caseSchema(Schema object)
      {
        return createSchemaAdapter();
      }
      @Override
      public Adapter caseSchemaElement(SchemaElement object)
      {
        return createSchemaElementAdapter();
      }
      @Override
      public Adapter caseSimpleSchemaElement(SimpleSchemaElement object)
      {
        return createSimpleSchemaElementAdapter();
      }
      @Override
      public Adapter caseConditionalSchemaElement(ConditionalSchemaElement object)
      {
        return createConditionalSchemaElementAdapter();
      }
      @Override
      public Adapter caseOptions(Options object)
      {
        return createOptionsAdapter();
      }
      @Override
      public Adapter caseOptionElement(OptionElement object)
      {
        return createOptionElementAdapter();
      }
      @Override
      public Adapter caseContent(Content object)
      {
        return createContentAdapter();
      }
      @Override
      public Adapter caseSingleKeyValuePairObj(SingleKeyValuePairObj object)
      {
        return createSingleKeyValuePairObjAdapter();
      }
      @Override
      public Adapter caseExpression(Expression object)
      {
        return createExpressionAdapter();
      }
      @Override
      public Adapter caseObjectPattern(ObjectPattern object)
      {
        return createObjectPatternAdapter();
      }
      @Override
      public Adapter caseObjectElement(ObjectElement object)
      {
        return createObjectElementAdapter();
      }
      @Override
      public Adapter caseKeyValuePair(KeyValuePair object)
      {
        return createKeyValuePairAdapter();
      }
      @Override
      public Adapter caseEnclosedObjectElement(EnclosedObjectElement object)
      {
        return createEnclosedObjectElementAdapter();
      }
      @Override
      public Adapter caseKey(Key object)
      {
        return createKeyAdapter();
      }
      @Override
      public Adapter caseKeyExpression(KeyExpression object)
      {
        return createKeyExpressionAdapter();
      }
      @Override
      public Adapter caseDeclaredNamespace(DeclaredNamespace object)
      {
        return createDeclaredNamespaceAdapter();
      }
      @Override
      public Adapter caseAttributes(Attributes object)
      {
        return createAttributesAdapter();
      }
      @Override
      public Adapter caseAttributeElement(AttributeElement object)
      {
        return createAttributeElementAdapter();
      }
      @Override
      public Adapter caseAttribute(Attribute object)
      {
        return createAttributeAdapter();
      }
      @Override
      public Adapter caseConditionalAttribute(ConditionalAttribute object)
      {
        return createConditionalAttributeAdapter();
      }
      @Override
      public Adapter caseUpdateCase(UpdateCase object)
      {
        return createUpdateCaseAdapter();
      }
      @Override
      public Adapter caseUpdateSelectorExpression(UpdateSelectorExpression object)
      {
        return createUpdateSelectorExpressionAdapter();
      }
      @Override
      public Adapter caseClojureOperatorOrOrExpression(ClojureOperatorOrOrExpression object)
      {
        return createClojureOperatorOrOrExpressionAdapter();
      }
      @Override
      public Adapter caseNamedPattern(NamedPattern object)
      {
        return createNamedPatternAdapter();
      }
      @Override
      public Adapter caseReifiedIdentifier(ReifiedIdentifier object)
      {
        return createReifiedIdentifierAdapter();
      }
      @Override
      public Adapter caseClojureOperator(ClojureOperator object)
      {
        return createClojureOperatorAdapter();
      }
      @Override
      public Adapter caseSelectorOrFunction(SelectorOrFunction object)
      {
        return createSelectorOrFunctionAdapter();
      }
      @Override
      public Adapter caseSelector(Selector object)
      {
        return createSelectorAdapter();
      }
      @Override
      public Adapter caseSelectorWithNameSpace(SelectorWithNameSpace object)
      {
        return createSelectorWithNameSpaceAdapter();
      }
      @Override
      public Adapter caseKeywordSelector(KeywordSelector object)
      {
        return createKeywordSelectorAdapter();
      }
      @Override
      public Adapter caseStringSelector(StringSelector object)
      {
        return createStringSelectorAdapter();
      }
      @Override
      public Adapter caseFunctionCall(FunctionCall object)
      {
        return createFunctionCallAdapter();
      }
      @Override
      public Adapter caseFunctionCallArgs(FunctionCallArgs object)
      {
        return createFunctionCallArgsAdapter();
      }
      @Override
      public Adapter casePattern(Pattern object)
      {
        return createPatternAdapter();
      }
      @Override
      public Adapter caseDeconstructPattern(DeconstructPattern object)
      {
        return createDeconstructPatternAdapter();
      }
      @Override
      public Adapter caseLiteralValuePattern(LiteralValuePattern object)
      {
        return createLiteralValuePatternAdapter();
      }
      @Override
      public Adapter caseVariable(Variable object)
      {
        return createVariableAdapter();
      }
      @Override
      public Adapter caseVariableReference(VariableReference object)
      {
        return createVariableReferenceAdapter();
      }
      @Override
      public Adapter caseDollarVariable(DollarVariable object)
      {
        return createDollarVariableAdapter();
      }
      @Override
      public Adapter caseFunctionParameter(FunctionParameter object)
      {
        return createFunctionParameterAdapter();
      }
      @Override
      public Adapter caseVariableDefinition(VariableDefinition object)
      {
        return createVariableDefinitionAdapter();
      }
      @Override
      public Adapter caseLiteralValue(LiteralValue object)
      {
        return createLiteralValueAdapter();
      }
      @Override
      public Adapter caseArray(Array object)
      {
        return createArrayAdapter();
      }
      @Override
      public Adapter caseArrayPattern(ArrayPattern object)
      {
        return createArrayPatternAdapter();
      }
      @Override
      public Adapter caseArrayElement(ArrayElement object)
      {
        return createArrayElementAdapter();
      }
      @Override
      public Adapter caseConditionalArrayElement(ConditionalArrayElement object)
      {
        return createConditionalArrayElementAdapter();
      }
      @Override
      public Adapter caseStarImportedElement(StarImportedElement object)
      {
        return createStarImportedElementAdapter();
      }
      @Override
      public Adapter caseSingleImportedElement(SingleImportedElement object)
      {
        return createSingleImportedElementAdapter();
      }
      @Override
      public Adapter caseMetadataInjectionExpression(MetadataInjectionExpression object)
      {
        return createMetadataInjectionExpressionAdapter();
      }
      @Override
      public Adapter caseLiteralTypeExpression(LiteralTypeExpression object)
      {
        return createLiteralTypeExpressionAdapter();
      }
      @Override
      public Adapter caseClosedObjectSimpleType(ClosedObjectSimpleType object)
      {
        return createClosedObjectSimpleTypeAdapter();
      }
      @Override
      public Adapter caseClosedOrderedObjectSimpleType(ClosedOrderedObjectSimpleType object)
      {
        return createClosedOrderedObjectSimpleTypeAdapter();
      }
      @Override
      public Adapter caseOrderedObjectSimpleType(OrderedObjectSimpleType object)
      {
        return createOrderedObjectSimpleTypeAdapter();
      }
      @Override
      public Adapter caseMultipleKeyValuePairObj(MultipleKeyValuePairObj object)
      {
        return createMultipleKeyValuePairObjAdapter();
      }
      @Override
      public Adapter caseClosedSimpleMultipleKeyValuePairObj(ClosedSimpleMultipleKeyValuePairObj object)
      {
        return createClosedSimpleMultipleKeyValuePairObjAdapter();
      }
      @Override
      public Adapter caseClosedOrderedMultipleKeyValuePairObj(ClosedOrderedMultipleKeyValuePairObj object)
      {
        return createClosedOrderedMultipleKeyValuePairObjAdapter();
      }
      @Override
      public Adapter caseOrderedMultipleKeyValuePairObj(OrderedMultipleKeyValuePairObj object)
      {
        return createOrderedMultipleKeyValuePairObjAdapter();
      }
      @Override
      public Adapter caseObjectElements(ObjectElements object)
      {
        return createObjectElementsAdapter();
      }
      @Override
      public Adapter caseStringLiteral(StringLiteral object)
      {
        return createStringLiteralAdapter();
      }
      @Override
      public Adapter caseRealLiteral(RealLiteral object)
      {
        return createRealLiteralAdapter();
      }
      @Override
      public Adapter caseIntegerLiteral(IntegerLiteral object)
      {
        return createIntegerLiteralAdapter();
      }
      @Override
      public Adapter caseBooleanLiteral(BooleanLiteral object)
      {
        return createBooleanLiteralAdapter();
      }
      @Override
      public Adapter caseAnyDateLiteral(AnyDateLiteral object)
      {
        return createAnyDateLiteralAdapter();
      }
      @Override
      public Adapter caseNullLiteral(NullLiteral object)
      {
        return createNullLiteralAdapter();
      }
      @Override
      public Adapter caseAnnotatedExpression(AnnotatedExpression object)
      {
        return createAnnotatedExpressionAdapter();
      }
      @Override
      public Adapter caseUpdateExpression(UpdateExpression object)
      {
        return createUpdateExpressionAdapter();
      }
      @Override
      public Adapter casePatternMatchingExpression(PatternMatchingExpression object)
      {
        return createPatternMatchingExpressionAdapter();
      }
      @Override
      public Adapter caseDefaultValueExpression(DefaultValueExpression object)
      {
        return createDefaultValueExpressionAdapter();
      }
      @Override
      public Adapter caseBinaryFunction(BinaryFunction object)
      {
        return createBinaryFunctionAdapter();
      }
      @Override
      public Adapter casePropertyUpdateSelector(PropertyUpdateSelector object)
      {
        return createPropertyUpdateSelectorAdapter();
      }
      @Override
      public Adapter caseArrayIndexSelector(ArrayIndexSelector object)
      {
        return createArrayIndexSelectorAdapter();
      }
      @Override
      public Adapter caseNamedRegexPattern(NamedRegexPattern object)
      {
        return createNamedRegexPatternAdapter();
      }
      @Override
      public Adapter caseNamedLiteralPattern(NamedLiteralPattern object)
      {
        return createNamedLiteralPatternAdapter();
      }
      @Override
      public Adapter caseNamedTypePattern(NamedTypePattern object)
      {
        return createNamedTypePatternAdapter();
      }
      @Override
      public Adapter caseNamedExpressionPattern(NamedExpressionPattern object)
      {
        return createNamedExpressionPatternAdapter();
      }
      @Override
      public Adapter caseOr(Or object)
      {
        return createOrAdapter();
      }
      @Override
      public Adapter caseAnd(And object)
      {
        return createAndAdapter();
      }
      @Override
      public Adapter caseEqual(Equal object)
      {
        return createEqualAdapter();
      }
      @Override
      public Adapter caseNotEqual(NotEqual object)
      {
        return createNotEqualAdapter();
      }
      @Override
      public Adapter caseSimilar(Similar object)
      {
        return createSimilarAdapter();
      }
      @Override
      public Adapter caseLessThan(LessThan object)
      {
        return createLessThanAdapter();
      }
      @Override
      public Adapter caseLessThanEqual(LessThanEqual object)
      {
        return createLessThanEqualAdapter();
      }
      @Override
      public Adapter caseGreaterThan(GreaterThan object)
      {
        return createGreaterThanAdapter();
      }
      @Override
      public Adapter caseGreaterThanEqual(GreaterThanEqual object)
      {
        return createGreaterThanEqualAdapter();
      }
      @Override
      public Adapter caseIs(Is object)
      {
        return createIsAdapter();
      }
      @Override
      public Adapter casePlus(Plus object)
      {
        return createPlusAdapter();
      }
      @Override
      public Adapter caseMinus(Minus object)
      {
        return createMinusAdapter();
      }
      @Override
      public Adapter caseRightShift(RightShift object)
      {
        return createRightShiftAdapter();
      }
      @Override
      public Adapter caseLeftShift(LeftShift object)
      {
        return createLeftShiftAdapter();
      }
      @Override
      public Adapter caseMultiply(Multiply object)
      {
        return createMultiplyAdapter();
      }
      @Override
      public Adapter caseDivision(Division object)
      {
        return createDivisionAdapter();
      }
      @Override
      public Adapter caseAs(As object)
      {
        return createAsAdapter();
      }
      @Override
      public Adapter caseUndefinedExpression(UndefinedExpression object)
      {
        return createUndefinedExpressionAdapter();
      }
      @Override
      public Adapter caseUnaryMinus(UnaryMinus object)
      {
        return createUnaryMinusAdapter();
      }
      @Override
      public Adapter caseNegated(Negated object)
      {
        return createNegatedAdapter();
      }
      @Override
      public Adapter caseUsing(Using object)
      {
        return createUsingAdapter();
      }
      @Override
      public Adapter caseIf(If object)
      {
        return createIfAdapter();
      }
      @Override
      public Adapter caseUnless(Unless object)
      {
        return createUnlessAdapter();
      }
      @Override
      public Adapter caseDoBlock(DoBlock object)
      {
        return createDoBlockAdapter();
      }
      @Override
      public Adapter caseDescendantSelector(DescendantSelector object)
      {
        return createDescendantSelectorAdapter();
      }
      @Override
      public Adapter caseDotSelector(DotSelector object)
      {
        return createDotSelectorAdapter();
      }
      @Override
      public Adapter caseBracketSelector(BracketSelector object)
      {
        return createBracketSelectorAdapter();
      }
      @Override
      public Adapter caseDynamicSelector(DynamicSelector object)
      {
        return createDynamicSelectorAdapter();
      }
      @Override
      public Adapter caseFilterSelector(FilterSelector object)
      {
        return createFilterSelectorAdapter();
      }
      @Override
      public Adapter caseValueSelector(ValueSelector object)
      {
        return createValueSelectorAdapter();
      }
      @Override
      public Adapter caseEnclosedExpression(EnclosedExpression object)
      {
        return createEnclosedExpressionAdapter();
      }
      @Override
      public Adapter caseSimpleSelector(SimpleSelector object)
      {
        return createSimpleSelectorAdapter();
      }
      @Override
      public Adapter caseTypePattern(TypePattern object)
      {
        return createTypePatternAdapter();
      }
      @Override
      public Adapter caseRegexPattern(RegexPattern object)
      {
        return createRegexPatternAdapter();
      }
      @Override
      public Adapter caseLiteralPattern(LiteralPattern object)
      {
        return createLiteralPatternAdapter();
      }
      @Override
      public Adapter caseArrayEmptyPattern(ArrayEmptyPattern object)
      {
        return createArrayEmptyPatternAdapter();
      }
      @Override
      public Adapter caseArrayDeconstructPattern(ArrayDeconstructPattern object)
      {
        return createArrayDeconstructPatternAdapter();
      }
      @Override
      public Adapter caseObjectEmptyPattern(ObjectEmptyPattern object)
      {
        return createObjectEmptyPatternAdapter();
      }
      @Override
      public Adapter caseObjectDeconstructPattern(ObjectDeconstructPattern object)
      {
        return createObjectDeconstructPatternAdapter();
      }
      @Override
      public Adapter caseDefaultPattern(DefaultPattern object)
      {
        return createDefaultPatternAdapter();
      }
      @Override
      public Adapter caseQuotedStringLiteral(QuotedStringLiteral object)
      {
        return createQuotedStringLiteralAdapter();
      }
      @Override
      public Adapter caseAnyRegexLiteral(AnyRegexLiteral object)
      {
        return createAnyRegexLiteralAdapter();
      }
      @Override
      public Adapter caseArrayTail(ArrayTail object)
      {
        return createArrayTailAdapter();
      }
      @Override
      public Adapter caseArrayElements(ArrayElements object)
      {
        return createArrayElementsAdapter();
      }
      @Override
      public Adapter defaultCase(EObject object)
      {
        return createEObjectAdapter();
      }
    };

  /**
   * Creates an adapter for the <code>target</code>.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param target the object to adapt.
   * @return the adapter for the <code>target</code>.
   * @generated
   */
  @Override
  public Adapter createAdapter(Notifier target)
  {
    return modelSwitch.doSwitch((EObject)target);
  }


  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Document <em>Document</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Document
   * @generated
   */
  public Adapter createDocumentAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Body <em>Body</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Body
   * @generated
   */
  public Adapter createBodyAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Header <em>Header</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Header
   * @generated
   */
  public Adapter createHeaderAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.HeaderSeparator <em>Header Separator</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.HeaderSeparator
   * @generated
   */
  public Adapter createHeaderSeparatorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Directive <em>Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Directive
   * @generated
   */
  public Adapter createDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AnnotatedDirective <em>Annotated Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AnnotatedDirective
   * @generated
   */
  public Adapter createAnnotatedDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AnnotationDirective <em>Annotation Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AnnotationDirective
   * @generated
   */
  public Adapter createAnnotationDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AnnotationParameter <em>Annotation Parameter</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AnnotationParameter
   * @generated
   */
  public Adapter createAnnotationParameterAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Annotation <em>Annotation</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Annotation
   * @generated
   */
  public Adapter createAnnotationAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ImportDirective <em>Import Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ImportDirective
   * @generated
   */
  public Adapter createImportDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ImportModuleOnly <em>Import Module Only</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ImportModuleOnly
   * @generated
   */
  public Adapter createImportModuleOnlyAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ImportWithSubElements <em>Import With Sub Elements</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ImportWithSubElements
   * @generated
   */
  public Adapter createImportWithSubElementsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ImportedElement <em>Imported Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ImportedElement
   * @generated
   */
  public Adapter createImportedElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.VersionDirective <em>Version Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.VersionDirective
   * @generated
   */
  public Adapter createVersionDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NamespaceDirective <em>Namespace Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NamespaceDirective
   * @generated
   */
  public Adapter createNamespaceDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.VariableDirective <em>Variable Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.VariableDirective
   * @generated
   */
  public Adapter createVariableDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.TypeExpression <em>Type Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.TypeExpression
   * @generated
   */
  public Adapter createTypeExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.IntersectionTypeExpression <em>Intersection Type Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.IntersectionTypeExpression
   * @generated
   */
  public Adapter createIntersectionTypeExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.BasicTypeExpression <em>Basic Type Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.BasicTypeExpression
   * @generated
   */
  public Adapter createBasicTypeExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.MetadataInjection <em>Metadata Injection</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.MetadataInjection
   * @generated
   */
  public Adapter createMetadataInjectionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LiteralType <em>Literal Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LiteralType
   * @generated
   */
  public Adapter createLiteralTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.EnclosedTypeExpression <em>Enclosed Type Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.EnclosedTypeExpression
   * @generated
   */
  public Adapter createEnclosedTypeExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.FunctionType <em>Function Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.FunctionType
   * @generated
   */
  public Adapter createFunctionTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.FunctionTypeParameter <em>Function Type Parameter</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.FunctionTypeParameter
   * @generated
   */
  public Adapter createFunctionTypeParameterAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ObjectSimpleType <em>Object Simple Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ObjectSimpleType
   * @generated
   */
  public Adapter createObjectSimpleTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.KeyValuePairType <em>Key Value Pair Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.KeyValuePairType
   * @generated
   */
  public Adapter createKeyValuePairTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AttributeTypes <em>Attribute Types</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AttributeTypes
   * @generated
   */
  public Adapter createAttributeTypesAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AttributeType <em>Attribute Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AttributeType
   * @generated
   */
  public Adapter createAttributeTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.TypeReference <em>Type Reference</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.TypeReference
   * @generated
   */
  public Adapter createTypeReferenceAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayType <em>Array Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayType
   * @generated
   */
  public Adapter createArrayTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.InputDirective <em>Input Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.InputDirective
   * @generated
   */
  public Adapter createInputDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.OutputDirective <em>Output Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.OutputDirective
   * @generated
   */
  public Adapter createOutputDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.TypeDirective <em>Type Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.TypeDirective
   * @generated
   */
  public Adapter createTypeDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.FunctionDirective <em>Function Directive</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.FunctionDirective
   * @generated
   */
  public Adapter createFunctionDirectiveAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LambdaLiteral <em>Lambda Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LambdaLiteral
   * @generated
   */
  public Adapter createLambdaLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.TypeParameterList <em>Type Parameter List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.TypeParameterList
   * @generated
   */
  public Adapter createTypeParameterListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.TypeParameterType <em>Type Parameter Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.TypeParameterType
   * @generated
   */
  public Adapter createTypeParameterTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Schema <em>Schema</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Schema
   * @generated
   */
  public Adapter createSchemaAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.SchemaElement <em>Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.SchemaElement
   * @generated
   */
  public Adapter createSchemaElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.SimpleSchemaElement <em>Simple Schema Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.SimpleSchemaElement
   * @generated
   */
  public Adapter createSimpleSchemaElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ConditionalSchemaElement <em>Conditional Schema Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ConditionalSchemaElement
   * @generated
   */
  public Adapter createConditionalSchemaElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Options <em>Options</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Options
   * @generated
   */
  public Adapter createOptionsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.OptionElement <em>Option Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.OptionElement
   * @generated
   */
  public Adapter createOptionElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Content <em>Content</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Content
   * @generated
   */
  public Adapter createContentAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.SingleKeyValuePairObj <em>Single Key Value Pair Obj</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.SingleKeyValuePairObj
   * @generated
   */
  public Adapter createSingleKeyValuePairObjAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Expression <em>Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Expression
   * @generated
   */
  public Adapter createExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ObjectPattern <em>Object Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ObjectPattern
   * @generated
   */
  public Adapter createObjectPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ObjectElement <em>Object Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ObjectElement
   * @generated
   */
  public Adapter createObjectElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.KeyValuePair <em>Key Value Pair</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.KeyValuePair
   * @generated
   */
  public Adapter createKeyValuePairAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.EnclosedObjectElement <em>Enclosed Object Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.EnclosedObjectElement
   * @generated
   */
  public Adapter createEnclosedObjectElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Key <em>Key</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Key
   * @generated
   */
  public Adapter createKeyAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.KeyExpression <em>Key Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.KeyExpression
   * @generated
   */
  public Adapter createKeyExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DeclaredNamespace <em>Declared Namespace</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DeclaredNamespace
   * @generated
   */
  public Adapter createDeclaredNamespaceAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Attributes <em>Attributes</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Attributes
   * @generated
   */
  public Adapter createAttributesAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AttributeElement <em>Attribute Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AttributeElement
   * @generated
   */
  public Adapter createAttributeElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Attribute <em>Attribute</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Attribute
   * @generated
   */
  public Adapter createAttributeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ConditionalAttribute <em>Conditional Attribute</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ConditionalAttribute
   * @generated
   */
  public Adapter createConditionalAttributeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.UpdateCase <em>Update Case</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.UpdateCase
   * @generated
   */
  public Adapter createUpdateCaseAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.UpdateSelectorExpression <em>Update Selector Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.UpdateSelectorExpression
   * @generated
   */
  public Adapter createUpdateSelectorExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression <em>Clojure Operator Or Or Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression
   * @generated
   */
  public Adapter createClojureOperatorOrOrExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NamedPattern <em>Named Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NamedPattern
   * @generated
   */
  public Adapter createNamedPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ReifiedIdentifier <em>Reified Identifier</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ReifiedIdentifier
   * @generated
   */
  public Adapter createReifiedIdentifierAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ClojureOperator <em>Clojure Operator</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ClojureOperator
   * @generated
   */
  public Adapter createClojureOperatorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.SelectorOrFunction <em>Selector Or Function</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.SelectorOrFunction
   * @generated
   */
  public Adapter createSelectorOrFunctionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Selector <em>Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Selector
   * @generated
   */
  public Adapter createSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.SelectorWithNameSpace <em>Selector With Name Space</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.SelectorWithNameSpace
   * @generated
   */
  public Adapter createSelectorWithNameSpaceAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.KeywordSelector <em>Keyword Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.KeywordSelector
   * @generated
   */
  public Adapter createKeywordSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.StringSelector <em>String Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.StringSelector
   * @generated
   */
  public Adapter createStringSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.FunctionCall <em>Function Call</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.FunctionCall
   * @generated
   */
  public Adapter createFunctionCallAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.FunctionCallArgs <em>Function Call Args</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.FunctionCallArgs
   * @generated
   */
  public Adapter createFunctionCallArgsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Pattern <em>Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Pattern
   * @generated
   */
  public Adapter createPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DeconstructPattern <em>Deconstruct Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DeconstructPattern
   * @generated
   */
  public Adapter createDeconstructPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LiteralValuePattern <em>Literal Value Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LiteralValuePattern
   * @generated
   */
  public Adapter createLiteralValuePatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Variable <em>Variable</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Variable
   * @generated
   */
  public Adapter createVariableAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.VariableReference <em>Variable Reference</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.VariableReference
   * @generated
   */
  public Adapter createVariableReferenceAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DollarVariable <em>Dollar Variable</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DollarVariable
   * @generated
   */
  public Adapter createDollarVariableAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.FunctionParameter <em>Function Parameter</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.FunctionParameter
   * @generated
   */
  public Adapter createFunctionParameterAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.VariableDefinition <em>Variable Definition</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.VariableDefinition
   * @generated
   */
  public Adapter createVariableDefinitionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LiteralValue <em>Literal Value</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LiteralValue
   * @generated
   */
  public Adapter createLiteralValueAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Array <em>Array</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Array
   * @generated
   */
  public Adapter createArrayAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayPattern <em>Array Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayPattern
   * @generated
   */
  public Adapter createArrayPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayElement <em>Array Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayElement
   * @generated
   */
  public Adapter createArrayElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ConditionalArrayElement <em>Conditional Array Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ConditionalArrayElement
   * @generated
   */
  public Adapter createConditionalArrayElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.StarImportedElement <em>Star Imported Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.StarImportedElement
   * @generated
   */
  public Adapter createStarImportedElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.SingleImportedElement <em>Single Imported Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.SingleImportedElement
   * @generated
   */
  public Adapter createSingleImportedElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.MetadataInjectionExpression <em>Metadata Injection Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.MetadataInjectionExpression
   * @generated
   */
  public Adapter createMetadataInjectionExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LiteralTypeExpression <em>Literal Type Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LiteralTypeExpression
   * @generated
   */
  public Adapter createLiteralTypeExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ClosedObjectSimpleType <em>Closed Object Simple Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ClosedObjectSimpleType
   * @generated
   */
  public Adapter createClosedObjectSimpleTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ClosedOrderedObjectSimpleType <em>Closed Ordered Object Simple Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ClosedOrderedObjectSimpleType
   * @generated
   */
  public Adapter createClosedOrderedObjectSimpleTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.OrderedObjectSimpleType <em>Ordered Object Simple Type</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.OrderedObjectSimpleType
   * @generated
   */
  public Adapter createOrderedObjectSimpleTypeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj <em>Multiple Key Value Pair Obj</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj
   * @generated
   */
  public Adapter createMultipleKeyValuePairObjAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ClosedSimpleMultipleKeyValuePairObj <em>Closed Simple Multiple Key Value Pair Obj</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ClosedSimpleMultipleKeyValuePairObj
   * @generated
   */
  public Adapter createClosedSimpleMultipleKeyValuePairObjAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ClosedOrderedMultipleKeyValuePairObj <em>Closed Ordered Multiple Key Value Pair Obj</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ClosedOrderedMultipleKeyValuePairObj
   * @generated
   */
  public Adapter createClosedOrderedMultipleKeyValuePairObjAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.OrderedMultipleKeyValuePairObj <em>Ordered Multiple Key Value Pair Obj</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.OrderedMultipleKeyValuePairObj
   * @generated
   */
  public Adapter createOrderedMultipleKeyValuePairObjAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ObjectElements <em>Object Elements</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ObjectElements
   * @generated
   */
  public Adapter createObjectElementsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.StringLiteral <em>String Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.StringLiteral
   * @generated
   */
  public Adapter createStringLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.RealLiteral <em>Real Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.RealLiteral
   * @generated
   */
  public Adapter createRealLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.IntegerLiteral <em>Integer Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.IntegerLiteral
   * @generated
   */
  public Adapter createIntegerLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.BooleanLiteral <em>Boolean Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.BooleanLiteral
   * @generated
   */
  public Adapter createBooleanLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AnyDateLiteral <em>Any Date Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AnyDateLiteral
   * @generated
   */
  public Adapter createAnyDateLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NullLiteral <em>Null Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NullLiteral
   * @generated
   */
  public Adapter createNullLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AnnotatedExpression <em>Annotated Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AnnotatedExpression
   * @generated
   */
  public Adapter createAnnotatedExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.UpdateExpression <em>Update Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.UpdateExpression
   * @generated
   */
  public Adapter createUpdateExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.PatternMatchingExpression <em>Pattern Matching Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.PatternMatchingExpression
   * @generated
   */
  public Adapter createPatternMatchingExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DefaultValueExpression <em>Default Value Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DefaultValueExpression
   * @generated
   */
  public Adapter createDefaultValueExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.BinaryFunction <em>Binary Function</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.BinaryFunction
   * @generated
   */
  public Adapter createBinaryFunctionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.PropertyUpdateSelector <em>Property Update Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.PropertyUpdateSelector
   * @generated
   */
  public Adapter createPropertyUpdateSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayIndexSelector <em>Array Index Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayIndexSelector
   * @generated
   */
  public Adapter createArrayIndexSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NamedRegexPattern <em>Named Regex Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NamedRegexPattern
   * @generated
   */
  public Adapter createNamedRegexPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NamedLiteralPattern <em>Named Literal Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NamedLiteralPattern
   * @generated
   */
  public Adapter createNamedLiteralPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NamedTypePattern <em>Named Type Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NamedTypePattern
   * @generated
   */
  public Adapter createNamedTypePatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NamedExpressionPattern <em>Named Expression Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NamedExpressionPattern
   * @generated
   */
  public Adapter createNamedExpressionPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Or <em>Or</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Or
   * @generated
   */
  public Adapter createOrAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.And <em>And</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.And
   * @generated
   */
  public Adapter createAndAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Equal <em>Equal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Equal
   * @generated
   */
  public Adapter createEqualAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.NotEqual <em>Not Equal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.NotEqual
   * @generated
   */
  public Adapter createNotEqualAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Similar <em>Similar</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Similar
   * @generated
   */
  public Adapter createSimilarAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LessThan <em>Less Than</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LessThan
   * @generated
   */
  public Adapter createLessThanAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LessThanEqual <em>Less Than Equal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LessThanEqual
   * @generated
   */
  public Adapter createLessThanEqualAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.GreaterThan <em>Greater Than</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.GreaterThan
   * @generated
   */
  public Adapter createGreaterThanAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.GreaterThanEqual <em>Greater Than Equal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.GreaterThanEqual
   * @generated
   */
  public Adapter createGreaterThanEqualAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Is <em>Is</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Is
   * @generated
   */
  public Adapter createIsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Plus <em>Plus</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Plus
   * @generated
   */
  public Adapter createPlusAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Minus <em>Minus</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Minus
   * @generated
   */
  public Adapter createMinusAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.RightShift <em>Right Shift</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.RightShift
   * @generated
   */
  public Adapter createRightShiftAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LeftShift <em>Left Shift</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LeftShift
   * @generated
   */
  public Adapter createLeftShiftAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Multiply <em>Multiply</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Multiply
   * @generated
   */
  public Adapter createMultiplyAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Division <em>Division</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Division
   * @generated
   */
  public Adapter createDivisionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.As <em>As</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.As
   * @generated
   */
  public Adapter createAsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.UndefinedExpression <em>Undefined Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.UndefinedExpression
   * @generated
   */
  public Adapter createUndefinedExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.UnaryMinus <em>Unary Minus</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.UnaryMinus
   * @generated
   */
  public Adapter createUnaryMinusAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Negated <em>Negated</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Negated
   * @generated
   */
  public Adapter createNegatedAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Using <em>Using</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Using
   * @generated
   */
  public Adapter createUsingAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.If <em>If</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.If
   * @generated
   */
  public Adapter createIfAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.Unless <em>Unless</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.Unless
   * @generated
   */
  public Adapter createUnlessAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DoBlock <em>Do Block</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DoBlock
   * @generated
   */
  public Adapter createDoBlockAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DescendantSelector <em>Descendant Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DescendantSelector
   * @generated
   */
  public Adapter createDescendantSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DotSelector <em>Dot Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DotSelector
   * @generated
   */
  public Adapter createDotSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.BracketSelector <em>Bracket Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.BracketSelector
   * @generated
   */
  public Adapter createBracketSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DynamicSelector <em>Dynamic Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DynamicSelector
   * @generated
   */
  public Adapter createDynamicSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.FilterSelector <em>Filter Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.FilterSelector
   * @generated
   */
  public Adapter createFilterSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ValueSelector <em>Value Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ValueSelector
   * @generated
   */
  public Adapter createValueSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.EnclosedExpression <em>Enclosed Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.EnclosedExpression
   * @generated
   */
  public Adapter createEnclosedExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.SimpleSelector <em>Simple Selector</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.SimpleSelector
   * @generated
   */
  public Adapter createSimpleSelectorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.TypePattern <em>Type Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.TypePattern
   * @generated
   */
  public Adapter createTypePatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.RegexPattern <em>Regex Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.RegexPattern
   * @generated
   */
  public Adapter createRegexPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.LiteralPattern <em>Literal Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.LiteralPattern
   * @generated
   */
  public Adapter createLiteralPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayEmptyPattern <em>Array Empty Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayEmptyPattern
   * @generated
   */
  public Adapter createArrayEmptyPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayDeconstructPattern <em>Array Deconstruct Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayDeconstructPattern
   * @generated
   */
  public Adapter createArrayDeconstructPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ObjectEmptyPattern <em>Object Empty Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ObjectEmptyPattern
   * @generated
   */
  public Adapter createObjectEmptyPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ObjectDeconstructPattern <em>Object Deconstruct Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ObjectDeconstructPattern
   * @generated
   */
  public Adapter createObjectDeconstructPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.DefaultPattern <em>Default Pattern</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.DefaultPattern
   * @generated
   */
  public Adapter createDefaultPatternAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.QuotedStringLiteral <em>Quoted String Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.QuotedStringLiteral
   * @generated
   */
  public Adapter createQuotedStringLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.AnyRegexLiteral <em>Any Regex Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.AnyRegexLiteral
   * @generated
   */
  public Adapter createAnyRegexLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayTail <em>Array Tail</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayTail
   * @generated
   */
  public Adapter createArrayTailAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link org.mule.tooling.dfl.dFL.ArrayElements <em>Array Elements</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see org.mule.tooling.dfl.dFL.ArrayElements
   * @generated
   */
  public Adapter createArrayElementsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for the default case.
   * <!-- begin-user-doc -->
   * This default implementation returns null.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @generated
   */
  public Adapter createEObjectAdapter()
  {
    return null;
  }

} //DFLAdapterFactory
