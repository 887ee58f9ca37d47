package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.AnyRegexLiteral;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.ClosedOrderedMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ClosedSimpleMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Division;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.MetadataInjectionExpression;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Multiply;
import org.mule.tooling.dfl.dFL.NamedExpressionPattern;
import org.mule.tooling.dfl.dFL.NamedLiteralPattern;
import org.mule.tooling.dfl.dFL.NamedRegexPattern;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.OrderedMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

/**
 * Turns parsed DFL objects back into text for Xtext serialization. Each sequence_ method handles
 * one semantic type within a set of grammar contexts. Java overloading picks the method by the
 * object's static type, so the same name appears once per type.
 */
public class DFLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Every grammar element handed to a feeder comes from this accessor. The getter names encode
	 * element positions in the grammar, so reshaping a rule renames them and every call below must
	 * follow.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	/**
	 * Constraint:
	 *     value=RealLiteral
	 */
	protected void sequence_LiteralValue(ISerializationContext context, RealLiteral semanticObject) {
		// Diagnostics are only collected when an error acceptor is installed. With none,
		// sequencing goes ahead without checking for missing values.
		if (errorAcceptor != null) {
			// A value marked transient YES would never be written, yet the constraint requires it.
			// It is reported as missing, but sequencing still continues and the feeder may then
			// receive an absent value.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()));
		}
		// The feeder binds each value to the exact grammar element it was parsed from. This
		// single-element constraint needs no backtracking.
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueRealLiteralParserRuleCall_0_1_0(), semanticObject.getValue());
		// finish() must follow the last accept(). Without it the collected tokens are not handed
		// on, and the object produces no output.
		feeder.finish();
	}
	
	/**
	 * Literals reachable both as a LiteralValue and as a ValueExpression have more than one
	 * possible shape. They are left to the generic sequencer, which searches the constraint
	 * instead of feeding fixed elements.
	 */
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, AnyDateLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, AnyRegexLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, BooleanLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Same delegation as the shorter overloads, but for contexts where the literal may also start
	 * a selector chain (bracket, descendant, dot, dynamic, filter or value selector). The long
	 * name lists every context that shares this constraint.
	 */
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, AnyDateLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, AnyRegexLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, BooleanLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, IntegerLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, NullLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, QuotedStringLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, RealLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, IntegerLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, NullLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, QuotedStringLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_LiteralValue_ValueExpression(ISerializationContext context, RealLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Metadata injection has no fixed element sequence here, so the generic sequencer chooses the
	 * serialization.
	 */
	protected void sequence_MetadataInjection(ISerializationContext context, MetadataInjectionExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The four object-literal types share one rule name but are distinct classes. Each needs its
	 * own overload, and all fall back to generic sequencing because their key/value pairs vary in
	 * count.
	 */
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, ClosedOrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, ClosedSimpleMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, MultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj(ISerializationContext context, OrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, ClosedOrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, ClosedSimpleMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, MultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, OrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, ClosedOrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, ClosedSimpleMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, MultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_MultipleKeyValuePairObj_ValueExpression(ISerializationContext context, OrderedMultipleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Division and Multiply share the right-hand rule call and differ only in the action that
	 * wraps the left operand. That action is what decides which operator gets written.
	 */
	protected void sequence_MultiplicationDivisionExpression(ISerializationContext context, Division semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDivision_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDivision_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDivision_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDivision_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand goes through the Division left action, not a rule call. Passing the
		// Multiply action here would print the wrong operator between the same operands.
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getDivisionLeftAction_1_0_0_1_0(), semanticObject.getLeft());
		// The right operand is one CoerceExpression, so chained operations such as a / b / c nest
		// on the left: (a / b) / c keeps a / b as the left of the outer Division.
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getRightCoerceExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		// Accept order must match the grammar: left, then right. Swapping the two calls would
		// reverse the operands in the output.
		feeder.finish();
	}
	
	
	/**
	 * Mirror of the Division case. Only the left action getter differs, and the right-hand element
	 * is the same shared CoerceExpression call.
	 */
	protected void sequence_MultiplicationDivisionExpression(ISerializationContext context, Multiply semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMultiply_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMultiply_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getMultiply_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getMultiply_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The Multiply left action selects the multiplication operator for this node.
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getMultiplyLeftAction_1_0_0_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getMultiplicationDivisionExpressionAccess().getRightCoerceExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Expression patterns need a name, a condition and a result expression. All three are checked
	 * before sequencing, and a transient one is reported but not skipped.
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
		// The name is bound to the grammar action that creates the pattern node. Condition and
		// expression follow in grammar order, and reordering these accepts would put the text in
		// the wrong place.
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedExpressionPatternNameAction_1_3_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getConditionExpressionParserRuleCall_1_3_2_0(), semanticObject.getCondition());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_3_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Literal patterns take a different branch of NamedPattern than expression and regex patterns.
	 * Their getters must come from that same branch, or the feeder would be mixing elements from
	 * different alternatives.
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
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedLiteralPatternNameAction_1_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getLiteralLiteralValuePatternParserRuleCall_1_1_2_0(), semanticObject.getLiteral());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_1_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Regex patterns use a third branch of NamedPattern, where the regex is an AnyRegexLiteral
	 * rule call. The name, regex and expression accepts must stay in that order.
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
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedRegexPatternNameAction_1_0_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getRegexAnyRegexLiteralParserRuleCall_1_0_2_0(), semanticObject.getRegex());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_0_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
}
