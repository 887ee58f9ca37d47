package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;
import org.mule.tooling.dfl.dFL.ArrayIndexSelector;
import org.mule.tooling.dfl.dFL.BracketSelector;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DescendantSelector;
import org.mule.tooling.dfl.dFL.DoBlock;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dfl.dFL.Negated;
import org.mule.tooling.dfl.dFL.PropertyUpdateSelector;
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
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.ValueSelector;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.VersionDirective;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

// Sequence methods check the required features of each semantic object and feed its values
// to the sequencer feeder; objects without a fixed layout go through the generic sequencer.
@SuppressWarnings("all")
public class DFLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Filled by Guice field injection, so it stays null on an instance created with new; every
	 * feeder call below reads it, so instances must come from the injector.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	
	protected void sequence_StringSelector(ISerializationContext context, StringSelector semanticObject) {
		// Missing-value checks run only when an error acceptor is set. A reported missing feature
		// does not stop the method: the feeder below still receives whatever value the object
		// holds.
		if(errorAcceptor!= null){
			// Both features are required by this layout. A value that the transient value service
			// marks YES would be left out of the output, so it is reported as missing instead.
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorWithNameSpace_Namespace()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSelectorOrFunction_Name()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// Namespace is element 0 and name is element 1 of the rule, and the accept calls keep that
	// order. finish closes this object's sequence after the last value.
	feeder.accept(grammarAccess.getStringSelectorAccess().getNamespaceDeclaredNamespaceParserRuleCall_0_0(), semanticObject.getNamespace());
	feeder.accept(grammarAccess.getStringSelectorAccess().getNameStringLiteralParserRuleCall_1_0(), semanticObject.getName());
	feeder.finish();
	}
	
	
	/**
	 * Types with optional parts, lists or alternatives have no single fixed layout, so the generic
	 * sequencer works out the layout from the context.
	 */
	protected void sequence_TypeDirective(ISerializationContext context, TypeDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_TypeExpression(ISerializationContext context, TypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_TypeParameterList(ISerializationContext context, TypeParameterList semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_TypeParameterType(ISerializationContext context, TypeParameterType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Type and expression are both required. Their elements carry suffixes _2_0 and _4_0, so the
	 * type is written before the expression.
	 */
	protected void sequence_TypePattern(ISerializationContext context, TypePattern semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getTypePattern_Type())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getTypePattern_Type()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	feeder.accept(grammarAccess.getTypePatternAccess().getTypeTypeExpressionParserRuleCall_2_0(), semanticObject.getType());
	feeder.accept(grammarAccess.getTypePatternAccess().getExpressionExpressionParserRuleCall_4_0(), semanticObject.getExpression());
	feeder.finish();
	}
	
	
	protected void sequence_TypeReference(ISerializationContext context, TypeReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * DoBlock, If, Negated, UnaryMinus and Unless all share the UnaryExpression rule. The first
	 * number in each element suffix picks the alternative: 1 for UnaryMinus, 2 for Negated, 4 for
	 * If, 5 for Unless and 6 for the do block.
	 */
	protected void sequence_UnaryExpression(ISerializationContext context, DoBlock semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDoBlock_Body())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDoBlock_Body()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getBodyBodyParserRuleCall_6_3_0(), semanticObject.getBody());
	feeder.finish();
	}
	
	
	/**
	 * Condition, true statement and false statement are all required by this layout. An object
	 * lacking any one of them is reported once per missing feature.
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
	// If uses the alternative 4 elements. Passing the alternative 5 elements used by Unless here
	// would write the object under the other alternative of the same rule.
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getConditionExpressionParserRuleCall_4_3_0(), semanticObject.getCondition());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getTrueStatementExpressionParserRuleCall_4_5_0(), semanticObject.getTrueStatement());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getFalseStatementExpressionParserRuleCall_4_7_0(), semanticObject.getFalseStatement());
	feeder.finish();
	}
	
	
	protected void sequence_UnaryExpression(ISerializationContext context, Negated semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNegated_Expression())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNegated_Expression()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// Negated and UnaryMinus both feed an ExpressionOr call at element 2. They differ only in the
	// alternative number, 2 here and 1 for UnaryMinus.
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getExpressionOrExpressionParserRuleCall_2_2_0(), semanticObject.getExpression());
	feeder.finish();
	}
	
	
	protected void sequence_UnaryExpression(ISerializationContext context, UnaryMinus semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getUnaryMinus_Expression())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getUnaryMinus_Expression()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getExpressionOrExpressionParserRuleCall_1_2_0(), semanticObject.getExpression());
	feeder.finish();
	}
	
	
	protected void sequence_UnaryExpression(ISerializationContext context, UndefinedExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Unless has the same three required parts as If, in the same order, but uses the alternative
	 * 5 elements.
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
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getConditionExpressionParserRuleCall_5_3_0(), semanticObject.getCondition());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getTrueStatementExpressionParserRuleCall_5_5_0(), semanticObject.getTrueStatement());
	feeder.accept(grammarAccess.getUnaryExpressionAccess().getFalseStatementExpressionParserRuleCall_5_7_0(), semanticObject.getFalseStatement());
	feeder.finish();
	}
	
	
	protected void sequence_UnaryExpression(ISerializationContext context, Using semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_UpdateCase(ISerializationContext context, UpdateCase semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_UpdateSelectorExpression(ISerializationContext context, ArrayIndexSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_UpdateSelectorExpression(ISerializationContext context, PropertyUpdateSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression(ISerializationContext context, BracketSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves a BracketSelector reached through any of the selector contexts listed in the name.
	 * The generic sequencer tells those contexts apart from the serialization context.
	 */
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, BracketSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DescendantSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DotSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DynamicSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, FilterSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, ValueSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Each selector type has its own overload, so the method that runs is chosen by the static
	 * type of the object passed in.
	 */
	protected void sequence_ValueExpression(ISerializationContext context, DescendantSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression(ISerializationContext context, DotSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression(ISerializationContext context, DynamicSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression(ISerializationContext context, FilterSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression(ISerializationContext context, ValueSelector semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Serves a VariableReference reached through the selector contexts listed in the name. The
	 * shorter overload below covers the plain ValueExpression case.
	 */
	protected void sequence_ValueExpression_VariableReference_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, VariableReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ValueExpression_VariableReference(ISerializationContext context, VariableReference semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Name is element 1 and initial value is element 3. Both are required, so a definition without
	 * an initial value is reported rather than silently shortened.
	 */
	protected void sequence_VariableDefinition(ISerializationContext context, VariableDefinition semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_Name())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_Name()));
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_InitialValue())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVariableDefinition_InitialValue()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	feeder.accept(grammarAccess.getVariableDefinitionAccess().getNameIdentifierParserRuleCall_1_0(), semanticObject.getName());
	feeder.accept(grammarAccess.getVariableDefinitionAccess().getInitialValueExpressionParserRuleCall_3_0(), semanticObject.getInitialValue());
	feeder.finish();
	}
	
	
	protected void sequence_VariableDirective(ISerializationContext context, VariableDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_VariableReference(ISerializationContext context, VariableReference semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVariableReference_Reference())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVariableReference_Reference()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	// The reference is written through the FullQualifiedTypeName rule call, so the stored value
	// must fit that rule's syntax to be emitted.
	feeder.accept(grammarAccess.getVariableReferenceAccess().getReferenceFullQualifiedTypeNameParserRuleCall_1_0(), semanticObject.getReference());
	feeder.finish();
	}
	
	
	/**
	 * The version is the rule's only assigned element, at suffix _0, and it is required.
	 */
	protected void sequence_VersionDirective(ISerializationContext context, VersionDirective semanticObject) {
		if(errorAcceptor!= null){
			if(transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getVersionDirective_Version())== ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getVersionDirective_Version()));
		}
	
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
	feeder.accept(grammarAccess.getVersionDirectiveAccess().getVersionVersionNumberParserRuleCall_0(), semanticObject.getVersion());
	feeder.finish();
	}
}
