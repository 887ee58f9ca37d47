package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService.ValueTransient;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.AnyRegexLiteral;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.KeyValuePairType;
import org.mule.tooling.dfl.dFL.KeywordSelector;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.LiteralPattern;
import org.mule.tooling.dfl.dFL.LiteralTypeExpression;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

/**
 * Writes DFL model objects back out as token sequences. Each sequence_ method handles one rule and
 * type pair. Constraints with a fixed list of required values are fed value by value. The others
 * go to the generic sequencer.
 */
@SuppressWarnings("all")
public class DFLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Filled by Guice field injection. Instances must come from the injector, or every grammar
	 * accessor call below fails on a null field.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	/**
	 * Contexts:
	 *     KeyExpression returns AnyDateLiteral
	 *
	 * Constraint:
	 *     value=AnyDateLiteral
	 */
	protected void sequence_KeyExpression(ISerializationContext context, AnyDateLiteral semanticObject) {
		if (errorAcceptor != null) {
			// A transient value would be left out of the output, yet the constraint requires it,
			// so the gap is reported as a missing feature value. Reporting does not end the
			// method, and the feeder below still runs. When errorAcceptor is null, no checks are
			// made at all.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()));
		}
		// The context decides which rule the fed values belong to. The same object type is
		// sequenced differently for KeyExpression, LiteralValuePattern and LiteralValue.
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Each literal type has its own rule call inside KeyExpression. The accessor must match
		// the object's type, or the value is tied to the wrong alternative.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueAnyDateLiteralParserRuleCall_0_4_1_0(), semanticObject.getValue());
		// Ends this object's sequence. Every feeder created here is finished only after all of its
		// values are accepted.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// BooleanLiteral exposes its value through isValue. A primitive boolean is passed, so the
		// value fed is never null.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getStringLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getStringLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Key expressions take a StringLiteral here. The pattern and value rules below take a
		// QuotedStringLiteral instead, each with its own overload.
		feeder.accept(grammarAccess.getKeyExpressionAccess().getValueStringLiteralParserRuleCall_0_0_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * The generic sequencer works out the order of values from the grammar constraint itself. No
	 * per-feature transient checks are made in this method.
	 */
	protected void sequence_KeyValuePairType(ISerializationContext context, KeyValuePairType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Same generic path, used for a TypeReference in the combined KeyValuePairType and
	 * TypeReference context.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getKeyValuePair_Key()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getKeyValuePair_Key()));
			// The value feature is declared on the ObjectElement supertype, so its transient check
			// uses the ObjectElement feature rather than one declared on KeyValuePair.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectElement_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectElement_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The two accept calls must stay in this order. The feeder takes values in grammar order,
		// key before value, and swapping them would not match the KeyValuePair rule.
		feeder.accept(grammarAccess.getKeyValuePairAccess().getKeyKeyParserRuleCall_1_0(), semanticObject.getKey());
		feeder.accept(grammarAccess.getKeyValuePairAccess().getValueExpressionParserRuleCall_3_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * KeyValuePair in the combined KeyValuePair and ObjectElement context skips the fixed
	 * two-value feed used in sequence_KeyValuePair.
	 */
	protected void sequence_KeyValuePair_ObjectElement(ISerializationContext context, KeyValuePair semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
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
		if (errorAcceptor != null) {
			// Namespace and name come from two different supertypes, SelectorWithNameSpace and
			// SelectorOrFunction. The constraint has no optional part, so both are checked.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Namespace is fed before the keyword name, in the order the KeywordSelector constraint
		// lists them.
		feeder.accept(grammarAccess.getKeywordSelectorAccess().getNamespaceDeclaredNamespaceParserRuleCall_0_0(), semanticObject.getNamespace());
		feeder.accept(grammarAccess.getKeywordSelectorAccess().getNameKeywordParserRuleCall_1_0(), semanticObject.getName());
		feeder.finish();
	}
	
	
	protected void sequence_LambdaLiteral(ISerializationContext context, LambdaLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The name lists every context this LambdaLiteral path covers: value expression and each
	 * selector position. All of them use the generic sequencer.
	 */
	protected void sequence_LambdaLiteral_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, LambdaLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getLiteralPattern_Literal()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getLiteralPattern_Literal()));
			// The expression feature is declared on the Pattern supertype.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Literal first, then expression, matching the LiteralPattern constraint order.
		feeder.accept(grammarAccess.getLiteralPatternAccess().getLiteralLiteralValuePatternParserRuleCall_1_0(), semanticObject.getLiteral());
		feeder.accept(grammarAccess.getLiteralPatternAccess().getExpressionExpressionParserRuleCall_3_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The rule call index picks the date alternative within LiteralValuePattern. It is
		// unrelated to the KeyExpression index for the same literal type.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getLiteralValuePatternAccess().getValueIntegerLiteralParserRuleCall_1_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * NullLiteral inside a LiteralValuePattern takes the generic path, while the LiteralValue
	 * overload for NullLiteral feeds its value directly. A change to one does not carry over to
	 * the other.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getRealLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyDateLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Same date literal type, but fed through the LiteralValue rule. The context passed in
		// decides which overload family applies.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getAnyRegexLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getAnyRegexLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Regex literals have an overload only in the LiteralValue family, not in KeyExpression or
		// LiteralValuePattern.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getBooleanLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getIntegerLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNullLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The transient check above reports a missing null value, but the value is still fed.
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
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getQuotedStringLiteral_Value()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getLiteralValueAccess().getValueQuotedStringLiteralParserRuleCall_6_1_0(), semanticObject.getValue());
		feeder.finish();
	}
}
