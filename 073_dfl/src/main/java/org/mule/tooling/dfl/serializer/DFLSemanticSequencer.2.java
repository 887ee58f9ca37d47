package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService.ValueTransient;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.AnnotatedDirective;
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.AnnotationDirective;
import org.mule.tooling.dfl.dFL.AnnotationParameter;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayDeconstructPattern;
import org.mule.tooling.dfl.dFL.ArrayElements;
import org.mule.tooling.dfl.dFL.ArrayEmptyPattern;
import org.mule.tooling.dfl.dFL.ArrayTail;
import org.mule.tooling.dfl.dFL.ArrayType;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeType;
import org.mule.tooling.dfl.dFL.AttributeTypes;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.ClosedObjectSimpleType;
import org.mule.tooling.dfl.dFL.ClosedOrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.ConditionalArrayElement;
import org.mule.tooling.dfl.dFL.ConditionalAttribute;
import org.mule.tooling.dfl.dFL.ConditionalSchemaElement;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.FunctionType;
import org.mule.tooling.dfl.dFL.LeftShift;
import org.mule.tooling.dfl.dFL.LiteralTypeExpression;
import org.mule.tooling.dfl.dFL.Minus;
import org.mule.tooling.dfl.dFL.ObjectSimpleType;
import org.mule.tooling.dfl.dFL.OrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.RightShift;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

/**
 * Silences all compiler warnings for the whole class.
 */
