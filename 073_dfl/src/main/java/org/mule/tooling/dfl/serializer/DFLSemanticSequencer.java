package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.Action;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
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
import org.mule.tooling.dfl.dFL.ArrayElements;
import org.mule.tooling.dfl.dFL.ArrayEmptyPattern;
import org.mule.tooling.dfl.dFL.ArrayIndexSelector;
import org.mule.tooling.dfl.dFL.ArrayTail;
import org.mule.tooling.dfl.dFL.ArrayType;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeType;
import org.mule.tooling.dfl.dFL.AttributeTypes;
import org.mule.tooling.dfl.dFL.Attributes;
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
import org.mule.tooling.dfl.dFL.DefaultPattern;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.DescendantSelector;
import org.mule.tooling.dfl.dFL.Division;
import org.mule.tooling.dfl.dFL.DoBlock;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DollarVariable;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Equal;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.FunctionType;
import org.mule.tooling.dfl.dFL.GreaterThan;
import org.mule.tooling.dfl.dFL.GreaterThanEqual;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dfl.dFL.ImportModuleOnly;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.KeyValuePairType;
import org.mule.tooling.dfl.dFL.KeywordSelector;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.LeftShift;
import org.mule.tooling.dfl.dFL.LessThan;
import org.mule.tooling.dfl.dFL.LessThanEqual;
import org.mule.tooling.dfl.dFL.LiteralPattern;
import org.mule.tooling.dfl.dFL.LiteralTypeExpression;
import org.mule.tooling.dfl.dFL.MetadataInjectionExpression;
import org.mule.tooling.dfl.dFL.Minus;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Multiply;
import org.mule.tooling.dfl.dFL.NamedExpressionPattern;
import org.mule.tooling.dfl.dFL.NamedLiteralPattern;
import org.mule.tooling.dfl.dFL.NamedRegexPattern;
import org.mule.tooling.dfl.dFL.NamedTypePattern;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.Negated;
import org.mule.tooling.dfl.dFL.NotEqual;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.ObjectDeconstructPattern;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectEmptyPattern;
import org.mule.tooling.dfl.dFL.ObjectSimpleType;
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.OrderedMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.OrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.PatternMatchingExpression;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.PropertyUpdateSelector;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.dFL.RegexPattern;
import org.mule.tooling.dfl.dFL.ReifiedIdentifier;
import org.mule.tooling.dfl.dFL.RightShift;
import org.mule.tooling.dfl.dFL.Schema;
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
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.ValueSelector;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.VersionDirective;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

/*
 * Routes each semantic object to the sequence method that serializes it, chosen by its
 * EClass classifier id and the parser rule or assigned action in the serialization context.
 */
