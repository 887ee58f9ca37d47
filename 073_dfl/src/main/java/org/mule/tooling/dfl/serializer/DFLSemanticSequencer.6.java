package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;
import org.mule.tooling.dfl.dFL.ClosedObjectSimpleType;
import org.mule.tooling.dfl.dFL.ClosedOrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.GreaterThan;
import org.mule.tooling.dfl.dFL.GreaterThanEqual;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.LessThan;
import org.mule.tooling.dfl.dFL.LessThanEqual;
import org.mule.tooling.dfl.dFL.NamedTypePattern;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectSimpleType;
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.OrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.RegexPattern;
import org.mule.tooling.dfl.dFL.ReifiedIdentifier;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.SimpleSchemaElement;
import org.mule.tooling.dfl.dFL.SimpleSelector;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

/**
 * Serializes DFL model objects back into token sequences. Each sequence_X method handles one
 * grammar rule, and the overloads of that rule are picked by the runtime type of the semantic
 * object.
 */
@SuppressWarnings("all")
public class DFLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Supplies the grammar elements that each feeder call binds a value to. Calls made before
	 * injection would fail on a null reference.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	/**
	 * Writes the name, type and expression of a named type pattern. All three are required, so
	 * they are fed as one fixed sequence.
	 */
	protected void sequence_NamedPattern(ISerializationContext context, NamedTypePattern semanticObject) {
		// A null errorAcceptor means the caller does not collect diagnostics. A missing feature is
		// only reported, never fatal here, and the feeder below still runs with whatever value the
		// getter returns.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Type()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Type()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Expression()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamedTypePattern_Expression()));
		}
		// The feeder records values against grammar elements. The accept calls must follow the
		// element order of the rule, or the emitted text will not match the grammar.
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name is bound to an action element rather than a rule call. This action wraps the
		// previously parsed node into a NamedTypePattern.
		feeder.accept(grammarAccess.getNamedPatternAccess().getNamedTypePatternNameAction_1_2_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamedPatternAccess().getTypeTypeExpressionParserRuleCall_1_2_2_0(), semanticObject.getType());
		feeder.accept(grammarAccess.getNamedPatternAccess().getExpressionExpressionParserRuleCall_1_2_4_0(), semanticObject.getExpression());
		// Nothing is emitted until finish is called. Omitting it drops this object's output.
		feeder.finish();
	}
	
	
	/**
	 * The namespace prefix is written before the URI, matching their order in the directive rule.
	 */
	protected void sequence_NamespaceDirective(ISerializationContext context, NamespaceDirective semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNamespaceDirective_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getNamespaceDirectiveAccess().getNameNamespacePrefixParserRuleCall_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getNamespaceDirectiveAccess().getValueNamespaceUriParserRuleCall_2_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Rules whose features may be optional, repeated or alternative cannot be fed as one fixed
	 * sequence, so the generic sequencer derives the sequence from the grammar constraints
	 * instead.
	 */
	protected void sequence_ObjectElements(ISerializationContext context, ObjectElements semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * One ObjectSimpleType rule can yield four object types (closed or open, ordered or not). Each
	 * type has its own overload so the matching grammar variant is chosen.
	 */
	protected void sequence_ObjectSimpleType(ISerializationContext context, ClosedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ObjectSimpleType(ISerializationContext context, ClosedOrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ObjectSimpleType(ISerializationContext context, ObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ObjectSimpleType(ISerializationContext context, OrderedObjectSimpleType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_OptionElement(ISerializationContext context, OptionElement semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Name()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOptionElement_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getOptionElementAccess().getNameIdentifierParserRuleCall_0_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getOptionElementAccess().getValueLiteralValueParserRuleCall_2_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Options holds a list of option elements, so its length varies and it is left to the generic
	 * sequencer.
	 */
	protected void sequence_Options(ISerializationContext context, Options semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The left operand is bound through the assigned action that makes Or left-associative. For a
	 * or b or c, the outer Or's left is the Or for a or b.
	 */
	protected void sequence_OrExpression(ISerializationContext context, Or semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOr_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOr_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getOr_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getOr_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Left must be fed before right, because the action element precedes the right-hand
		// AndExpression in the rule.
		feeder.accept(grammarAccess.getOrExpressionAccess().getOrLeftAction_1_0_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getOrExpressionAccess().getRightAndExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	protected void sequence_OutputDirective(ISerializationContext context, OutputDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_RegexPattern(ISerializationContext context, RegexPattern semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRegexPattern_Regex()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRegexPattern_Regex()));
			// Expression is declared on the Pattern supertype, which is why its feature accessor
			// differs from the regex one above.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The regex is fed as an AnyRegexLiteral rule call, so its text is serialized by that
		// rule's value converter.
		feeder.accept(grammarAccess.getRegexPatternAccess().getRegexAnyRegexLiteralParserRuleCall_2_0(), semanticObject.getRegex());
		feeder.accept(grammarAccess.getRegexPatternAccess().getExpressionExpressionParserRuleCall_4_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	protected void sequence_ReifiedIdentifier(ISerializationContext context, ReifiedIdentifier semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getReifiedIdentifier_Value()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getReifiedIdentifier_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getReifiedIdentifierAccess().getValueIdentifierParserRuleCall_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * All relational overloads share the RelationalExpression rule. Only the alternative index in
	 * the element names differs: 1_0 is less-than, 1_1 less-or-equal, 1_2 greater-than, 1_3
	 * greater-or-equal and 1_4 is.
	 */
	protected void sequence_RelationalExpression(ISerializationContext context, GreaterThan semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThan_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getGreaterThanLeftAction_1_2_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_2_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	protected void sequence_RelationalExpression(ISerializationContext context, GreaterThanEqual semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getGreaterThanEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getGreaterThanEqualLeftAction_1_3_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_3_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Unlike the comparisons, Is pairs an element with a type expression rather than two additive
	 * expressions.
	 */
	protected void sequence_RelationalExpression(ISerializationContext context, Is semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIs_Element()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIs_Element()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIs_Type()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIs_Type()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The element is the already parsed left-hand operand, attached through the rule's action.
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getIsElementAction_1_4_0(), semanticObject.getElement());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getTypeTypeExpressionParserRuleCall_1_4_2_0(), semanticObject.getType());
		feeder.finish();
	}
	
	
	protected void sequence_RelationalExpression(ISerializationContext context, LessThan semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThan_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThan_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThan_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThan_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getLessThanLeftAction_1_0_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_0_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	protected void sequence_RelationalExpression(ISerializationContext context, LessThanEqual semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Left()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Right()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLessThanEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getLessThanEqualLeftAction_1_1_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getRelationalExpressionAccess().getRightAdditiveExpressionParserRuleCall_1_1_2_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	protected void sequence_Schema(ISerializationContext context, Schema semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Selector(ISerializationContext context, SimpleSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_SimpleSchemaElement(ISerializationContext context, SimpleSchemaElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * In this context the object consists of exactly one key-value pair, so a single fixed feed
	 * suffices.
	 */
	protected void sequence_SingleKeyValuePairObj(ISerializationContext context, SingleKeyValuePairObj semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSingleKeyValuePairObj_ObjectElement()) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSingleKeyValuePairObj_ObjectElement()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getSingleKeyValuePairObjAccess().getObjectElementKeyValuePairParserRuleCall_0(), semanticObject.getObjectElement());
		feeder.finish();
	}
	
	
	/**
	 * The same SingleKeyValuePairObj type reaches this overload when it appears as the start of a
	 * selector chain. Those selector alternatives make the shape variable, so the generic
	 * sequencer is used.
	 */
	protected void sequence_SingleKeyValuePairObj_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, SingleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * This is the value-expression context without selectors. It is still variable in shape, so it
	 * goes through the generic sequencer.
	 */
	protected void sequence_SingleKeyValuePairObj_ValueExpression(ISerializationContext context, SingleKeyValuePairObj semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
}