@SuppressWarnings("all")
public class DFLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Filled by Guice injection; an instance built without the injector leaves this null, and
	 * every feeder.accept call below would then throw a NullPointerException.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	/**
	 * Contexts:
	 *     AdditiveExpression returns LeftShift
	 *     AdditiveExpression.LeftShift_1_0_0_3_0 returns LeftShift
	 *
	 * Constraint:
	 *     (left=AdditiveExpression_LeftShift_1_0_0_3_0 right=MultiplicationDivisionExpression)
	 */
	protected void sequence_AdditiveExpression(ISerializationContext context, LeftShift semanticObject) {
		// The check runs only when an error acceptor is set; with none, feeding goes ahead even if
		// a required value is transient. Only ValueTransient.YES is reported, so NO and PREFERABLY
		// pass without a diagnostic.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLeftShift_Right()));
		}
		// The feeder only writes elements in grammar order, so the accept calls must keep left
		// before right; swapping them would not match the constraint in the comment above.
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is fed against the assigned action, not a rule call, because the
		// grammar builds this node around the operand it has already parsed; the action chosen
		// also decides which operator is written out.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getLeftShiftLeftAction_1_0_0_3_0(), semanticObject.getLeft());
		// All four additive overloads feed the right operand against this same rule call, since
		// the operand follows the operator whatever that operator is; only the left action differs
		// between them.
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getRightMultiplicationDivisionExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		// Must be called after every required value has been accepted.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMinus_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMinus_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMinus_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMinus_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPlus_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPlus_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPlus_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPlus_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getAdditiveExpressionAccess().getPlusLeftAction_1_0_0_0_0(), semanticObject.getLeft());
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRightShift_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRightShift_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRightShift_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRightShift_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnd_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnd_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnd_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnd_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand of And goes through the assigned action, the right one through the
		// EqualityExpression rule call, in that order.
		feeder.accept(grammarAccess.getAndExpressionAccess().getAndLeftAction_1_0_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getAndExpressionAccess().getRightEqualityExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * The constraint here has optional or repeated parts that a fixed list of accept calls cannot
	 * express, so the generic sequencer works out the element order from the grammar for this
	 * context.
	 */
	protected void sequence_AnnotatedDirective(ISerializationContext context, AnnotatedDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_AnnotationDirective(ISerializationContext context, AnnotationDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_AnnotationParameter(ISerializationContext context, AnnotationParameter semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Annotation(ISerializationContext context, Annotation semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getArrayTail_TailExpression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getArrayTail_TailExpression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Index 1_0 means the tail expression is the second element of the rule; the first carries
		// no value and so is not accepted here.
		feeder.accept(grammarAccess.getArrayTailAccess().getTailExpressionExpressionParserRuleCall_1_0(), semanticObject.getTailExpression());
		feeder.finish();
	}
	
	
	protected void sequence_ArrayType(ISerializationContext context, ArrayType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Same as the overload above, but for the context where an ArrayType also stands for a
	 * BasicTypeExpression.
	 */
	protected void sequence_ArrayType_BasicTypeExpression(ISerializationContext context, ArrayType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Array(ISerializationContext context, Array semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Array_ValueExpression(ISerializationContext context, Array semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The long name lists every context in which an Array shares one constraint, the value
	 * expression and each selector, so one generic call covers all of them; the overload for Array
	 * above is a separate entry point.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Type()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAttributeType_Type()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Name at index 2_0 is fed before type at 5_0; the elements in between are not assignments
		// and need no accept call.
		feeder.accept(grammarAccess.getAttributeTypeAccess().getNameStringLiteralParserRuleCall_2_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getAttributeTypeAccess().getTypeTypeExpressionParserRuleCall_5_0(), semanticObject.getType());
		feeder.finish();
	}
	
	
	protected void sequence_AttributeTypes(ISerializationContext context, AttributeTypes semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Attribute(ISerializationContext context, Attribute semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Attributes(ISerializationContext context, Attributes semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BasicTypeExpression_EnclosedTypeExpression_TypeExpression(ISerializationContext context, TypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BasicTypeExpression_FunctionType(ISerializationContext context, FunctionType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BasicTypeExpression_LiteralType(ISerializationContext context, LiteralTypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * These four overloads differ only in the semantic type, and Java picks one by the static type
	 * of the argument; each hands its object to the generic sequencer.
	 */
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, ClosedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, ClosedOrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, ObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BasicTypeExpression_ObjectSimpleType(ISerializationContext context, OrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BasicTypeExpression_TypeReference(ISerializationContext context, TypeReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Body(ISerializationContext context, Body semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ClojureOperatorOrOrExpression(ISerializationContext context, ClojureOperatorOrOrExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ClojureOperator(ISerializationContext context, ClojureOperator semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The As node is sequenced in the CoerceExpression context; its layout comes from the grammar,
	 * not from fixed accept calls here.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Expression()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Condition()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getConditionalArrayElement_Condition()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Expression is fed before condition because its grammar element comes first, as the
		// indices 0_0_1_0 and 1_0 show; reversing the calls breaks the order the feeder expects.
		feeder.accept(grammarAccess.getConditionalArrayElementAccess().getExpressionExpressionParserRuleCall_0_0_1_0(), semanticObject.getExpression());
		feeder.accept(grammarAccess.getConditionalArrayElementAccess().getConditionExpressionParserRuleCall_1_0(), semanticObject.getCondition());
		feeder.finish();
	}
	
	
	protected void sequence_ConditionalAttribute(ISerializationContext context, ConditionalAttribute semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getContent_Element()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getContent_Element()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// A single required element, fed through the Expression rule call at index 0.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeclaredNamespace_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeclaredNamespace_Name()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Name is fed through the Identifier rule call, so it is written out as the Identifier
		// rule expects.
		feeder.accept(grammarAccess.getDeclaredNamespaceAccess().getNameIdentifierParserRuleCall_0_0(), semanticObject.getName());
		feeder.finish();
	}
	
	
	/**
	 * Unlike the ArrayEmptyPattern overload below, this pattern's constraint cannot be fed as a
	 * fixed sequence, so it goes to the generic sequencer.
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
		if (errorAcceptor != null) {
			// The feature checked belongs to DeconstructPattern, the type that declares
			// expression, not to ArrayEmptyPattern itself.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The one required value of this pattern, as in the constraint above.
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getExpressionExpressionParserRuleCall_0_1_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
}