@SuppressWarnings("all")
public class DFLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Injected by Guice. Every branch that tests the rule or the action reads this field, so an
	 * instance built without the injector fails in those cases. Cases with a single unconditional
	 * call never touch it.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	/**
	 * Serializes one semantic object. It first switches on the classifier id. Where a class can
	 * appear in several grammar positions, it then picks a method by the parser rule or assigned
	 * action in the context. Each match calls exactly one sequence method and returns. A class
	 * with no matching test breaks out of the switch to the error report.
	 */
	@Override
	public void sequence(ISerializationContext context, EObject semanticObject) {
		// The package is compared by identity with DFLPackage.eINSTANCE. An object whose EClass
		// belongs to any other EPackage instance fails that test and is reported as invalid, even
		// if its classes have the same names.
		EPackage epackage = semanticObject.eClass().getEPackage();
		// The rule and the assigned action are the two context keys checked after the classifier
		// id. Either may be null. A null never equals a grammar element returned by grammarAccess,
		// so such a context can only match tests on the other key, or the cases that make one
		// unconditional call.
		ParserRule rule = context.getParserRule();
		Action action = context.getAssignedAction();
		context.getEnabledBooleanParameters();
		// Classifier ids are indices within one EPackage only. An object from another package
		// could carry the same number as an unrelated DFL class, so anything outside DFLPackage
		// skips the switch and goes straight to the invalid-context report below.
		if (epackage == DFLPackage.eINSTANCE)
			switch (semanticObject.eClass().getClassifierID()) {
			// A class that appears in a single grammar position gets one unconditional call here.
			// It serializes the same way in every context, and grammarAccess is not consulted.
			case 0:
				sequence_Document(context, (Document) semanticObject);
				return;
			case 1:
				sequence_Body(context, (Body) semanticObject);
				return;
			case 2:
				sequence_Header(context, (Header) semanticObject);
				return;
			case 3:
				sequence_HeaderSeparator(context, (HeaderSeparator) semanticObject);
				return;
			case 5:
				sequence_AnnotatedDirective(context, (AnnotatedDirective) semanticObject);
				return;
			case 6:
				sequence_AnnotationDirective(context, (AnnotationDirective) semanticObject);
				return;
			case 7:
				sequence_AnnotationParameter(context, (AnnotationParameter) semanticObject);
				return;
			case 8:
				sequence_Annotation(context, (Annotation) semanticObject);
				return;
			case 10:
				sequence_ImportModuleOnly(context, (ImportModuleOnly) semanticObject);
				return;
			case 11:
				sequence_ImportWithSubElements(context, (ImportWithSubElements) semanticObject);
				return;
			case 13:
				sequence_VersionDirective(context, (VersionDirective) semanticObject);
				return;
			case 14:
				sequence_NamespaceDirective(context, (NamespaceDirective) semanticObject);
				return;
			case 15:
				sequence_VariableDirective(context, (VariableDirective) semanticObject);
				return;
			case 16:
				// A TypeExpression has three layouts, for BasicTypeExpression, for
				// EnclosedTypeExpression, and for TypeExpression or FunctionTypeParameter. The
				// composite method names list the rules each one covers. Any other rule breaks to
				// the error report.
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_BasicTypeExpression_EnclosedTypeExpression_TypeExpression(context, (TypeExpression) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getEnclosedTypeExpressionRule()) {
					sequence_EnclosedTypeExpression_TypeExpression(context, (TypeExpression) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getTypeExpressionRule()
						|| rule == grammarAccess.getFunctionTypeParameterRule()) {
					// FunctionTypeParameter shares the plain TypeExpression layout, so a type
					// written as a function parameter uses the same syntax as a standalone type
					// expression.
					sequence_TypeExpression(context, (TypeExpression) semanticObject);
					return;
				}
				else break;
			case 17:
				sequence_IntersectionTypeExpression(context, (IntersectionTypeExpression) semanticObject);
				return;
			case 22:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					// A FunctionType reached through BasicTypeExpression uses a combined method.
					// Only the FunctionType rule gets the plain one.
					sequence_BasicTypeExpression_FunctionType(context, (FunctionType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getFunctionTypeRule()) {
					sequence_FunctionType(context, (FunctionType) semanticObject);
					return;
				}
				else break;
			case 24:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					// Ids 24 and 87 to 89 all follow this two-way split between
					// BasicTypeExpression and ObjectSimpleType, with overloads chosen by the cast
					// type.
					sequence_BasicTypeExpression_ObjectSimpleType(context, (ObjectSimpleType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectSimpleTypeRule()) {
					sequence_ObjectSimpleType(context, (ObjectSimpleType) semanticObject);
					return;
				}
				else break;
			case 25:
				sequence_KeyValuePairType(context, (KeyValuePairType) semanticObject);
				return;
			case 26:
				sequence_AttributeTypes(context, (AttributeTypes) semanticObject);
				return;
			case 27:
				sequence_AttributeType(context, (AttributeType) semanticObject);
				return;
			case 28:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					// A TypeReference has three layouts. The one under KeyValuePairType is
					// separate from both the basic-type and the plain TypeReference forms.
					sequence_BasicTypeExpression_TypeReference(context, (TypeReference) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getKeyValuePairTypeRule()) {
					sequence_KeyValuePairType_TypeReference(context, (TypeReference) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getTypeReferenceRule()) {
					sequence_TypeReference(context, (TypeReference) semanticObject);
					return;
				}
				else break;
			case 29:
				if (rule == grammarAccess.getArrayTypeRule()) {
					// ArrayType is tested before BasicTypeExpression. The two rules are distinct,
					// so the order does not affect which method runs.
					sequence_ArrayType(context, (ArrayType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_ArrayType_BasicTypeExpression(context, (ArrayType) semanticObject);
					return;
				}
				else break;
			case 30:
				sequence_InputDirective(context, (InputDirective) semanticObject);
				return;
			case 31:
				sequence_OutputDirective(context, (OutputDirective) semanticObject);
				return;
			case 32:
				sequence_TypeDirective(context, (TypeDirective) semanticObject);
				return;
			case 33:
				sequence_FunctionDirective(context, (FunctionDirective) semanticObject);
				return;
			case 34:
				// FunctionLiteral is tested separately from LambdaLiteral and Atomic because the
				// two rules write the same LambdaLiteral class with different methods. The tests
				// name disjoint rules, so their order decides nothing. A context matching none of
				// the four tests breaks to the error report.
				if (rule == grammarAccess.getFunctionLiteralRule()) {
					sequence_FunctionLiteral(context, (LambdaLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLambdaLiteralRule()
						|| rule == grammarAccess.getAtomicRule()) {
					sequence_LambdaLiteral(context, (LambdaLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					// The context holds one of the seven ValueExpression selector data actions, so
					// the lambda sits in the position that action assigns. The long method name
					// lists those same seven actions. A new selector action has to be added to
					// this test in every case that repeats it, or objects in that position fall
					// through to the error report.
					sequence_LambdaLiteral_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (LambdaLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					// This one layout covers a lambda reached through the expression chain: the
					// rules from Expression down through the operator levels to ValueExpression
					// and ArrayElement, plus the left-operand actions of Or, And, the equality,
					// relational, additive, multiplication and As operators, and the element
					// actions of HighLevelExpression. The same list is repeated verbatim in every
					// case that can appear inside an expression, so a change to the chain must be
					// made in each copy.
					sequence_LambdaLiteral_ValueExpression(context, (LambdaLiteral) semanticObject);
					return;
				}
				else break;
			case 35:
				sequence_TypeParameterList(context, (TypeParameterList) semanticObject);
				return;
			case 36:
				sequence_TypeParameterType(context, (TypeParameterType) semanticObject);
				return;
			case 37:
				sequence_Schema(context, (Schema) semanticObject);
				return;
			case 39:
				sequence_SimpleSchemaElement(context, (SimpleSchemaElement) semanticObject);
				return;
			case 40:
				sequence_ConditionalSchemaElement(context, (ConditionalSchemaElement) semanticObject);
				return;
			case 41:
				sequence_Options(context, (Options) semanticObject);
				return;
			case 42:
				sequence_OptionElement(context, (OptionElement) semanticObject);
				return;
			case 43:
				sequence_Content(context, (Content) semanticObject);
				return;
			case 44:
				if (rule == grammarAccess.getSingleKeyValuePairObjRule()
						|| rule == grammarAccess.getAtomicRule()) {
					// SingleKeyValuePairObj follows the same three-way pattern as LambdaLiteral,
					// except that Atomic shares the plain layout here instead of a FunctionLiteral
					// split.
					sequence_SingleKeyValuePairObj(context, (SingleKeyValuePairObj) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_SingleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (SingleKeyValuePairObj) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_SingleKeyValuePairObj_ValueExpression(context, (SingleKeyValuePairObj) semanticObject);
					return;
				}
				else break;
			case 48:
				if (rule == grammarAccess.getKeyValuePairRule()) {
					// A KeyValuePair written as an object element uses a combined method that also
					// covers the ObjectElement rule. Only the KeyValuePair rule uses the plain
					// one.
					sequence_KeyValuePair(context, (KeyValuePair) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectElementRule()) {
					sequence_KeyValuePair_ObjectElement(context, (KeyValuePair) semanticObject);
					return;
				}
				else break;
			case 49:
				if (rule == grammarAccess.getObjectElementRule()
						|| rule == grammarAccess.getEnclosedObjectElementRule()
						|| rule == grammarAccess.getAtomicRule()) {
					// EnclosedObjectElement shares its plain layout across ObjectElement,
					// EnclosedObjectElement and Atomic. Selector-data and expression-chain
					// positions get their own methods.
					sequence_EnclosedObjectElement(context, (EnclosedObjectElement) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_EnclosedObjectElement_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (EnclosedObjectElement) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_EnclosedObjectElement_ValueExpression(context, (EnclosedObjectElement) semanticObject);
					return;
				}
				else break;
			case 50:
				sequence_Key(context, (Key) semanticObject);
				return;
			case 52:
				sequence_DeclaredNamespace(context, (DeclaredNamespace) semanticObject);
				return;
			case 53:
				sequence_Attributes(context, (Attributes) semanticObject);
				return;
			case 55:
				sequence_Attribute(context, (Attribute) semanticObject);
				return;
			case 56:
				sequence_ConditionalAttribute(context, (ConditionalAttribute) semanticObject);
				return;
			case 57:
				sequence_UpdateCase(context, (UpdateCase) semanticObject);
				return;
			case 59:
				sequence_ClojureOperatorOrOrExpression(context, (ClojureOperatorOrOrExpression) semanticObject);
				return;
			case 61:
				sequence_ReifiedIdentifier(context, (ReifiedIdentifier) semanticObject);
				return;
			case 62:
				sequence_ClojureOperator(context, (ClojureOperator) semanticObject);
				return;
			case 66:
				sequence_KeywordSelector(context, (KeywordSelector) semanticObject);
				return;
			case 67:
				sequence_StringSelector(context, (StringSelector) semanticObject);
				return;
			case 68:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getSelectorOrFunctionRule()
						|| rule == grammarAccess.getFunctionCallRule()) {
					// FunctionCall shares its plain layout across Atomic, SelectorOrFunction and
					// FunctionCall.
					sequence_FunctionCall(context, (FunctionCall) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_FunctionCall_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (FunctionCall) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_FunctionCall_ValueExpression(context, (FunctionCall) semanticObject);
					return;
				}
				else break;
			case 69:
				sequence_FunctionCallArgs(context, (FunctionCallArgs) semanticObject);
				return;
			case 74:
				// VariableReference tests the selector actions first and its own rules (Atomic,
				// Variable, VariableReference) last. The three tests name disjoint rules and
				// actions, so reordering them selects the same methods.
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_ValueExpression_VariableReference_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (VariableReference) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_ValueExpression_VariableReference(context, (VariableReference) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getVariableRule()
						|| rule == grammarAccess.getVariableReferenceRule()) {
					sequence_VariableReference(context, (VariableReference) semanticObject);
					return;
				}
				else break;
			case 75:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getVariableRule()
						|| rule == grammarAccess.getDollarVariableRule()) {
					// DollarVariable mirrors VariableReference, with DollarVariable in place of
					// the VariableReference rule and the plain test placed first.
					sequence_DollarVariable(context, (DollarVariable) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_DollarVariable_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (DollarVariable) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_DollarVariable_ValueExpression(context, (DollarVariable) semanticObject);
					return;
				}
				else break;
			case 76:
				sequence_FunctionParameter(context, (FunctionParameter) semanticObject);
				return;
			case 77:
				sequence_VariableDefinition(context, (VariableDefinition) semanticObject);
				return;
			case 79:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getArrayRule()) {
					// An Array written as an atom or under the Array rule uses the plain layout.
					// The expression-chain and selector-data positions come next, and their order
					// does not matter because the two tests do not overlap.
					sequence_Array(context, (Array) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_Array_ValueExpression(context, (Array) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_Array_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (Array) semanticObject);
					return;
				}
				else break;
			case 82:
				sequence_ConditionalArrayElement(context, (ConditionalArrayElement) semanticObject);
				return;
			case 83:
				// StarImportedElement and SingleImportedElement share the ImportedElement method
				// name. The cast type alone picks the overload.
				sequence_ImportedElement(context, (StarImportedElement) semanticObject);
				return;
			case 84:
				sequence_ImportedElement(context, (SingleImportedElement) semanticObject);
				return;
			case 85:
				// MetadataInjectionExpression is written through the MetadataInjection method in
				// every context.
				sequence_MetadataInjection(context, (MetadataInjectionExpression) semanticObject);
				return;
			case 86:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					// A LiteralTypeExpression uses a combined method under BasicTypeExpression and
					// the plain LiteralType method under LiteralType. No other context is
					// accepted.
					sequence_BasicTypeExpression_LiteralType(context, (LiteralTypeExpression) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLiteralTypeRule()) {
					sequence_LiteralType(context, (LiteralTypeExpression) semanticObject);
					return;
				}
				else break;
			case 87:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					// ClosedObjectSimpleType reuses the method names of case 24. Java picks the
					// overload from the cast type, so changing a cast here silently routes the
					// object to a different body.
					sequence_BasicTypeExpression_ObjectSimpleType(context, (ClosedObjectSimpleType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectSimpleTypeRule()) {
					sequence_ObjectSimpleType(context, (ClosedObjectSimpleType) semanticObject);
					return;
				}
				else break;
			case 88:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_BasicTypeExpression_ObjectSimpleType(context, (ClosedOrderedObjectSimpleType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectSimpleTypeRule()) {
					sequence_ObjectSimpleType(context, (ClosedOrderedObjectSimpleType) semanticObject);
					return;
				}
				else break;
			case 89:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_BasicTypeExpression_ObjectSimpleType(context, (OrderedObjectSimpleType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectSimpleTypeRule()) {
					sequence_ObjectSimpleType(context, (OrderedObjectSimpleType) semanticObject);
					return;
				}
				else break;
			case 90:
				if (rule == grammarAccess.getMultipleKeyValuePairObjRule()
						|| rule == grammarAccess.getAtomicRule()) {
					// Ids 90 to 93 are four MultipleKeyValuePairObj classes that share the same
					// three method names. Each case differs only in the cast, which selects the
					// overload.
					sequence_MultipleKeyValuePairObj(context, (MultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (MultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_MultipleKeyValuePairObj_ValueExpression(context, (MultipleKeyValuePairObj) semanticObject);
					return;
				}
				else break;
			case 91:
				if (rule == grammarAccess.getMultipleKeyValuePairObjRule()
						|| rule == grammarAccess.getAtomicRule()) {
					sequence_MultipleKeyValuePairObj(context, (ClosedSimpleMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (ClosedSimpleMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_MultipleKeyValuePairObj_ValueExpression(context, (ClosedSimpleMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else break;
			case 92:
				if (rule == grammarAccess.getMultipleKeyValuePairObjRule()
						|| rule == grammarAccess.getAtomicRule()) {
					sequence_MultipleKeyValuePairObj(context, (ClosedOrderedMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (ClosedOrderedMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_MultipleKeyValuePairObj_ValueExpression(context, (ClosedOrderedMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else break;
			case 93:
				if (rule == grammarAccess.getMultipleKeyValuePairObjRule()
						|| rule == grammarAccess.getAtomicRule()) {
					sequence_MultipleKeyValuePairObj(context, (OrderedMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (OrderedMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_MultipleKeyValuePairObj_ValueExpression(context, (OrderedMultipleKeyValuePairObj) semanticObject);
					return;
				}
				else break;
			case 94:
				sequence_ObjectElements(context, (ObjectElements) semanticObject);
				return;
			case 95:
				// A StringLiteral is always written through the KeyExpression layout, whatever
				// rule or action the context holds.
				sequence_KeyExpression(context, (StringLiteral) semanticObject);
				return;
			case 96:
				if (rule == grammarAccess.getKeyExpressionRule()) {
					// Numeric, boolean, date and null literals (ids 96 to 100) each have five
					// layouts: KeyExpression, LiteralValuePattern, Atomic or LiteralValue,
					// selector data, and the expression chain. The first three tests check
					// distinct rules, so a literal in a pattern never takes the value layout.
					sequence_KeyExpression(context, (RealLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLiteralValuePatternRule()) {
					sequence_LiteralValuePattern(context, (RealLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
					sequence_LiteralValue(context, (RealLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (RealLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_LiteralValue_ValueExpression(context, (RealLiteral) semanticObject);
					return;
				}
				else break;
			case 97:
				if (rule == grammarAccess.getKeyExpressionRule()) {
					// The IntegerLiteral branches are identical to the RealLiteral ones in case
					// 96. Only the cast differs, so changes to one literal type usually need the
					// same change in ids 96 to 100.
					sequence_KeyExpression(context, (IntegerLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLiteralValuePatternRule()) {
					sequence_LiteralValuePattern(context, (IntegerLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
					sequence_LiteralValue(context, (IntegerLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (IntegerLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_LiteralValue_ValueExpression(context, (IntegerLiteral) semanticObject);
					return;
				}
				else break;
			case 98:
				// Here the expression-chain test comes before the selector-action test, the
				// reverse of case 97. The two tests name different rules and actions, so either
				// order selects the same method for any context.
				if (rule == grammarAccess.getKeyExpressionRule()) {
					sequence_KeyExpression(context, (BooleanLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLiteralValuePatternRule()) {
					sequence_LiteralValuePattern(context, (BooleanLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
					sequence_LiteralValue(context, (BooleanLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_LiteralValue_ValueExpression(context, (BooleanLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (BooleanLiteral) semanticObject);
					return;
				}
				else break;
			case 99:
				if (rule == grammarAccess.getKeyExpressionRule()) {
					// AnyDateLiteral, like BooleanLiteral, tests the expression chain before the
					// selector actions. The result is the same as in the opposite order.
					sequence_KeyExpression(context, (AnyDateLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLiteralValuePatternRule()) {
					sequence_LiteralValuePattern(context, (AnyDateLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
					sequence_LiteralValue(context, (AnyDateLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_LiteralValue_ValueExpression(context, (AnyDateLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (AnyDateLiteral) semanticObject);
					return;
				}
				else break;
			case 100:
				if (rule == grammarAccess.getKeyExpressionRule()) {
					sequence_KeyExpression(context, (NullLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLiteralValuePatternRule()) {
					sequence_LiteralValuePattern(context, (NullLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
					sequence_LiteralValue(context, (NullLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (NullLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_LiteralValue_ValueExpression(context, (NullLiteral) semanticObject);
					return;
				}
				else break;
			case 101:
				// AnnotatedExpression is always written through the Expression method, whatever
				// the context.
				sequence_Expression(context, (AnnotatedExpression) semanticObject);
				return;
			case 102:
				// The four HighLevelExpression classes (ids 102 to 105) share one overloaded
				// method name, chosen by the cast type.
				sequence_HighLevelExpression(context, (UpdateExpression) semanticObject);
				return;
			case 103:
				sequence_HighLevelExpression(context, (PatternMatchingExpression) semanticObject);
				return;
			case 104:
				sequence_HighLevelExpression(context, (DefaultValueExpression) semanticObject);
				return;
			case 105:
				sequence_HighLevelExpression(context, (BinaryFunction) semanticObject);
				return;
			case 106:
				sequence_UpdateSelectorExpression(context, (PropertyUpdateSelector) semanticObject);
				return;
			case 107:
				sequence_UpdateSelectorExpression(context, (ArrayIndexSelector) semanticObject);
				return;
			case 108:
				sequence_NamedPattern(context, (NamedRegexPattern) semanticObject);
				return;
			case 109:
				sequence_NamedPattern(context, (NamedLiteralPattern) semanticObject);
				return;
			case 110:
				sequence_NamedPattern(context, (NamedTypePattern) semanticObject);
				return;
			case 111:
				sequence_NamedPattern(context, (NamedExpressionPattern) semanticObject);
				return;
			case 112:
				// From here to id 127, each binary-operator class is written by the method of its
				// precedence level, with one call per class. The ordering of operands is handled
				// inside those methods, not here.
				sequence_OrExpression(context, (Or) semanticObject);
				return;
			case 113:
				sequence_AndExpression(context, (And) semanticObject);
				return;
			case 114:
				sequence_EqualityExpression(context, (Equal) semanticObject);
				return;
			case 115:
				sequence_EqualityExpression(context, (NotEqual) semanticObject);
				return;
			case 116:
				sequence_EqualityExpression(context, (Similar) semanticObject);
				return;
			case 117:
				sequence_RelationalExpression(context, (LessThan) semanticObject);
				return;
			case 118:
				sequence_RelationalExpression(context, (LessThanEqual) semanticObject);
				return;
			case 119:
				sequence_RelationalExpression(context, (GreaterThan) semanticObject);
				return;
			case 120:
				sequence_RelationalExpression(context, (GreaterThanEqual) semanticObject);
				return;
			case 121:
				sequence_RelationalExpression(context, (Is) semanticObject);
				return;
			case 122:
				sequence_AdditiveExpression(context, (Plus) semanticObject);
				return;
			case 123:
				sequence_AdditiveExpression(context, (Minus) semanticObject);
				return;
			case 124:
				sequence_AdditiveExpression(context, (RightShift) semanticObject);
				return;
			case 125:
				sequence_AdditiveExpression(context, (LeftShift) semanticObject);
				return;
			case 126:
				sequence_MultiplicationDivisionExpression(context, (Multiply) semanticObject);
				return;
			case 127:
				sequence_MultiplicationDivisionExpression(context, (Division) semanticObject);
				return;
			case 128:
				// As has a single case even though CoerceExpression has two As element actions.
				// Both forms share this one method.
				sequence_CoerceExpression(context, (As) semanticObject);
				return;
			case 129:
				// The unary classes (ids 129 to 135) share the UnaryExpression method name, and
				// the cast picks each overload.
				sequence_UnaryExpression(context, (UndefinedExpression) semanticObject);
				return;
			case 130:
				sequence_UnaryExpression(context, (UnaryMinus) semanticObject);
				return;
			case 131:
				sequence_UnaryExpression(context, (Negated) semanticObject);
				return;
			case 132:
				sequence_UnaryExpression(context, (Using) semanticObject);
				return;
			case 133:
				sequence_UnaryExpression(context, (If) semanticObject);
				return;
			case 134:
				sequence_UnaryExpression(context, (Unless) semanticObject);
				return;
			case 135:
				sequence_UnaryExpression(context, (DoBlock) semanticObject);
				return;
			case 136:
				// A selector object may itself arrive under one of the seven selector data
				// actions. In that position it takes the long combined method. Under the
				// expression chain it takes the plain ValueExpression method.
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					// The descendant, dot, bracket, dynamic, filter and value selectors (ids 136
					// to 141) all share this overloaded name. The cast decides which body runs.
					sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (DescendantSelector) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_ValueExpression(context, (DescendantSelector) semanticObject);
					return;
				}
				else break;
			case 137:
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (DotSelector) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_ValueExpression(context, (DotSelector) semanticObject);
					return;
				}
				else break;
			case 138:
				// BracketSelector tests the expression chain first, unlike its neighbours. The
				// rule and action sets do not overlap, so the selected method is the same.
				if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_ValueExpression(context, (BracketSelector) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (BracketSelector) semanticObject);
					return;
				}
				else break;
			case 139:
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (DynamicSelector) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_ValueExpression(context, (DynamicSelector) semanticObject);
					return;
				}
				else break;
			case 140:
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (FilterSelector) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_ValueExpression(context, (FilterSelector) semanticObject);
					return;
				}
				else break;
			case 141:
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (ValueSelector) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_ValueExpression(context, (ValueSelector) semanticObject);
					return;
				}
				else break;
			case 142:
				// EnclosedExpression has one layout for all contexts.
				sequence_EnclosedExpression(context, (EnclosedExpression) semanticObject);
				return;
			case 143:
				// SimpleSelector is written through the Selector method in every context.
				sequence_Selector(context, (SimpleSelector) semanticObject);
				return;
			case 144:
				sequence_TypePattern(context, (TypePattern) semanticObject);
				return;
			case 145:
				sequence_RegexPattern(context, (RegexPattern) semanticObject);
				return;
			case 146:
				sequence_LiteralPattern(context, (LiteralPattern) semanticObject);
				return;
			case 147:
				// Both empty patterns and both deconstruct patterns (ids 147 to 150) share the
				// DeconstructPattern method name, chosen by the cast type.
				sequence_DeconstructPattern(context, (ArrayEmptyPattern) semanticObject);
				return;
			case 148:
				sequence_DeconstructPattern(context, (ArrayDeconstructPattern) semanticObject);
				return;
			case 149:
				sequence_DeconstructPattern(context, (ObjectEmptyPattern) semanticObject);
				return;
			case 150:
				sequence_DeconstructPattern(context, (ObjectDeconstructPattern) semanticObject);
				return;
			case 151:
				sequence_DefaultPattern(context, (DefaultPattern) semanticObject);
				return;
			case 152:
				// QuotedStringLiteral has no KeyExpression branch, unlike ids 96 to 100. Under
				// that rule it matches nothing and breaks out to the error report.
				if (rule == grammarAccess.getLiteralValuePatternRule()) {
					sequence_LiteralValuePattern(context, (QuotedStringLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
					sequence_LiteralValue(context, (QuotedStringLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (QuotedStringLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_LiteralValue_ValueExpression(context, (QuotedStringLiteral) semanticObject);
					return;
				}
				else break;
			case 153:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
					// AnyRegexLiteral has no KeyExpression or LiteralValuePattern branch. In those
					// contexts it breaks out to the error report.
					sequence_LiteralValue(context, (AnyRegexLiteral) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getExpressionRule()
						|| rule == grammarAccess.getHighLevelExpressionRule()
						|| action == grammarAccess.getHighLevelExpressionAccess().getUpdateExpressionElementAction_1_0_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getPatternMatchingExpressionElementAction_1_1_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0()
						|| action == grammarAccess.getHighLevelExpressionAccess().getBinaryFunctionElementAction_1_3_0()
						|| rule == grammarAccess.getOrExpressionRule()
						|| action == grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0()
						|| rule == grammarAccess.getAndExpressionRule()
						|| action == grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0()
						|| rule == grammarAccess.getEqualityExpressionRule()
						|| action == grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0()
						|| rule == grammarAccess.getRelationalExpressionRule()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0()
						|| action == grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0()
						|| rule == grammarAccess.getAdditiveExpressionRule()
						|| action == grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0()
						|| action == grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0()
						|| rule == grammarAccess.getMultiplicationDivisionExpressionRule()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0()
						|| action == grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0()
						|| rule == grammarAccess.getCoerceExpressionRule()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_0_0_0_0()
						|| action == grammarAccess.getCoerceExpressionAccess().getAsElementAction_1_1_0_0_0()
						|| rule == grammarAccess.getUnaryExpressionRule()
						|| rule == grammarAccess.getValueExpressionRule()
						|| rule == grammarAccess.getArrayElementRule()) {
					sequence_LiteralValue_ValueExpression(context, (AnyRegexLiteral) semanticObject);
					return;
				}
				else if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(context, (AnyRegexLiteral) semanticObject);
					return;
				}
				else break;
			case 154:
				// ArrayTail and ArrayElements each have a single layout, used for every context.
				sequence_ArrayTail(context, (ArrayTail) semanticObject);
				return;
			case 155:
				sequence_ArrayElements(context, (ArrayElements) semanticObject);
				return;
			// Ids with no case here, such as 4, 9, 12 or 18 to 21, come to this branch and are
			// reported as an invalid context, the same as an unmatched rule in a listed case.
			default:
				break;
			}
		// This is reached after any break in the switch, and for objects outside DFLPackage. When
		// no error acceptor is set, the object is skipped silently: nothing is written and nothing
		// is thrown. errorAcceptor and diagnosticProvider are fields of the base sequencer.
		if (errorAcceptor != null)
			errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
}
