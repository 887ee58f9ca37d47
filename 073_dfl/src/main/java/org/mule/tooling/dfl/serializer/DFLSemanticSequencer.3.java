package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService.ValueTransient;
import org.mule.tooling.dfl.dFL.AnnotatedExpression;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DefaultPattern;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DollarVariable;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Equal;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.FunctionType;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.ImportModuleOnly;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.NotEqual;
import org.mule.tooling.dfl.dFL.ObjectDeconstructPattern;
import org.mule.tooling.dfl.dFL.ObjectEmptyPattern;
import org.mule.tooling.dfl.dFL.PatternMatchingExpression;
import org.mule.tooling.dfl.dFL.Similar;
import org.mule.tooling.dfl.dFL.SingleImportedElement;
import org.mule.tooling.dfl.dFL.StarImportedElement;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.UpdateExpression;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

/**
 * Turns model objects back into grammar element sequences for the DFL grammar. Each sequence_*
 * method covers one rule and type pair. It either feeds features in a fixed order or hands the
 * object to the generic sequencer.
 */
@SuppressWarnings("all")
public class DFLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Guice fills this field on injection, so an instance built with plain new has a null
	 * grammarAccess and fails on the first fed element.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;

	/**
	 * Constraint:
	 *     (key=Identifier value=Identifier tail=Identifier expression=Expression)
	 */
	protected void sequence_DeconstructPattern(ISerializationContext context, ObjectDeconstructPattern semanticObject) {
		// Diagnostics are only gathered when an error acceptor is present. Without one, the feeder
		// below still runs and a transient feature is fed as whatever value the getter returns.
		if (errorAcceptor != null) {
			// Each of the four checks runs on its own, so every transient feature is reported
			// rather than only the first. Reporting does not stop the sequencing that follows.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Key()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Key()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Value()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Value()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Tail()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getObjectDeconstructPattern_Tail()));
			// The expression feature belongs to DeconstructPattern, not ObjectDeconstructPattern,
			// so its transient check uses that feature.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The accept calls must follow the grammar positions 3_2, 3_4, 3_6, 3_9: key, value, tail,
		// then expression. Reordering them or dropping one gives a sequence that no longer matches
		// the rule's alternative.
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getKeyIdentifierParserRuleCall_3_2_0(), semanticObject.getKey());
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getValueIdentifierParserRuleCall_3_4_0(), semanticObject.getValue());
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getTailIdentifierParserRuleCall_3_6_0(), semanticObject.getTail());
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getExpressionExpressionParserRuleCall_3_9_0(), semanticObject.getExpression());
		// Nothing counts as complete for this object until finish is called. Every fixed-order
		// method ends with it after its last accept.
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (expression=Expression)
	 */
	protected void sequence_DeconstructPattern(ISerializationContext context, ObjectEmptyPattern semanticObject) {
		// Same rule as the ObjectDeconstructPattern overload, but the empty-object case carries
		// only the expression feature.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDeconstructPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Position 2_1_0 belongs to the empty-pattern alternative, apart from the 3_x positions
		// the deconstruct overload uses.
		feeder.accept(grammarAccess.getDeconstructPatternAccess().getExpressionExpressionParserRuleCall_2_1_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     expression=Expression
	 */
	protected void sequence_DefaultPattern(ISerializationContext context, DefaultPattern semanticObject) {
		if (errorAcceptor != null) {
			// DefaultPattern checks the expression feature declared on Pattern, not a feature of
			// its own.
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getPattern_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getDefaultPatternAccess().getExpressionExpressionParserRuleCall_1_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     body=Body
	 */
	protected void sequence_Document(ISerializationContext context, Document semanticObject) {
		// A Document holds one required body. A transient body is reported as a missing value.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDocument_Body()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDocument_Body()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getDocumentAccess().getBodyBodyParserRuleCall_0(), semanticObject.getBody());
		feeder.finish();
	}
	
	
	/**
	 * Rules without a single fixed order of features go to the generic sequencer, which works out
	 * the element sequence from the object and the context.
	 */
	protected void sequence_DollarVariable(ISerializationContext context, DollarVariable semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The selector parts of this name list the ValueExpression selector contexts in which a
	 * DollarVariable can appear. All of them share the same generic handling.
	 */
	protected void sequence_DollarVariable_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, DollarVariable semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_DollarVariable_ValueExpression(ISerializationContext context, DollarVariable semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     expression=Expression
	 */
	protected void sequence_EnclosedExpression(ISerializationContext context, EnclosedExpression semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getEnclosedExpression_Expression()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getEnclosedExpression_Expression()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getEnclosedExpressionAccess().getExpressionExpressionParserRuleCall_2_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	protected void sequence_EnclosedObjectElement(ISerializationContext context, EnclosedObjectElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_EnclosedObjectElement_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, EnclosedObjectElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_EnclosedObjectElement_ValueExpression(ISerializationContext context, EnclosedObjectElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * TypeExpression reached through EnclosedTypeExpression also goes to the generic sequencer.
	 */
	protected void sequence_EnclosedTypeExpression_TypeExpression(ISerializationContext context, TypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (left=EqualityExpression.Equal_1_0_0_0_0 right=RelationalExpression)
	 */
	protected void sequence_EqualityExpression(ISerializationContext context, Equal semanticObject) {
		// Both operands are required. Either one marked transient gives its own missing-value
		// report.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getEqual_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getEqual_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The left operand is fed through the Equal action, not a rule call, because the operator
		// node is built around an already parsed left side.
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getEqualLeftAction_1_0_0_0_0(), semanticObject.getLeft());
		// Equal, NotEqual and Similar all feed their right operand through the same
		// RelationalExpression call at 1_1_0. Only the left action shows which operator is
		// written.
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getRightRelationalExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (left=EqualityExpression.NotEqual_1_0_0_1_0 right=RelationalExpression)
	 */
	protected void sequence_EqualityExpression(ISerializationContext context, NotEqual semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getNotEqual_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getNotEqualLeftAction_1_0_0_1_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getRightRelationalExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (left=EqualityExpression.Similar_1_0_0_2_0 right=RelationalExpression)
	 */
	protected void sequence_EqualityExpression(ISerializationContext context, Similar semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSimilar_Left()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSimilar_Left()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getSimilar_Right()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getSimilar_Right()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getSimilarLeftAction_1_0_0_2_0(), semanticObject.getLeft());
		feeder.accept(grammarAccess.getEqualityExpressionAccess().getRightRelationalExpressionParserRuleCall_1_1_0(), semanticObject.getRight());
		feeder.finish();
	}
	
	
	/**
	 * Annotated expressions go to the generic sequencer like the other rules that have no fixed
	 * constraint listed.
	 */
	protected void sequence_Expression(ISerializationContext context, AnnotatedExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FunctionCallArgs(ISerializationContext context, FunctionCallArgs semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FunctionCall(ISerializationContext context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FunctionCall_ValueExpression_BracketSelector_1_0_0_0_3_0_DescendantSelector_1_0_0_0_0_0_DescendantSelector_1_0_0_0_1_0_DotSelector_1_0_0_0_2_0_DynamicSelector_1_0_0_0_4_0_FilterSelector_1_0_0_0_5_0_ValueSelector_1_0_0_0_6_0(ISerializationContext context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FunctionCall_ValueExpression(ISerializationContext context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (name=Identifier function=FunctionLiteral)
	 */
	protected void sequence_FunctionDirective(ISerializationContext context, FunctionDirective semanticObject) {
		// A function directive needs both a name and a function literal. Each one that is missing
		// is reported separately.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Name()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Name()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Function()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getFunctionDirective_Function()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name comes before the function literal, matching positions 1_0 then 2_0.
		feeder.accept(grammarAccess.getFunctionDirectiveAccess().getNameIdentifierParserRuleCall_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getFunctionDirectiveAccess().getFunctionFunctionLiteralParserRuleCall_2_0(), semanticObject.getFunction());
		feeder.finish();
	}
	
	
	protected void sequence_FunctionLiteral(ISerializationContext context, LambdaLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FunctionParameter(ISerializationContext context, FunctionParameter semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FunctionType(ISerializationContext context, FunctionType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     separator='---'
	 */
	protected void sequence_HeaderSeparator(ISerializationContext context, HeaderSeparator semanticObject) {
		// The only feature is the separator, and the constraint fixes its value to '---'.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getHeaderSeparator_Separator()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getHeaderSeparator_Separator()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The separator is fed against the '---' keyword, so a stored value other than '---' does
		// not match this element.
		feeder.accept(grammarAccess.getHeaderSeparatorAccess().getSeparatorHyphenMinusHyphenMinusHyphenMinusKeyword_0(), semanticObject.getSeparator());
		feeder.finish();
	}
	
	
	protected void sequence_Header(ISerializationContext context, Header semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * BinaryFunction has no fixed constraint and goes to the generic sequencer even though it
	 * shares the HighLevelExpression rule with DefaultValueExpression.
	 */
	protected void sequence_HighLevelExpression(ISerializationContext context, BinaryFunction semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (element=HighLevelExpression.DefaultValueExpression_1_2 default=OrExpression)
	 */
	protected void sequence_HighLevelExpression(ISerializationContext context, DefaultValueExpression semanticObject) {
		// Element and default are both required for a default-value expression.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Element()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Element()));
			if (transientValues.isValueTransient(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Default()) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, DFLPackage.eINSTANCE.getDefaultValueExpression_Default()));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The element comes in through the DefaultValueExpression action at 1_2_0, so it is the
		// expression already parsed before the default is added.
		feeder.accept(grammarAccess.getHighLevelExpressionAccess().getDefaultValueExpressionElementAction_1_2_0(), semanticObject.getElement());
		// The default is fed as an OrExpression at 1_2_2_0, after the element.
		feeder.accept(grammarAccess.getHighLevelExpressionAccess().getDefaultOrExpressionParserRuleCall_1_2_2_0(), semanticObject.getDefault());
		feeder.finish();
	}
	
	
	protected void sequence_HighLevelExpression(ISerializationContext context, PatternMatchingExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_HighLevelExpression(ISerializationContext context, UpdateExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ImportModuleOnly(ISerializationContext context, ImportModuleOnly semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ImportWithSubElements(ISerializationContext context, ImportWithSubElements semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Single and star imported elements share the ImportedElement rule and are told apart by type
	 * through these overloads.
	 */
	protected void sequence_ImportedElement(ISerializationContext context, SingleImportedElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ImportedElement(ISerializationContext context, StarImportedElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_InputDirective(ISerializationContext context, InputDirective semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_IntersectionTypeExpression(ISerializationContext context, IntersectionTypeExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
}
