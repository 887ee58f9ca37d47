/*
 * Serializes DFL semantic objects by turning each one into an ordered stream of grammar elements
 * and values for the Xtext serializer. sequence first confirms that the object belongs to
 * DFLPackage and switches on its classifier id. Where one class can stand in several places of the
 * grammar, it also compares the context's parser rule or assigned action with singletons obtained
 * from the injected grammarAccess. The chosen overload either hands the object to the inherited
 * genericSequencer, or checks required features through transientValues and then binds each value
 * to a fixed grammar element with a SequenceFeeder, ending with finish. Objects or contexts that
 * nothing matches end in an invalid-context diagnostic when an errorAcceptor is present.
 */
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
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService.ValueTransient;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;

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
	 *
	 * Filled by Guice injection; an instance built without the injector leaves this null, and
	 * every feeder.accept call below would then throw a NullPointerException.
	 *
	 * Guice fills this field on injection, so an instance built with plain new has a null
	 * grammarAccess and fails on the first fed element.
	 *
	 * Filled by Guice field injection. Instances must come from the injector, or every grammar
	 * accessor call below fails on a null field.
	 *
	 * Every grammar element handed to a feeder comes from this accessor. The getter names encode
	 * element positions in the grammar, so reshaping a rule renames them and every call below must
	 * follow.
	 *
	 * Supplies the grammar elements that each feeder call binds a value to. Calls made before
	 * injection would fail on a null reference.
	 *
	 * Filled by Guice field injection, so it stays null on an instance created with new; every
	 * feeder call below reads it, so instances must come from the injector.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	/**
	 * Called once per semantic object together with the context the object must fill. It returns
	 * nothing and produces output only through the overload it calls. Every matched branch returns
	 * straight after its call. The trailing diagnostic is therefore reached only in three cases:
	 * the package differs, the classifier id has no case, or a case with rule or action tests
	 * breaks because nothing matched. The context is forwarded unchanged, so each overload
	 * receives the same rule and action that selected it.
	 */
	@Override
	public void sequence(ISerializationContext context, EObject semanticObject) {
		// EMF numbers classifier ids within a package, so an object from another EPackage could
		// share an id with a DFL class. Comparing against DFLPackage.eINSTANCE before the switch
		// keeps such objects out of it; they fall straight through to the diagnostic at the end.
		EPackage epackage = semanticObject.eClass().getEPackage();
		// The rule and the action are read once here and reused by every branch. Each test
		// compares them by reference with an element from grammarAccess, so only that exact rule
		// instance matches. A context whose rule merely calls a listed rule does not count.
		ParserRule rule = context.getParserRule();
		// A context that carries no assigned action yields null here. A null action fails every
		// action test against the accessor's elements, so the rule tests decide the branch on
		// their own; in the same way a null rule leaves the choice to the action tests.
		Action action = context.getAssignedAction();
		context.getEnabledBooleanParameters();
		// This if has no braces and guards only the switch. The diagnostic after it runs for any
		// object that did not return from a case, including every object outside DFLPackage.
		if (epackage == DFLPackage.eINSTANCE)
			switch (semanticObject.eClass().getClassifierID()) {
			// Document goes to sequence_Document in every context. The switch adds rule or action
			// tests only for classes that more than one grammar position can produce, and Document
			// is not one of them.
			case 0:
				sequence_Document(context, (Document) semanticObject);
				return;
			// Body is routed by class alone. The same sequence_Body serves the body that
			// sequence_Document feeds through its Body rule call and the body that a DoBlock feeds
			// through its own Body rule call.
			case 1:
				sequence_Body(context, (Body) semanticObject);
				return;
			// Header and HeaderSeparator have separate ids and separate cases. Header goes to the
			// generic sequencer, while the separator has a one-value shape that its overload feeds
			// directly.
			case 2:
				sequence_Header(context, (Header) semanticObject);
				return;
			// HeaderSeparator is routed without looking at the context, and its overload binds the
			// separator string to a keyword element rather than to a rule call.
			case 3:
				sequence_HeaderSeparator(context, (HeaderSeparator) semanticObject);
				return;
			// There is no case for classifier id 4, nor for 9, 12, 18 to 21, 23 and several later
			// ids. An object reporting any of those ids reaches default and then the diagnostic,
			// even though its package matched.
			case 5:
				sequence_AnnotatedDirective(context, (AnnotatedDirective) semanticObject);
				return;
			// AnnotationDirective, AnnotationParameter and Annotation each have one unconditional
			// case, and all three overloads delegate to the generic sequencer.
			case 6:
				sequence_AnnotationDirective(context, (AnnotationDirective) semanticObject);
				return;
			case 7:
				sequence_AnnotationParameter(context, (AnnotationParameter) semanticObject);
				return;
			case 8:
				sequence_Annotation(context, (Annotation) semanticObject);
				return;
			// ImportModuleOnly and ImportWithSubElements are distinct classes with their own
			// generic overloads. The imported elements themselves, ids 83 and 84, are routed
			// further down.
			case 10:
				sequence_ImportModuleOnly(context, (ImportModuleOnly) semanticObject);
				return;
			case 11:
				sequence_ImportWithSubElements(context, (ImportWithSubElements) semanticObject);
				return;
			// VersionDirective and NamespaceDirective belong to the directives with a fixed feeder
			// sequence: a single version value, or a name followed by a value.
			case 13:
				sequence_VersionDirective(context, (VersionDirective) semanticObject);
				return;
			case 14:
				sequence_NamespaceDirective(context, (NamespaceDirective) semanticObject);
				return;
			// VariableDirective is sequenced generically. The VariableDefinition it may hold, id
			// 77, has its own direct feeder method.
			case 15:
				sequence_VariableDirective(context, (VariableDirective) semanticObject);
				return;
			// TypeExpression is the first class whose route depends on the rule. With the
			// BasicTypeExpression rule the three-part overload runs, and with
			// EnclosedTypeExpression the two-part one. With TypeExpression or
			// FunctionTypeParameter the plain overload runs. The three overloads have identical
			// bodies, so the test only decides whether the object is sequenced or reported. A
			// context carrying only an action matches none of the tests and breaks to the
			// diagnostic.
			case 16:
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
					sequence_TypeExpression(context, (TypeExpression) semanticObject);
					return;
				}
				else break;
			// IntersectionTypeExpression is accepted in any context, unlike TypeExpression above,
			// and goes straight to the generic sequencer.
			case 17:
				sequence_IntersectionTypeExpression(context, (IntersectionTypeExpression) semanticObject);
				return;
			// FunctionType accepts two rules, and both overloads delegate identically. A
			// FunctionType reached under any other rule, for example TypeExpression, breaks out
			// and is reported instead of sequenced.
			case 22:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_BasicTypeExpression_FunctionType(context, (FunctionType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getFunctionTypeRule()) {
					sequence_FunctionType(context, (FunctionType) semanticObject);
					return;
				}
				else break;
			// ObjectSimpleType follows the same two-rule pattern as FunctionType. Its three
			// subclasses, ids 87 to 89, repeat the pattern with their own overloads of the same
			// two method names.
			case 24:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_BasicTypeExpression_ObjectSimpleType(context, (ObjectSimpleType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectSimpleTypeRule()) {
					sequence_ObjectSimpleType(context, (ObjectSimpleType) semanticObject);
					return;
				}
				else break;
			// KeyValuePairType, AttributeTypes and AttributeType take no context test. Of the
			// three, only AttributeType is fed directly, as a name followed by a type.
			case 25:
				sequence_KeyValuePairType(context, (KeyValuePairType) semanticObject);
				return;
			case 26:
				sequence_AttributeTypes(context, (AttributeTypes) semanticObject);
				return;
			case 27:
				sequence_AttributeType(context, (AttributeType) semanticObject);
				return;
			// TypeReference accepts three rules. An object of this class reached through the
			// KeyValuePairType rule is handled here by its class, not by case 25, which serves
			// only KeyValuePairType objects. All three overloads delegate to the generic
			// sequencer.
			case 28:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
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
			// ArrayType tests its own rule before BasicTypeExpression, the reverse of the other
			// type cases. The two tests name different rules, so for any one context the order
			// cannot change the outcome.
			case 29:
				if (rule == grammarAccess.getArrayTypeRule()) {
					sequence_ArrayType(context, (ArrayType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_ArrayType_BasicTypeExpression(context, (ArrayType) semanticObject);
					return;
				}
				else break;
			// Input, output, type and function directives are routed without context tests. Only
			// FunctionDirective has a fixed feeder shape: a name followed by a function literal.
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
			// LambdaLiteral tries four branches in order, and the first match wins. The
			// FunctionLiteral rule, through which sequence_FunctionDirective feeds its function,
			// selects sequence_FunctionLiteral. The LambdaLiteral and Atomic rules select
			// sequence_LambdaLiteral. Any of the seven selector-data actions selects the
			// long-named overload, and the expression chain selects the last one. All four
			// overloads delegate generically, so the tests only decide whether the lambda is
			// sequenced or reported.
			case 34:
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
					// Reached when the lambda is the data of a selector created by one of the
					// seven ValueExpression actions. Both DescendantSelector actions, at paths
					// 1_0_0_0_0_0 and 1_0_0_0_1_0, land here, as do the dot, bracket, dynamic,
					// filter and value selector actions.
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
					// The condition covers every precedence level from Expression down to
					// ValueExpression and ArrayElement. It lists each level both as a rule and
					// through the Left or Element action with which that level wraps its first
					// operand. A lambda fed as the left operand of an Or therefore matches through
					// getOrLeftAction and is sequenced here.
					sequence_LambdaLiteral_ValueExpression(context, (LambdaLiteral) semanticObject);
					return;
				}
				else break;
			// TypeParameterList and TypeParameterType each have one case with no rule test, and
			// both are sequenced generically.
			case 35:
				sequence_TypeParameterList(context, (TypeParameterList) semanticObject);
				return;
			case 36:
				sequence_TypeParameterType(context, (TypeParameterType) semanticObject);
				return;
			// Schema, SimpleSchemaElement and ConditionalSchemaElement all delegate to the generic
			// sequencer. Id 38 between them has no case, so an object with that id ends in the
			// diagnostic.
			case 37:
				sequence_Schema(context, (Schema) semanticObject);
				return;
			case 39:
				sequence_SimpleSchemaElement(context, (SimpleSchemaElement) semanticObject);
				return;
			case 40:
				sequence_ConditionalSchemaElement(context, (ConditionalSchemaElement) semanticObject);
				return;
			// Options goes to the generic sequencer, whereas each OptionElement is fed directly as
			// a name and then a literal value.
			case 41:
				sequence_Options(context, (Options) semanticObject);
				return;
			case 42:
				sequence_OptionElement(context, (OptionElement) semanticObject);
				return;
			// Content is fed as a single element value through an Expression rule call, so that
			// element is sequenced under the Expression rule in the chain lists.
			case 43:
				sequence_Content(context, (Content) semanticObject);
				return;
			// SingleKeyValuePairObj under its own rule or under Atomic is fed directly, as one
			// object element. As selector data, or anywhere in the expression chain, it goes
			// instead to one of the two ValueExpression overloads, which delegate generically.
			case 44:
				if (rule == grammarAccess.getSingleKeyValuePairObjRule()
						|| rule == grammarAccess.getAtomicRule()) {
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
					// The selector-data actions are checked before the expression chain in this
					// case. The two conditions name different actions, so for a context that
					// carries one of these actions the order does not change which method runs.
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
					// The expression-chain overload for this class delegates, so a single-pair
					// object used inside an operator is not fed through the KeyValuePair rule call
					// used by the direct overload.
					sequence_SingleKeyValuePairObj_ValueExpression(context, (SingleKeyValuePairObj) semanticObject);
					return;
				}
				else break;
			// For KeyValuePair, the KeyValuePair rule selects the direct feeder, which writes key
			// then value, and the ObjectElement rule selects the generic overload. No other
			// context is accepted, so a pair reached with the Atomic rule, for example, is
			// reported.
			case 48:
				if (rule == grammarAccess.getKeyValuePairRule()) {
					sequence_KeyValuePair(context, (KeyValuePair) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectElementRule()) {
					sequence_KeyValuePair_ObjectElement(context, (KeyValuePair) semanticObject);
					return;
				}
				else break;
			// EnclosedObjectElement accepts three rules directly, ObjectElement among them. It
			// then tries the selector actions and the expression chain in the same way as the
			// other atoms, and all three overloads delegate.
			case 49:
				if (rule == grammarAccess.getObjectElementRule()
						|| rule == grammarAccess.getEnclosedObjectElementRule()
						|| rule == grammarAccess.getAtomicRule()) {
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
			// Key, DeclaredNamespace, Attributes, Attribute and ConditionalAttribute are routed by
			// class alone. Of these, only DeclaredNamespace is fed directly, as a single name.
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
			// UpdateCase and ClojureOperatorOrOrExpression have one case each. Their overloads
			// delegate, so the generic sequencer orders their features.
			case 57:
				sequence_UpdateCase(context, (UpdateCase) semanticObject);
				return;
			case 59:
				sequence_ClojureOperatorOrOrExpression(context, (ClojureOperatorOrOrExpression) semanticObject);
				return;
			// ReifiedIdentifier is fed as a single identifier value, while ClojureOperator just
			// below goes to the generic sequencer.
			case 61:
				sequence_ReifiedIdentifier(context, (ReifiedIdentifier) semanticObject);
				return;
			case 62:
				sequence_ClojureOperator(context, (ClojureOperator) semanticObject);
				return;
			// KeywordSelector and StringSelector both write a namespace followed by a name. They
			// differ only in the grammar element the name is bound to: a Keyword rule call or a
			// StringLiteral rule call.
			case 66:
				sequence_KeywordSelector(context, (KeywordSelector) semanticObject);
				return;
			case 67:
				sequence_StringSelector(context, (StringSelector) semanticObject);
				return;
			// FunctionCall accepts the Atomic, SelectorOrFunction and FunctionCall rules directly.
			// Every branch, including the selector-data and expression-chain ones, ends in the
			// generic sequencer, so the tests only decide between sequencing the call and
			// reporting it.
			case 68:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getSelectorOrFunctionRule()
						|| rule == grammarAccess.getFunctionCallRule()) {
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
			// FunctionCallArgs has no context test and is sequenced generically.
			case 69:
				sequence_FunctionCallArgs(context, (FunctionCallArgs) semanticObject);
				return;
			// VariableReference checks the selector-data actions first, then the expression chain,
			// and only then its own three rules. The last branch is the only one fed directly.
			// Trace: a reference reached with the Variable rule fails the first two conditions,
			// because neither lists that rule, and lands in sequence_VariableReference.
			case 74:
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
					// As the data of a selector, the reference is sequenced generically, not
					// through the FullQualifiedTypeName rule call used by the direct overload.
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
					// This is the only VariableReference route that binds the reference value
					// itself through a feeder. The two earlier branches pass the whole object to
					// the generic sequencer.
					sequence_VariableReference(context, (VariableReference) semanticObject);
					return;
				}
				else break;
			// DollarVariable checks its own rules first (Atomic, Variable, DollarVariable), then
			// the selector-data actions, then the expression chain. All three overloads delegate
			// generically.
			case 75:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getVariableRule()
						|| rule == grammarAccess.getDollarVariableRule()) {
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
			// FunctionParameter is sequenced generically. VariableDefinition, in the next case, is
			// fed directly as a name followed by an initial value.
			case 76:
				sequence_FunctionParameter(context, (FunctionParameter) semanticObject);
				return;
			case 77:
				sequence_VariableDefinition(context, (VariableDefinition) semanticObject);
				return;
			// Array checks the Atomic or Array rule first, then the expression chain, then the
			// selector-data actions. Unlike the literal classes it has no KeyExpression branch, so
			// an Array reached with that rule breaks out and is reported.
			case 79:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getArrayRule()) {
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
			// ConditionalArrayElement is fed directly, an expression followed by a condition.
			// ArrayTail and ArrayElements, ids 154 and 155, are routed at the end of the switch.
			case 82:
				sequence_ConditionalArrayElement(context, (ConditionalArrayElement) semanticObject);
				return;
			// StarImportedElement and SingleImportedElement share the method name
			// sequence_ImportedElement. The cast's static type selects the matching overload, and
			// both overloads delegate.
			case 83:
				sequence_ImportedElement(context, (StarImportedElement) semanticObject);
				return;
			case 84:
				sequence_ImportedElement(context, (SingleImportedElement) semanticObject);
				return;
			// MetadataInjectionExpression is routed by its classifier id to
			// sequence_MetadataInjection. The method name does not have to match the class name.
			case 85:
				sequence_MetadataInjection(context, (MetadataInjectionExpression) semanticObject);
				return;
			// LiteralTypeExpression is accepted under the BasicTypeExpression and LiteralType
			// rules. Both overloads delegate, and any other rule is reported.
			case 86:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_BasicTypeExpression_LiteralType(context, (LiteralTypeExpression) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getLiteralTypeRule()) {
					sequence_LiteralType(context, (LiteralTypeExpression) semanticObject);
					return;
				}
				else break;
			// ClosedObjectSimpleType reuses the two method names from case 24 as overloads. The
			// cast to ClosedObjectSimpleType makes Java pick the bodies declared for that class.
			case 87:
				if (rule == grammarAccess.getBasicTypeExpressionRule()) {
					sequence_BasicTypeExpression_ObjectSimpleType(context, (ClosedObjectSimpleType) semanticObject);
					return;
				}
				else if (rule == grammarAccess.getObjectSimpleTypeRule()) {
					sequence_ObjectSimpleType(context, (ClosedObjectSimpleType) semanticObject);
					return;
				}
				else break;
			// ClosedOrderedObjectSimpleType repeats the two-rule pattern. Its cast selects its own
			// overloads of sequence_BasicTypeExpression_ObjectSimpleType and
			// sequence_ObjectSimpleType.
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
			// OrderedObjectSimpleType completes this family. Because the four object-type cases
			// have the same rule tests, a change to one rule list usually needs the same change in
			// the other three.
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
			// MultipleKeyValuePairObj and its subclasses at ids 91 to 93 share one route: their
			// own rule or Atomic, then the selector-data actions, then the expression chain. All
			// twelve overloads of the three method names delegate generically.
			case 90:
				if (rule == grammarAccess.getMultipleKeyValuePairObjRule()
						|| rule == grammarAccess.getAtomicRule()) {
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
			// ClosedSimpleMultipleKeyValuePairObj repeats the MultipleKeyValuePairObj tests in the
			// same order, and the cast selects its own overloads.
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
			// ClosedOrderedMultipleKeyValuePairObj follows the same three-branch route as the two
			// classes before it.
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
			// OrderedMultipleKeyValuePairObj is the last of the four multiple-pair classes and
			// uses the identical route.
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
			// ObjectElements has no context test and is sequenced generically.
			case 94:
				sequence_ObjectElements(context, (ObjectElements) semanticObject);
				return;
			// StringLiteral has a single case, so it is always sequenced as a KeyExpression value,
			// fed directly, whatever rule or action the context holds.
			case 95:
				sequence_KeyExpression(context, (StringLiteral) semanticObject);
				return;
			// RealLiteral tries five branches in order. Under the KeyExpression rule,
			// sequence_KeyExpression binds its value. When it is the literal fed by a
			// LiteralPattern or a named literal pattern, the LiteralValuePattern rule matches. As
			// an atom, Atomic or LiteralValue matches. As selector data or inside any operator,
			// the last two branches delegate generically. The first three branches bind the value
			// directly.
			case 96:
				if (rule == grammarAccess.getKeyExpressionRule()) {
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
			// IntegerLiteral mirrors RealLiteral branch for branch, and each branch calls the
			// IntegerLiteral overload of the same method name.
			case 97:
				if (rule == grammarAccess.getKeyExpressionRule()) {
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
			// BooleanLiteral has the same first three branches, but it tests the expression chain
			// before the selector-data actions. Those conditions name different actions, so for a
			// context with one action the order does not change which overload runs.
			case 98:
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
			// AnyDateLiteral uses the BooleanLiteral order, with the expression chain before the
			// selector-data actions.
			case 99:
				if (rule == grammarAccess.getKeyExpressionRule()) {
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
			// NullLiteral returns to the RealLiteral order. Its LiteralValuePattern overload
			// delegates generically, whereas its KeyExpression and LiteralValue overloads feed the
			// value directly.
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
			// AnnotatedExpression goes to sequence_Expression, which delegates generically.
			case 101:
				sequence_Expression(context, (AnnotatedExpression) semanticObject);
				return;
			// Four high-level expression classes share the name sequence_HighLevelExpression, and
			// each cast picks its overload. Only the DefaultValueExpression overload has a fixed
			// feeder shape.
			case 102:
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
			// PropertyUpdateSelector and ArrayIndexSelector share
			// sequence_UpdateSelectorExpression, and both overloads delegate.
			case 106:
				sequence_UpdateSelectorExpression(context, (PropertyUpdateSelector) semanticObject);
				return;
			case 107:
				sequence_UpdateSelectorExpression(context, (ArrayIndexSelector) semanticObject);
				return;
			// Four named pattern classes share sequence_NamedPattern. Each overload feeds a name,
			// then a middle value that depends on the class, then an expression.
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
			// Operator nodes from id 112 to 128 are routed by class alone. A nested operator, for
			// example an Or that is the left operand of another Or, arrives here with
			// getOrLeftAction as its context and still reaches sequence_OrExpression, because this
			// case ignores the context.
			case 112:
				sequence_OrExpression(context, (Or) semanticObject);
				return;
			case 113:
				sequence_AndExpression(context, (And) semanticObject);
				return;
			// Equal, NotEqual and Similar, ids 114 to 116, share sequence_EqualityExpression, and
			// each is fed as a left and a right operand.
			case 114:
				sequence_EqualityExpression(context, (Equal) semanticObject);
				return;
			case 115:
				sequence_EqualityExpression(context, (NotEqual) semanticObject);
				return;
			case 116:
				sequence_EqualityExpression(context, (Similar) semanticObject);
				return;
			// The relational classes, ids 117 to 121, share sequence_RelationalExpression. Is, at
			// 121, feeds an element and a type instead of left and right.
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
			// The additive classes, ids 122 to 125, share sequence_AdditiveExpression, and their
			// overloads differ only in the left action they bind.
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
			// Multiply and Division share sequence_MultiplicationDivisionExpression, and both bind
			// their right operand through a CoerceExpression rule call.
			case 126:
				sequence_MultiplicationDivisionExpression(context, (Multiply) semanticObject);
				return;
			case 127:
				sequence_MultiplicationDivisionExpression(context, (Division) semanticObject);
				return;
			// As goes to sequence_CoerceExpression, which delegates. The two CoerceExpression As
			// actions appear in every expression-chain list, so an operand wrapped by either
			// action is matched there.
			case 128:
				sequence_CoerceExpression(context, (As) semanticObject);
				return;
			// Unary classes, ids 129 to 135, share sequence_UnaryExpression. UndefinedExpression
			// and Using delegate, while the other five feed fixed sequences.
			case 129:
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
			// DescendantSelector checks the selector-data actions first, then the expression
			// chain. This switch tests no rule of its own for it, so one reached with, for
			// example, the Atomic rule matches neither condition and is reported.
			case 136:
				if (action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_0_0()
						|| action == grammarAccess.getValueExpressionAccess().getDescendantSelectorDataAction_1_0_0_0_1_0()
						|| action == grammarAccess.getValueExpressionAccess().getDotSelectorDataAction_1_0_0_0_2_0()
						|| action == grammarAccess.getValueExpressionAccess().getBracketSelectorDataAction_1_0_0_0_3_0()
						|| action == grammarAccess.getValueExpressionAccess().getDynamicSelectorDataAction_1_0_0_0_4_0()
						|| action == grammarAccess.getValueExpressionAccess().getFilterSelectorDataAction_1_0_0_0_5_0()
						|| action == grammarAccess.getValueExpressionAccess().getValueSelectorDataAction_1_0_0_0_6_0()) {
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
			// DotSelector uses the DescendantSelector route, and both of its overloads delegate.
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
			// BracketSelector tests the expression chain before the selector-data actions. Each
			// branch calls a generic overload, so the order only matters for which overload name
			// runs.
			case 138:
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
			// DynamicSelector follows the DescendantSelector order, with actions first and then
			// the chain.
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
			// FilterSelector follows the same route as DynamicSelector, with the same two generic
			// overloads.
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
			// ValueSelector is the last selector class with context tests, and it uses the same
			// route as FilterSelector.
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
			// EnclosedExpression is fed directly as one expression, through an Expression rule
			// call.
			case 142:
				sequence_EnclosedExpression(context, (EnclosedExpression) semanticObject);
				return;
			// SimpleSelector is routed to sequence_Selector, which delegates.
			case 143:
				sequence_Selector(context, (SimpleSelector) semanticObject);
				return;
			// TypePattern, RegexPattern and LiteralPattern each feed a class-specific value
			// followed by the shared pattern expression.
			case 144:
				sequence_TypePattern(context, (TypePattern) semanticObject);
				return;
			case 145:
				sequence_RegexPattern(context, (RegexPattern) semanticObject);
				return;
			case 146:
				sequence_LiteralPattern(context, (LiteralPattern) semanticObject);
				return;
			// Four deconstruct pattern classes share sequence_DeconstructPattern.
			// ArrayEmptyPattern, ObjectEmptyPattern and ObjectDeconstructPattern are fed directly,
			// and ArrayDeconstructPattern delegates.
			case 147:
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
			// DefaultPattern is fed directly as a single expression, checked through the Pattern
			// expression feature.
			case 151:
				sequence_DefaultPattern(context, (DefaultPattern) semanticObject);
				return;
			// QuotedStringLiteral has no KeyExpression branch, unlike ids 96 to 100, so under that
			// rule it breaks out and is reported. Its remaining branches follow the RealLiteral
			// order.
			case 152:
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
			// AnyRegexLiteral accepts only the Atomic or LiteralValue rules directly, then the
			// expression chain, then the selector-data actions. There is no pattern or key branch,
			// so under LiteralValuePattern it is reported.
			case 153:
				if (rule == grammarAccess.getAtomicRule()
						|| rule == grammarAccess.getLiteralValueRule()) {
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
			// ArrayTail is fed directly as its tail expression, and ArrayElements, just below,
			// delegates.
			case 154:
				sequence_ArrayTail(context, (ArrayTail) semanticObject);
				return;
			case 155:
				sequence_ArrayElements(context, (ArrayElements) semanticObject);
				return;
			// Reached by classifier ids with no case. It ends the switch without sequencing and
			// leads into the diagnostic.
			default:
				break;
			}
		// When errorAcceptor is null, an unmatched object yields neither output nor error, and the
		// method simply returns. When it is set, the diagnostic is built from both the object and
		// the context that failed to match.
		if (errorAcceptor != null)
			errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
	
	/**
	 * Contexts:
	 *     AdditiveExpression returns LeftShift
	 *     AdditiveExpression.LeftShift_1_0_0_3_0 returns LeftShift
	 *
	 * Constraint:
	 *     (left=AdditiveExpression_LeftShift_1_0_0_3_0 right=MultiplicationDivisionExpression)
	 */
	protected void sequence_AdditiveExpression(ISerializationContext context, LeftShift semanticObject) {
		// The missing-value checks run only when an error acceptor is set. A YES answer from
		// transientValues means the feature would not be written, and this shape needs both
		// operands, so each such operand is reported. Reporting does not stop the method; feeding
		// goes on below either way.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Right()));
		}
		// The feeder is bound to this object and context. Values are fed in grammar order, the
		// left operand first.
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is bound to the LeftShift action element, as the constraint's left
		// names that action's result. The wrapped operand is then sequenced with this action as
		// its context, which is why getLeftShiftLeftAction appears in the expression-chain lists
		// of the dispatch.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0(), semanticObject.getLeft());
		// The right operand goes through the MultiplicationDivisionExpression rule call at path
		// 1_1_0. Plus, Minus and RightShift use this same element, so the four additive overloads
		// differ only in their left action.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getRightMultiplicationDivisionExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		// finish completes this object's sequence once both values have been fed.
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     AdditiveExpression returns Minus
	 *     AdditiveExpression.Minus_1_0_0_1_0 returns Minus
	 *
	 * Constraint:
	 *     (left=AdditiveExpression_Minus_1_0_0_1_0 right=MultiplicationDivisionExpression)
	 */
	protected void sequence_AdditiveExpression(ISerializationContext context, Minus semanticObject) {
		// The same two checks as in the LeftShift overload, applied to the Minus features.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMinus_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMinus_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMinus_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMinus_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is bound to the Minus action at path 1_0_0_1_0, and the right one to
		// the shared rule call on the next line.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getMinusLeftAction_1_0_0_1_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getRightMultiplicationDivisionExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     AdditiveExpression returns Plus
	 *     AdditiveExpression.Plus_1_0_0_0_0 returns Plus
	 *
	 * Constraint:
	 *     (left=AdditiveExpression_Plus_1_0_0_0_0 right=MultiplicationDivisionExpression)
	 */
	protected void sequence_AdditiveExpression(ISerializationContext context, Plus semanticObject) {
		// Trace for a tree Plus(left=Plus(a, b), right=c). The outer call feeds the inner Plus at
		// getPlusLeftAction; case 122 ignores the context and calls this method again. If a is a
		// VariableReference, case 74 finds getPlusLeftAction in its chain list and calls
		// sequence_ValueExpression_VariableReference.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPlus_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPlus_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPlus_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPlus_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Binding the left operand to the Plus action, not to a rule call, gives the nested
		// left-hand Plus of the trace above a context the dispatch recognises.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0(), semanticObject.getLeft());
		// The right operand c is sequenced under the MultiplicationDivisionExpression rule, which
		// every expression-chain list contains, so a literal or variable in that position is
		// accepted.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getRightMultiplicationDivisionExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     AdditiveExpression returns RightShift
	 *     AdditiveExpression.RightShift_1_0_0_2_0 returns RightShift
	 *
	 * Constraint:
	 *     (left=AdditiveExpression_RightShift_1_0_0_2_0 right=MultiplicationDivisionExpression)
	 */
	protected void sequence_AdditiveExpression(ISerializationContext context, RightShift semanticObject) {
		// The RightShift overload checks both operands in the same way as the other additive
		// operators.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRightShift_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRightShift_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRightShift_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRightShift_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Its left action sits at path 1_0_0_2_0, between Minus and LeftShift. This element must
		// be the one the parse produced, or the feeder binds the value to a different alternative.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getRightShiftLeftAction_1_0_0_2_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getRightMultiplicationDivisionExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     AndExpression returns And
	 *     AndExpression.And_1_0_0_0 returns And
	 *
	 * Constraint:
	 *     (left=AndExpression_And_1_0_0_0 right=EqualityExpression)
	 */
	protected void sequence_AndExpression(ISerializationContext context, And semanticObject) {
		// And follows the binary pattern: both operands are checked, then fed left then right.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnd_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnd_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnd_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnd_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is bound to the And action that wraps the first operand at this level.
		feeder.accept(grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0(), semanticObject.getLeft());
		// The right operand goes through the EqualityExpression rule call, one level below And.
		// Each binary level sends its right operand to the next lower level: Or to And, And to
		// Equality, Equality to Relational, Relational to Additive, Additive to
		// MultiplicationDivision, and MultiplicationDivision to Coerce.
		feeder.accept(grammarAccess.getAndExpressionAccess().getRightEqualityExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 5 in any context. The whole directive goes to the inherited generic
	 * sequencer, which derives the order of features from the grammar instead of from fixed feeder
	 * calls.
	 */
	protected void sequence_AnnotatedDirective(ISerializationContext context, AnnotatedDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 6, without a context test, and delegated whole.
	 */
	protected void sequence_AnnotationDirective(ISerializationContext context, AnnotationDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 7. The generic sequencer works out the order of the parameter's features.
	 */
	protected void sequence_AnnotationParameter(ISerializationContext context, AnnotationParameter semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 8 for every Annotation, whatever rule or action the context carries.
	 */
	protected void sequence_Annotation(ISerializationContext context, Annotation semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 155, the last case in the switch, and delegated generically.
	 */
	protected void sequence_ArrayElements(ISerializationContext context, ArrayElements semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     ArrayTail returns ArrayTail
	 *
	 * Constraint:
	 *     tailExpression=Expression
	 */
	protected void sequence_ArrayTail(ISerializationContext context, ArrayTail semanticObject) {
		// ArrayTail has a single required feature, so only tailExpression is checked before
		// feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getArrayTail_TailExpression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getArrayTail_TailExpression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The tail expression is bound through the Expression rule call at path 1_0, so the child
		// is sequenced under the Expression rule of the chain lists.
		feeder.accept(grammarAccess.getArrayTailAccess().getTailExpressionExpressionParserRuleCall_1_0(), semanticObject.getTailExpression());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 29 only when the context rule is ArrayType itself.
	 */
	protected void sequence_ArrayType(ISerializationContext context, ArrayType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 29 under the BasicTypeExpression rule. Its body is identical to
	 * sequence_ArrayType.
	 */
	protected void sequence_ArrayType_BasicTypeExpression(ISerializationContext context, ArrayType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 79 under the Atomic or Array rule.
	 */
	protected void sequence_Array(ISerializationContext context, Array semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 79 when the array sits anywhere in the expression chain, for example as an
	 * operand of a Plus.
	 */
	protected void sequence_Array_ValueExpression(ISerializationContext context, Array semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 79 when the array is the data of any of the seven selector actions.
	 */
	protected void sequence_Array_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, Array semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     AttributeType returns AttributeType
	 *
	 * Constraint:
	 *     (name=StringLiteral type=TypeExpression)
	 */
	protected void sequence_AttributeType(ISerializationContext context, AttributeType semanticObject) {
		// Both the name and the type of an attribute type are required, so each is checked
		// separately.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Type()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Type()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name goes through the StringLiteral rule call at path 2_0 and the type through the
		// TypeExpression rule call at path 5_0. A type value of class TypeExpression is then
		// routed by case 16 to sequence_TypeExpression.
		feeder.accept(grammarAccess.getAttributeTypeAccess().getNameStringLiteralParserRuleCall_2_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getAttributeTypeAccess().getTypeTypeExpressionParserRuleCall_5_0(), semanticObject.getType());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 26 and delegated whole. The individual AttributeType entries go through
	 * the direct feeder above.
	 */
	protected void sequence_AttributeTypes(ISerializationContext context, AttributeTypes semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 55 in any context.
	 */
	protected void sequence_Attribute(ISerializationContext context, Attribute semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 53, and sequenced generically.
	 */
	protected void sequence_Attributes(ISerializationContext context, Attributes semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 16 under the BasicTypeExpression rule. Its body matches the other two
	 * TypeExpression overloads.
	 */
	protected void sequence_BasicTypeExpression_EnclosedTypeExpression_TypeExpression(ISerializationContext context, TypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 22 under the BasicTypeExpression rule.
	 */
	protected void sequence_BasicTypeExpression_FunctionType(ISerializationContext context, FunctionType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 86 under the BasicTypeExpression rule.
	 */
	protected void sequence_BasicTypeExpression_LiteralType(ISerializationContext context, LiteralTypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The ClosedObjectSimpleType overload is reached from case 87 under the BasicTypeExpression
	 * rule.
	 */
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, ClosedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The ClosedOrderedObjectSimpleType overload is reached from case 88.
	 */
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, ClosedOrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The ObjectSimpleType overload is reached from case 24. Java picks it by the cast type, not
	 * by the runtime class.
	 */
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, ObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The OrderedObjectSimpleType overload is reached from case 89.
	 */
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, OrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 28 under the BasicTypeExpression rule.
	 */
	protected void sequence_BasicTypeExpression_TypeReference(ISerializationContext context, TypeReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves every Body, including those fed by sequence_Document and by the DoBlock unary
	 * overload.
	 */
	protected void sequence_Body(ISerializationContext context, Body semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 59 and delegated whole.
	 */
	protected void sequence_ClojureOperatorOrOrExpression(ISerializationContext context, ClojureOperatorOrOrExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 62 in any context.
	 */
	protected void sequence_ClojureOperator(ISerializationContext context, ClojureOperator semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves every As node from case 128. The cast's left part is not fed here; the generic
	 * sequencer handles it.
	 */
	protected void sequence_CoerceExpression(ISerializationContext context, As semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     ConditionalArrayElement returns ConditionalArrayElement
	 *
	 * Constraint:
	 *     (expression=Expression condition=Expression)
	 */
	protected void sequence_ConditionalArrayElement(ISerializationContext context, ConditionalArrayElement semanticObject) {
		// Both the element's expression and its condition are required and checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Expression()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Condition()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Condition()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The expression is bound at path 0_0_1_0 and the condition at 1_0, both through
		// Expression rule calls. This order puts the expression before the condition in the
		// output.
		feeder.accept(grammarAccess.getConditionalArrayElementAccess().getExpressionExpressionParserRuleCall_0_0_1_0(), semanticObject.getExpression());
		feeder.accept(grammarAccess.getConditionalArrayElementAccess().getConditionExpressionParserRuleCall_1_0(), semanticObject.getCondition());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 56 and delegated whole.
	 */
	protected void sequence_ConditionalAttribute(ISerializationContext context, ConditionalAttribute semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 40, and its features are ordered by the generic sequencer.
	 */
	protected void sequence_ConditionalSchemaElement(ISerializationContext context, ConditionalSchemaElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     Content returns Content
	 *
	 * Constraint:
	 *     element=Expression
	 */
	protected void sequence_Content(ISerializationContext context, Content semanticObject) {
		// Content has one required feature, element, checked here.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getContent_Element()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getContent_Element()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The element is bound through the Expression rule call at path 0, the first element of
		// the Content rule.
		feeder.accept(grammarAccess.getContentAccess().getElementExpressionParserRuleCall_0(), semanticObject.getElement());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     DeclaredNamespace returns DeclaredNamespace
	 *
	 * Constraint:
	 *     name=Identifier
	 */
	protected void sequence_DeclaredNamespace(ISerializationContext context, DeclaredNamespace semanticObject) {
		// A namespace must have a name, so a transient name is reported before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeclaredNamespace_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeclaredNamespace_Name()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name goes through an Identifier rule call. KeywordSelector and StringSelector feed
		// this object through their DeclaredNamespace rule calls, which lead back to case 52.
		feeder.accept(grammarAccess.getDeclaredNamespaceAccess().getNameIdentifierParserRuleCall_0_0(), semanticObject.getName());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 148. It is the only deconstruct pattern class left to the generic
	 * sequencer.
	 */
	protected void sequence_DeconstructPattern(ISerializationContext context, ArrayDeconstructPattern semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     DeconstructPattern returns ArrayEmptyPattern
	 *
	 * Constraint:
	 *     expression=Expression
	 */
	protected void sequence_DeconstructPattern(ISerializationContext context, ArrayEmptyPattern semanticObject) {
		// ArrayEmptyPattern's only checked feature is the expression declared on
		// DeconstructPattern, shared by the other deconstruct classes.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The expression is bound at path 0_1_0, in the first alternative of DeconstructPattern.
		// ObjectEmptyPattern binds the same feature at 2_1_0 instead.
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getExpressionExpressionParserRuleCall_0_1_0(), semanticObject.getExpression());
		feeder.finish();
	}

	/**
	 * Constraint:
	 *     (key=Identifier value=Identifier tail=Identifier expression=Expression)
	 */
	protected void sequence_DeconstructPattern(ISerializationContext context, ObjectDeconstructPattern semanticObject) {
		// Four features are required here, and each one reported missing gets its own diagnostic.
		// The expression check names the DeconstructPattern feature, shared with the empty
		// patterns.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Key()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Key()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Value()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Tail()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Tail()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Key, value and tail are fed in that order through Identifier rule calls at paths 3_2_0,
		// 3_4_0 and 3_6_0, and the expression follows at 3_9_0.
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getKeyIdentifierParserRuleCall_3_2_0(), semanticObject.getKey());
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getValueIdentifierParserRuleCall_3_4_0(), semanticObject.getValue());
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getTailIdentifierParserRuleCall_3_6_0(), semanticObject.getTail());
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getExpressionExpressionParserRuleCall_3_9_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (expression=Expression)
	 */
	protected void sequence_DeconstructPattern(ISerializationContext context, ObjectEmptyPattern semanticObject) {
		// Only the shared DeconstructPattern expression is checked for the empty object pattern.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The feature is the same as in the ArrayEmptyPattern overload, but it is bound at path
		// 2_1_0, the alternative for the empty object form.
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getExpressionExpressionParserRuleCall_2_1_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     expression=Expression
	 */
	protected void sequence_DefaultPattern(ISerializationContext context, DefaultPattern semanticObject) {
		// The check names the expression feature declared on Pattern, which DefaultPattern,
		// LiteralPattern, RegexPattern and TypePattern all use.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The expression is bound through the DefaultPattern rule's Expression call at path 1_0.
		feeder.accept(grammarAccess.getDefaultPatternAccess().getExpressionExpressionParserRuleCall_1_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     body=Body
	 */
	protected void sequence_Document(ISerializationContext context, Document semanticObject) {
		// A Document must carry a body; a transient body is reported, and feeding still follows.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDocument_Body()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDocument_Body()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The body goes through the Body rule call at path 0, so case 1 routes it to
		// sequence_Body.
		feeder.accept(grammarAccess.getDocumentAccess().getBodyBodyParserRuleCall_0(), semanticObject.getBody());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 75 under the Atomic, Variable or DollarVariable rule.
	 */
	protected void sequence_DollarVariable(ISerializationContext context, DollarVariable semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 75 when the variable is the data of a selector action.
	 */
	protected void sequence_DollarVariable_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DollarVariable semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 75 when the variable sits in the expression chain.
	 */
	protected void sequence_DollarVariable_ValueExpression(ISerializationContext context, DollarVariable semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     expression=Expression
	 */
	protected void sequence_EnclosedExpression(ISerializationContext context, EnclosedExpression semanticObject) {
		// The enclosed expression is the only required feature.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getEnclosedExpression_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getEnclosedExpression_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 2_0 of EnclosedExpression, through an Expression rule call.
		feeder.accept(grammarAccess.getEnclosedExpressionAccess().getExpressionExpressionParserRuleCall_2_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 49 under the ObjectElement, EnclosedObjectElement or Atomic rule.
	 */
	protected void sequence_EnclosedObjectElement(ISerializationContext context, EnclosedObjectElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 49 as the data of any of the seven selector actions.
	 */
	protected void sequence_EnclosedObjectElement_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, EnclosedObjectElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 49 when the element appears in the expression chain.
	 */
	protected void sequence_EnclosedObjectElement_ValueExpression(ISerializationContext context, EnclosedObjectElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 16 under the EnclosedTypeExpression rule. Its body is the same single
	 * delegation as its siblings.
	 */
	protected void sequence_EnclosedTypeExpression_TypeExpression(ISerializationContext context, TypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (left=EqualityExpression.Equal_1_0_0_0_0 right=RelationalExpression)
	 */
	protected void sequence_EqualityExpression(ISerializationContext context, Equal semanticObject) {
		// Equal checks both operands before feeding, like the other binary operators.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getEqual_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getEqual_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is bound to the Equal action at 1_0_0_0_0, and the right goes through
		// the RelationalExpression rule call at 1_1_0. NotEqual and Similar share that right
		// element.
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getRightRelationalExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (left=EqualityExpression.NotEqual_1_0_0_1_0 right=RelationalExpression)
	 */
	protected void sequence_EqualityExpression(ISerializationContext context, NotEqual semanticObject) {
		// NotEqual needs both operands, so each transient operand is reported.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Only the left action, at 1_0_0_1_0, distinguishes this overload from Equal and Similar.
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getRightRelationalExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (left=EqualityExpression.Similar_1_0_0_2_0 right=RelationalExpression)
	 */
	protected void sequence_EqualityExpression(ISerializationContext context, Similar semanticObject) {
		// Similar is checked like the other equality operators.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSimilar_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSimilar_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSimilar_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSimilar_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left action at 1_0_0_2_0 is the third equality alternative, and it is also listed in
		// the dispatch's chain lists.
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getRightRelationalExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 101 for AnnotatedExpression, and delegated whole.
	 */
	protected void sequence_Expression(ISerializationContext context, AnnotatedExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 69 in any context.
	 */
	protected void sequence_FunctionCallArgs(ISerializationContext context, FunctionCallArgs semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 68 under the Atomic, SelectorOrFunction or FunctionCall rule.
	 */
	protected void sequence_FunctionCall(ISerializationContext context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 68 as selector data.
	 */
	protected void sequence_FunctionCall_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 68 inside the expression chain.
	 */
	protected void sequence_FunctionCall_ValueExpression(ISerializationContext context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (name=Identifier function=FunctionLiteral)
	 */
	protected void sequence_FunctionDirective(ISerializationContext context, FunctionDirective semanticObject) {
		// A function directive needs both a name and a function, and each is checked.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Function()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Function()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name goes through an Identifier rule call and the function through the
		// FunctionLiteral rule call. The latter makes case 34 take its first branch and call
		// sequence_FunctionLiteral.
		feeder.accept(grammarAccess.getFunctionDirectiveAccess().getNameIdentifierParserRuleCall_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getFunctionDirectiveAccess().getFunctionFunctionLiteralParserRuleCall_2_0(), semanticObject.getFunction());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 34 only under the FunctionLiteral rule, that is, for the function fed by
	 * sequence_FunctionDirective.
	 */
	protected void sequence_FunctionLiteral(ISerializationContext context, LambdaLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 76, and sequenced generically.
	 */
	protected void sequence_FunctionParameter(ISerializationContext context, FunctionParameter semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 22 only under the FunctionType rule.
	 */
	protected void sequence_FunctionType(ISerializationContext context, FunctionType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     separator='---'
	 */
	protected void sequence_HeaderSeparator(ISerializationContext context, HeaderSeparator semanticObject) {
		// The separator is the single required feature of HeaderSeparator.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getHeaderSeparator_Separator()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getHeaderSeparator_Separator()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The value is bound to a keyword element, not a rule call, so the text written is the
		// keyword's own text.
		feeder.accept(grammarAccess.getHeaderSeparatorAccess().getSeparatorHyphenMinusHyphenMinusHyphenMinusKeyword_0(), semanticObject.getSeparator());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 2. The header's directives are ordered by the generic sequencer.
	 */
	protected void sequence_Header(ISerializationContext context, Header semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 105, and BinaryFunction is delegated whole.
	 */
	protected void sequence_HighLevelExpression(ISerializationContext context, BinaryFunction semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (element=HighLevelExpression.DefaultValueExpression_1_2 default=OrExpression)
	 */
	protected void sequence_HighLevelExpression(ISerializationContext context, DefaultValueExpression semanticObject) {
		// A default-value expression needs both its element and its default.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Element()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Element()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Default()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Default()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The element is bound to the DefaultValueExpression action at 1_2_0, which also appears
		// in the chain lists. The default goes through the OrExpression rule call at 1_2_2_0.
		feeder.accept(grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0(), semanticObject.getElement());
		feeder.accept(grammarAccess.getHighLevelExpressionAccess().getDefaultOrExpressionParserRuleCall_1_2_2_0(), semanticObject.getDefault());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 103 for PatternMatchingExpression.
	 */
	protected void sequence_HighLevelExpression(ISerializationContext context, PatternMatchingExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 102 for UpdateExpression.
	 */
	protected void sequence_HighLevelExpression(ISerializationContext context, UpdateExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 10 in any context.
	 */
	protected void sequence_ImportModuleOnly(ISerializationContext context, ImportModuleOnly semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 11, and sequenced generically.
	 */
	protected void sequence_ImportWithSubElements(ISerializationContext context, ImportWithSubElements semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The SingleImportedElement overload, reached from case 84.
	 */
	protected void sequence_ImportedElement(ISerializationContext context, SingleImportedElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The StarImportedElement overload, reached from case 83.
	 */
	protected void sequence_ImportedElement(ISerializationContext context, StarImportedElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 30, and delegated whole.
	 */
	protected void sequence_InputDirective(ISerializationContext context, InputDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 17 whatever the context.
	 */
	protected void sequence_IntersectionTypeExpression(ISerializationContext context, IntersectionTypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	/**
	 * Contexts:
	 *     KeyExpression returns AnyDateLiteral
	 *
	 * Constraint:
	 *     value=AnyDateLiteral
	 */
	protected void sequence_KeyExpression(ISerializationContext context, AnyDateLiteral semanticObject) {
		// The six KeyExpression overloads have the same shape, one value check and one fed value,
		// and differ in feature and element. This one serves AnyDateLiteral from case 99.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The date value is bound at path 0_4_1_0 of KeyExpression. Real, integer, boolean and
		// string use 0_1, 0_2, 0_3 and 0_0, and null uses 1_1_0.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueAnyDateLiteralParserRuleCall_0_4_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     KeyExpression returns BooleanLiteral
	 *
	 * Constraint:
	 *     value=BooleanLiteral
	 */
	protected void sequence_KeyExpression(ISerializationContext context, BooleanLiteral semanticObject) {
		// The boolean value is checked through the BooleanLiteral feature.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The value is read with isValue, the boolean getter, and bound at path 0_3_1_0.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueBooleanLiteralParserRuleCall_0_3_1_0(), semanticObject.isValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     KeyExpression returns IntegerLiteral
	 *
	 * Constraint:
	 *     value=IntegerLiteral
	 */
	protected void sequence_KeyExpression(ISerializationContext context, IntegerLiteral semanticObject) {
		// The integer value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 0_2_1_0 of KeyExpression.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueIntegerLiteralParserRuleCall_0_2_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     KeyExpression returns NullLiteral
	 *
	 * Constraint:
	 *     value=NullLiteral
	 */
	protected void sequence_KeyExpression(ISerializationContext context, NullLiteral semanticObject) {
		// The null literal's value feature is checked like the others.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The null value sits at path 1_1_0, in a different top-level alternative of KeyExpression
		// from the other five literals.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueNullLiteralParserRuleCall_1_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     KeyExpression returns RealLiteral
	 *
	 * Constraint:
	 *     value=RealLiteral
	 */
	protected void sequence_KeyExpression(ISerializationContext context, RealLiteral semanticObject) {
		// The real value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 0_1_1_0. Case 96 reaches this overload only under the KeyExpression
		// rule.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueRealLiteralParserRuleCall_0_1_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     KeyExpression returns StringLiteral
	 *
	 * Constraint:
	 *     value=StringLiteral
	 */
	protected void sequence_KeyExpression(ISerializationContext context, StringLiteral semanticObject) {
		// Case 95 routes every StringLiteral here, so this check runs for string literals in any
		// context.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getStringLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getStringLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The string value is bound at path 0_0_1_0, the first KeyExpression alternative.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueStringLiteralParserRuleCall_0_0_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 25, whatever the context.
	 */
	protected void sequence_KeyValuePairType(ISerializationContext context, KeyValuePairType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 28 when a TypeReference is found under the KeyValuePairType rule.
	 */
	protected void sequence_KeyValuePairType_TypeReference(ISerializationContext context, TypeReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     KeyValuePair returns KeyValuePair
	 *
	 * Constraint:
	 *     (key=Key value=Expression)
	 */
	protected void sequence_KeyValuePair(ISerializationContext context, KeyValuePair semanticObject) {
		// The key is checked on the KeyValuePair feature and the value through the feature
		// declared on ObjectElement. Both are required.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getKeyValuePair_Key()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getKeyValuePair_Key()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectElement_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectElement_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The key goes through the Key rule call, so case 50 routes it to sequence_Key. The value
		// goes through an Expression rule call and lands in the chain branch of its class.
		feeder.accept(grammarAccess.getKeyValuePairAccess().getKeyKeyParserRuleCall_1_0(), semanticObject.getKey());
		feeder.accept(grammarAccess.getKeyValuePairAccess().getValueExpressionParserRuleCall_3_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 48 under the ObjectElement rule. In this context the pair is delegated
	 * instead of fed.
	 */
	protected void sequence_KeyValuePair_ObjectElement(ISerializationContext context, KeyValuePair semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 50 for every Key, including the key fed by sequence_KeyValuePair.
	 */
	protected void sequence_Key(ISerializationContext context, Key semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     KeywordSelector returns KeywordSelector
	 *
	 * Constraint:
	 *     (namespace=DeclaredNamespace name=Keyword)
	 */
	protected void sequence_KeywordSelector(ISerializationContext context, KeywordSelector semanticObject) {
		// Both checks use features declared on supertypes: the namespace on SelectorWithNameSpace
		// and the name on SelectorOrFunction. StringSelector uses the same two features.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The namespace goes through the DeclaredNamespace rule call, which case 52 feeds
		// directly. The name goes through a Keyword rule call.
		feeder.accept(grammarAccess.getKeywordSelectorAccess().getNamespaceDeclaredNamespaceParserRuleCall_0_0(), semanticObject.getNamespace());
		feeder.accept(grammarAccess.getKeywordSelectorAccess().getNameKeywordParserRuleCall_1_0(), semanticObject.getName());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 34 under the LambdaLiteral or Atomic rule.
	 */
	protected void sequence_LambdaLiteral(ISerializationContext context, LambdaLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 34 as the data of a selector action.
	 */
	protected void sequence_LambdaLiteral_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, LambdaLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 34 when the lambda appears anywhere in the expression chain.
	 */
	protected void sequence_LambdaLiteral_ValueExpression(ISerializationContext context, LambdaLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     LiteralPattern returns LiteralPattern
	 *
	 * Constraint:
	 *     (literal=LiteralValuePattern expression=Expression)
	 */
	protected void sequence_LiteralPattern(ISerializationContext context, LiteralPattern semanticObject) {
		// A literal pattern needs a literal and the shared Pattern expression, and both are
		// checked.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLiteralPattern_Literal()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLiteralPattern_Literal()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The literal goes through the LiteralValuePattern rule call. A BooleanLiteral there
		// matches the LiteralValuePattern branch of case 98 and is fed with isValue.
		feeder.accept(grammarAccess.getLiteralPatternAccess().getLiteralLiteralValuePatternParserRuleCall_1_0(), semanticObject.getLiteral());
		feeder.accept(grammarAccess.getLiteralPatternAccess().getExpressionExpressionParserRuleCall_3_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 86 under the LiteralType rule.
	 */
	protected void sequence_LiteralType(ISerializationContext context, LiteralTypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValuePattern returns AnyDateLiteral
	 *
	 * Constraint:
	 *     value=AnyDateLiteral
	 */
	protected void sequence_LiteralValuePattern(ISerializationContext context, AnyDateLiteral semanticObject) {
		// The LiteralValuePattern overloads mirror the LiteralValue ones and differ in the grammar
		// elements used. This one checks the date value.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The date is bound at path 2_1_0 of LiteralValuePattern.
		feeder.accept(grammarAccess.getLiteralValuePatternAccess().getValueAnyDateLiteralParserRuleCall_2_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValuePattern returns BooleanLiteral
	 *
	 * Constraint:
	 *     value=BooleanLiteral
	 */
	protected void sequence_LiteralValuePattern(ISerializationContext context, BooleanLiteral semanticObject) {
		// The boolean value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is read with isValue and bound at path 3_1_0.
		feeder.accept(grammarAccess.getLiteralValuePatternAccess().getValueBooleanLiteralParserRuleCall_3_1_0(), semanticObject.isValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValuePattern returns IntegerLiteral
	 *
	 * Constraint:
	 *     value=IntegerLiteral
	 */
	protected void sequence_LiteralValuePattern(ISerializationContext context, IntegerLiteral semanticObject) {
		// The integer value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 1_1_0 of LiteralValuePattern.
		feeder.accept(grammarAccess.getLiteralValuePatternAccess().getValueIntegerLiteralParserRuleCall_1_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * For NullLiteral under the LiteralValuePattern rule, case 100 calls this generic overload
	 * rather than a direct feeder.
	 */
	protected void sequence_LiteralValuePattern(ISerializationContext context, NullLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValuePattern returns QuotedStringLiteral
	 *
	 * Constraint:
	 *     value=QuotedStringLiteral
	 */
	protected void sequence_LiteralValuePattern(ISerializationContext context, QuotedStringLiteral semanticObject) {
		// Case 152 sends a QuotedStringLiteral here when its context rule is LiteralValuePattern.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The quoted string is bound at path 5_1_0 of LiteralValuePattern.
		feeder.accept(grammarAccess.getLiteralValuePatternAccess().getValueQuotedStringLiteralParserRuleCall_5_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValuePattern returns RealLiteral
	 *
	 * Constraint:
	 *     value=RealLiteral
	 */
	protected void sequence_LiteralValuePattern(ISerializationContext context, RealLiteral semanticObject) {
		// The real value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 0_1_0, the first LiteralValuePattern alternative.
		feeder.accept(grammarAccess.getLiteralValuePatternAccess().getValueRealLiteralParserRuleCall_0_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValue returns AnyDateLiteral
	 *
	 * Constraint:
	 *     value=AnyDateLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, AnyDateLiteral semanticObject) {
		// LiteralValue overloads serve literals under the Atomic or LiteralValue rule. This one
		// checks the date value.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The date is bound at path 2_1_0 of LiteralValue.
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueAnyDateLiteralParserRuleCall_2_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValue returns AnyRegexLiteral
	 *
	 * Constraint:
	 *     value=AnyRegexLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, AnyRegexLiteral semanticObject) {
		// Case 153 reaches this overload for a regex literal under Atomic or LiteralValue, its
		// only direct route.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyRegexLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyRegexLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The regex value is bound at path 5_1_0 of LiteralValue.
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueAnyRegexLiteralParserRuleCall_5_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValue returns BooleanLiteral
	 *
	 * Constraint:
	 *     value=BooleanLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, BooleanLiteral semanticObject) {
		// The boolean value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is read with isValue and bound at path 3_1_0 of LiteralValue.
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueBooleanLiteralParserRuleCall_3_1_0(), semanticObject.isValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValue returns IntegerLiteral
	 *
	 * Constraint:
	 *     value=IntegerLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, IntegerLiteral semanticObject) {
		// The integer value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 1_1_0. An integer option value fed by sequence_OptionElement through
		// the LiteralValue rule call arrives here.
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueIntegerLiteralParserRuleCall_1_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValue returns NullLiteral
	 *
	 * Constraint:
	 *     value=NullLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, NullLiteral semanticObject) {
		// The null value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 4_1_0 of LiteralValue.
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueNullLiteralParserRuleCall_4_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Contexts:
	 *     LiteralValue returns QuotedStringLiteral
	 *
	 * Constraint:
	 *     value=QuotedStringLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, QuotedStringLiteral semanticObject) {
		// The quoted string value is checked before feeding.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// It is bound at path 6_1_0, the last LiteralValue alternative used in this file.
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueQuotedStringLiteralParserRuleCall_6_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	/**
	 * Constraint:
	 *     value=RealLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, RealLiteral semanticObject) {
		if (errorAcceptor != null) {
			// ITransientValueService.ValueTransient.YES is the same constant as the imported
			// ValueTransient.YES used in the earlier overloads.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The real value is bound at path 0_1_0 of LiteralValue.
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueRealLiteralParserRuleCall_0_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	/**
	 * Reached from case 99 when a date literal appears in the expression chain.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, AnyDateLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 153 when a regex literal appears in the expression chain.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, AnyRegexLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 98 inside the expression chain.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, BooleanLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The date literal as selector data.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, AnyDateLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The regex literal as selector data.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, AnyRegexLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The boolean literal as selector data.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, BooleanLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The integer literal as selector data.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, IntegerLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The null literal as selector data.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, NullLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The quoted string literal as selector data.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, QuotedStringLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The real literal as selector data.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, RealLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 97 inside the expression chain.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, IntegerLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 100 inside the expression chain.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, NullLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 152 inside the expression chain.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, QuotedStringLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 96 inside the expression chain, for example when a real number is the
	 * right operand of a Plus.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, RealLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 85 for every MetadataInjectionExpression.
	 */
	protected void sequence_MetadataInjection(ISerializationContext context, MetadataInjectionExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * ClosedOrderedMultipleKeyValuePairObj under its own rule or Atomic.
	 */
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, ClosedOrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * ClosedSimpleMultipleKeyValuePairObj under its own rule or Atomic.
	 */
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, ClosedSimpleMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * MultipleKeyValuePairObj under its own rule or Atomic.
	 */
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, MultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * OrderedMultipleKeyValuePairObj under its own rule or Atomic.
	 */
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, OrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The closed ordered variant as selector data.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, ClosedOrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The closed simple variant as selector data.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, ClosedSimpleMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The plain variant as selector data.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, MultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The ordered variant as selector data.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, OrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The closed ordered variant inside the expression chain.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, ClosedOrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The closed simple variant inside the expression chain.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, ClosedSimpleMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The plain variant inside the expression chain.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, MultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The ordered variant inside the expression chain. All twelve multiple-pair overloads share
	 * this single-line body.
	 */
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, OrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves every Division from case 127. Both operands are checked and then fed left then right.
	 */
	protected void sequence_MultiplicationDivisionExpression(ISerializationContext context, Division semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDivision_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDivision_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDivision_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDivision_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is bound to the Division action at 1_0_0_1_0, and the right goes
		// through the CoerceExpression rule call at 1_1_0, which Multiply shares.
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getRightCoerceExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Serves every Multiply from case 126, with the same checks as Division.
	 */
	protected void sequence_MultiplicationDivisionExpression(ISerializationContext context, Multiply semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMultiply_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMultiply_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMultiply_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMultiply_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Only the left action, 1_0_0_0_0, differs from the Division overload.
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getRightCoerceExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Serves NamedExpressionPattern from case 111. Name, condition and expression are all required
	 * and checked.
	 */
	protected void sequence_NamedPattern(ISerializationContext context, NamedExpressionPattern semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedExpressionPattern_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedExpressionPattern_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedExpressionPattern_Condition()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedExpressionPattern_Condition()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedExpressionPattern_Expression()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedExpressionPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name is bound to an action element, as left operands are, followed by the condition
		// at 1_3_2_0 and the expression at 1_3_4_0.
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedExpressionPatternNameAction_1_3_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getConditionExpressionParserRuleCall_1_3_2_0(), semanticObject.getCondition());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_3_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Serves NamedLiteralPattern from case 109, checking name, literal and expression.
	 */
	protected void sequence_NamedPattern(ISerializationContext context, NamedLiteralPattern semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedLiteralPattern_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedLiteralPattern_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedLiteralPattern_Literal()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedLiteralPattern_Literal()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedLiteralPattern_Expression()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedLiteralPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The literal goes through the LiteralValuePattern rule call at 1_1_2_0, so cases 96 to
		// 100 and 152 take their LiteralValuePattern branch for it.
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedLiteralPatternNameAction_1_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getLiteralLiteralValuePatternParserRuleCall_1_1_2_0(), semanticObject.getLiteral());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_1_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Serves NamedRegexPattern from case 108, with three required features.
	 */
	protected void sequence_NamedPattern(ISerializationContext context, NamedRegexPattern semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedRegexPattern_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedRegexPattern_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedRegexPattern_Regex()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedRegexPattern_Regex()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedRegexPattern_Expression()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedRegexPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The regex goes through the AnyRegexLiteral rule call at 1_0_2_0, the first NamedPattern
		// alternative.
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedRegexPatternNameAction_1_0_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getRegexAnyRegexLiteralParserRuleCall_1_0_2_0(), semanticObject.getRegex());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_0_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	/**
	 * Serves NamedTypePattern from case 110, checking name, type and expression.
	 */
	protected void sequence_NamedPattern(ISerializationContext context, NamedTypePattern semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Type()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Type()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Expression()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The type goes through the TypeExpression rule call at 1_2_2_0. A value of class
		// TypeExpression is then routed by case 16 to sequence_TypeExpression.
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedTypePatternNameAction_1_2_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getTypeTypeExpressionParserRuleCall_1_2_2_0(), semanticObject.getType());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_2_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Serves NamespaceDirective from case 14. The prefix name and the value are both required.
	 */
	protected void sequence_NamespaceDirective(ISerializationContext context, NamespaceDirective semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name goes through the NamespacePrefix rule call and the value through the
		// NamespaceUri rule call, in that order.
		feeder.accept(grammarAccess.getNamespaceDirectiveAccess().getNameNamespacePrefixParserRuleCall_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamespaceDirectiveAccess().getValueNamespaceUriParserRuleCall_2_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 94, and delegated whole.
	 */
	protected void sequence_ObjectElements(ISerializationContext context, ObjectElements semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 87 under the ObjectSimpleType rule.
	 */
	protected void sequence_ObjectSimpleType(ISerializationContext context, ClosedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 88 under the ObjectSimpleType rule.
	 */
	protected void sequence_ObjectSimpleType(ISerializationContext context, ClosedOrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 24 under the ObjectSimpleType rule.
	 */
	protected void sequence_ObjectSimpleType(ISerializationContext context, ObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 89 under the ObjectSimpleType rule.
	 */
	protected void sequence_ObjectSimpleType(ISerializationContext context, OrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves OptionElement from case 42. The name and the value are both checked.
	 */
	protected void sequence_OptionElement(ISerializationContext context, OptionElement semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name goes through an Identifier rule call and the value through the LiteralValue
		// rule call. An IntegerLiteral value is therefore fed by the LiteralValue overload through
		// case 97.
		feeder.accept(grammarAccess.getOptionElementAccess().getNameIdentifierParserRuleCall_0_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getOptionElementAccess().getValueLiteralValueParserRuleCall_2_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 41. The list of option elements is ordered by the generic sequencer.
	 */
	protected void sequence_Options(ISerializationContext context, Options semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves every Or from case 112, including an Or that is itself the left operand of an Or.
	 */
	protected void sequence_OrExpression(ISerializationContext context, Or semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOr_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOr_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOr_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOr_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is bound to the Or action, and the right goes through the AndExpression
		// rule call, the next level down.
		feeder.accept(grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getOrExpressionAccess().getRightAndExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 31, and delegated whole.
	 */
	protected void sequence_OutputDirective(ISerializationContext context, OutputDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves RegexPattern from case 145. It checks the regex and the shared Pattern expression.
	 */
	protected void sequence_RegexPattern(ISerializationContext context, RegexPattern semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRegexPattern_Regex()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRegexPattern_Regex()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The regex is bound at path 2_0 through AnyRegexLiteral and the expression at 4_0.
		feeder.accept(grammarAccess.getRegexPatternAccess().getRegexAnyRegexLiteralParserRuleCall_2_0(), semanticObject.getRegex());
		feeder.accept(grammarAccess.getRegexPatternAccess().getExpressionExpressionParserRuleCall_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Serves ReifiedIdentifier from case 61. Its single value is required.
	 */
	protected void sequence_ReifiedIdentifier(ISerializationContext context, ReifiedIdentifier semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getReifiedIdentifier_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getReifiedIdentifier_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The value goes through an Identifier rule call at path 1_0.
		feeder.accept(grammarAccess.getReifiedIdentifierAccess().getValueIdentifierParserRuleCall_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Serves GreaterThan from case 119, checking both operands.
	 */
	protected void sequence_RelationalExpression(ISerializationContext context, GreaterThan semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Unlike the additive operators, each relational alternative has its own right element.
		// GreaterThan uses the AdditiveExpression call at 1_2_2_0.
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_2_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Serves GreaterThanEqual from case 120.
	 */
	protected void sequence_RelationalExpression(ISerializationContext context, GreaterThanEqual semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left action is at 1_3_0 and the right rule call at 1_3_2_0, both in the fourth
		// alternative.
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_3_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Serves Is from case 121. Its features are element and type rather than left and right.
	 */
	protected void sequence_RelationalExpression(ISerializationContext context, Is semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIs_Element()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIs_Element()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIs_Type()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIs_Type()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The element is bound to the Is action at 1_4_0 and the type through the TypeExpression
		// rule call at 1_4_2_0. The type is therefore sequenced under the TypeExpression rule, not
		// the expression chain.
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0(), semanticObject.getElement());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getTypeTypeExpressionParserRuleCall_1_4_2_0(), semanticObject.getType());
		feeder.finish();
	}
	
	
	/**
	 * Serves LessThan from case 117.
	 */
	protected void sequence_RelationalExpression(ISerializationContext context, LessThan semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThan_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThan_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThan_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThan_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// LessThan uses the first alternative, with its left action at 1_0_0 and its right call at
		// 1_0_2_0.
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_0_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Serves LessThanEqual from case 118.
	 */
	protected void sequence_RelationalExpression(ISerializationContext context, LessThanEqual semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left action is at 1_1_0 and the right rule call at 1_1_2_0.
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_1_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Reached from case 37, and delegated whole.
	 */
	protected void sequence_Schema(ISerializationContext context, Schema semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 143 for SimpleSelector, under a method name that omits the class name.
	 */
	protected void sequence_Selector(ISerializationContext context, SimpleSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 39 for SimpleSchemaElement.
	 */
	protected void sequence_SimpleSchemaElement(ISerializationContext context, SimpleSchemaElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Direct route for SingleKeyValuePairObj under its own rule or Atomic. Its one required
	 * feature is the object element.
	 */
	protected void sequence_SingleKeyValuePairObj(ISerializationContext context, SingleKeyValuePairObj semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSingleKeyValuePairObj_ObjectElement()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSingleKeyValuePairObj_ObjectElement()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The object element goes through the KeyValuePair rule call, so case 48 takes its
		// KeyValuePair branch and sequence_KeyValuePair writes key then value.
		feeder.accept(grammarAccess.getSingleKeyValuePairObjAccess().getObjectElementKeyValuePairParserRuleCall_0(), semanticObject.getObjectElement());
		feeder.finish();
	}
	
	
	/**
	 * The single-pair object as selector data.
	 */
	protected void sequence_SingleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, SingleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The single-pair object inside the expression chain.
	 */
	protected void sequence_SingleKeyValuePairObj_ValueExpression(ISerializationContext context, SingleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves StringSelector from case 67. The features checked are the same supertype features as
	 * in KeywordSelector.
	 */
	protected void sequence_StringSelector(ISerializationContext context, StringSelector semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The namespace goes through the DeclaredNamespace call and the name through the StringLiteral
	// call at 1_0, the only element that differs from KeywordSelector.
	feeder.accept(grammarAccess.getStringSelectorAccess().getNamespaceDeclaredNamespaceParserRuleCall_0_0(), semanticObject.getNamespace());
	feeder.accept(grammarAccess.getStringSelectorAccess().getNameStringLiteralParserRuleCall_1_0(), semanticObject.getName());
	feeder.finish();
	}
	
	
	/**
	 * Reached from case 32, and delegated whole.
	 */
	protected void sequence_TypeDirective(ISerializationContext context, TypeDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 16 under the TypeExpression or FunctionTypeParameter rule. These are the
	 * contexts into which the type-carrying feeders above pass their types.
	 */
	protected void sequence_TypeExpression(ISerializationContext context, TypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 35.
	 */
	protected void sequence_TypeParameterList(ISerializationContext context, TypeParameterList semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 36.
	 */
	protected void sequence_TypeParameterType(ISerializationContext context, TypeParameterType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves TypePattern from case 144. It checks the type and the shared Pattern expression.
	 */
	protected void sequence_TypePattern(ISerializationContext context, TypePattern semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getTypePattern_Type())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getTypePattern_Type()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The type is bound at path 2_0 through TypeExpression and the expression at 4_0.
	feeder.accept(grammarAccess.getTypePatternAccess().getTypeTypeExpressionParserRuleCall_2_0(), semanticObject.getType());
	feeder.accept(grammarAccess.getTypePatternAccess().getExpressionExpressionParserRuleCall_4_0(), semanticObject.getExpression());
	feeder.finish();
	}
	
	
	/**
	 * Reached from case 28 under the TypeReference rule.
	 */
	protected void sequence_TypeReference(ISerializationContext context, TypeReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves DoBlock from case 135. Its only required feature is the body.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, DoBlock semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDoBlock_Body())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDoBlock_Body()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The body is bound through the Body rule call at 6_3_0, the seventh UnaryExpression
	// alternative, so case 1 routes it to sequence_Body.
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getBodyBodyParserRuleCall_6_3_0(), semanticObject.getBody());
	feeder.finish();
	}
	
	
	/**
	 * Serves If from case 133. The condition and both branches are required and checked one by
	 * one.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, If semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIf_Condition())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIf_Condition()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIf_TrueStatement())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIf_TrueStatement()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIf_FalseStatement())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIf_FalseStatement()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// Condition, true statement and false statement are fed in that order at 4_3_0, 4_5_0 and
	// 4_7_0, all through Expression rule calls.
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getConditionExpressionParserRuleCall_4_3_0(), semanticObject.getCondition());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getTrueStatementExpressionParserRuleCall_4_5_0(), semanticObject.getTrueStatement());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getFalseStatementExpressionParserRuleCall_4_7_0(), semanticObject.getFalseStatement());
	feeder.finish();
	}
	
	
	/**
	 * Serves Negated from case 131, checking its single operand.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, Negated semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNegated_Expression())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNegated_Expression()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The operand is bound at 2_2_0 of UnaryExpression through an OrExpression rule call.
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getExpressionOrExpressionParserRuleCall_2_2_0(), semanticObject.getExpression());
	feeder.finish();
	}
	
	
	/**
	 * Serves UnaryMinus from case 130.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, UnaryMinus semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getUnaryMinus_Expression())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getUnaryMinus_Expression()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// Its operand is bound at 1_2_0, the alternative before Negated, also through an OrExpression
	// rule call.
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getExpressionOrExpressionParserRuleCall_1_2_0(), semanticObject.getExpression());
	feeder.finish();
	}
	
	
	/**
	 * Reached from case 129, where UndefinedExpression is delegated whole.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, UndefinedExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves Unless from case 134. It has the same three required features as If.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, Unless semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getUnless_Condition())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getUnless_Condition()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getUnless_TrueStatement())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getUnless_TrueStatement()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getUnless_FalseStatement())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getUnless_FalseStatement()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The three values are fed in If's order but at the fifth alternative's paths 5_3_0, 5_5_0 and
	// 5_7_0.
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getConditionExpressionParserRuleCall_5_3_0(), semanticObject.getCondition());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getTrueStatementExpressionParserRuleCall_5_5_0(), semanticObject.getTrueStatement());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getFalseStatementExpressionParserRuleCall_5_7_0(), semanticObject.getFalseStatement());
	feeder.finish();
	}
	
	
	/**
	 * Reached from case 132, where Using is delegated whole.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, Using semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 57 for every UpdateCase.
	 */
	protected void sequence_UpdateCase(ISerializationContext context, UpdateCase semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 107 for ArrayIndexSelector.
	 */
	protected void sequence_UpdateSelectorExpression(ISerializationContext context, ArrayIndexSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 106 for PropertyUpdateSelector.
	 */
	protected void sequence_UpdateSelectorExpression(ISerializationContext context, PropertyUpdateSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 138 when a bracket selector sits in the expression chain.
	 */
	protected void sequence_ValueExpression(ISerializationContext context, BracketSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A bracket selector as the data of another selector action.
	 */
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, BracketSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A descendant selector as selector data, reached from case 136.
	 */
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DescendantSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A dot selector as selector data, reached from case 137.
	 */
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DotSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A dynamic selector as selector data, reached from case 139.
	 */
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DynamicSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A filter selector as selector data, reached from case 140.
	 */
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, FilterSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A value selector as selector data, reached from case 141.
	 */
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, ValueSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The descendant selector inside the expression chain.
	 */
	protected void sequence_ValueExpression(ISerializationContext context, DescendantSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The dot selector inside the expression chain.
	 */
	protected void sequence_ValueExpression(ISerializationContext context, DotSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The dynamic selector inside the expression chain.
	 */
	protected void sequence_ValueExpression(ISerializationContext context, DynamicSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The filter selector inside the expression chain.
	 */
	protected void sequence_ValueExpression(ISerializationContext context, FilterSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The value selector inside the expression chain.
	 */
	protected void sequence_ValueExpression(ISerializationContext context, ValueSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 74 when a variable reference is the data of a selector action.
	 */
	protected void sequence_ValueExpression_VariableReference_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, VariableReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from case 74 inside the expression chain, as in the Plus trace where the reference
	 * is the inner left operand.
	 */
	protected void sequence_ValueExpression_VariableReference(ISerializationContext context, VariableReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves VariableDefinition from case 77. The name and the initial value are both required.
	 */
	protected void sequence_VariableDefinition(ISerializationContext context, VariableDefinition semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_Name())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_Name()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_InitialValue())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_InitialValue()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The name goes through an Identifier rule call at 1_0 and the initial value through an
	// Expression rule call at 3_0.
	feeder.accept(grammarAccess.getVariableDefinitionAccess().getNameIdentifierParserRuleCall_1_0(), semanticObject.getName());
	feeder.accept(grammarAccess.getVariableDefinitionAccess().getInitialValueExpressionParserRuleCall_3_0(), semanticObject.getInitialValue());
	feeder.finish();
	}
	
	
	/**
	 * Reached from case 15, and delegated whole.
	 */
	protected void sequence_VariableDirective(ISerializationContext context, VariableDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Direct route for VariableReference under the Atomic, Variable or VariableReference rule. Its
	 * reference value is required.
	 */
	protected void sequence_VariableReference(ISerializationContext context, VariableReference semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVariableReference_Reference())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVariableReference_Reference()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The reference is bound through the FullQualifiedTypeName rule call at path 1_0.
	feeder.accept(grammarAccess.getVariableReferenceAccess().getReferenceFullQualifiedTypeNameParserRuleCall_1_0(), semanticObject.getReference());
	feeder.finish();
	}
	
	
	/**
	 * Serves VersionDirective from case 13. Its single version value is checked first.
	 */
	protected void sequence_VersionDirective(ISerializationContext context, VersionDirective semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVersionDirective_Version())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVersionDirective_Version()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The version goes through the VersionNumber rule call at path 0, the first element of the
	// rule.
	feeder.accept(grammarAccess.getVersionDirectiveAccess().getVersionVersionNumberParserRuleCall_0(), semanticObject.getVersion());
	feeder.finish();
	}
}
