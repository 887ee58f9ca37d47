/*
 * Fills in tokens that the semantic model does not decide when a DFL model is serialized back to
 * text. Guice calls init, which builds one alias object per ambiguous optional, repeated or
 * alternative grammar fragment and stores it in a field. During serialization the Xtext base class
 * calls emitUnassignedTokens for each transition that carries ambiguous syntaxes. That method
 * compares each syntax against the stored aliases and hands the node-model nodes to a matching
 * emit method. It also calls getUnassignedRuleCallToken for rule calls that assign no feature, and
 * this returns either the parsed token text or a fixed default.
 */
package org.mule.tooling.dfl.serializer;

import com.google.inject.Inject;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.IGrammarAccess;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.serializer.analysis.GrammarAlias.AbstractElementAlias;
import org.eclipse.xtext.serializer.analysis.GrammarAlias.AlternativeAlias;
import org.eclipse.xtext.serializer.analysis.GrammarAlias.GroupAlias;
import org.eclipse.xtext.serializer.analysis.GrammarAlias.TokenAlias;
import org.eclipse.xtext.serializer.analysis.ISyntacticSequencerPDAProvider.ISynNavigable;
import org.eclipse.xtext.serializer.analysis.ISyntacticSequencerPDAProvider.ISynTransition;
import org.eclipse.xtext.serializer.sequencer.AbstractSyntacticSequencer;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

@SuppressWarnings("restriction")
public class DFLSyntacticSequencer extends AbstractSyntacticSequencer {

	/**
	 * Set only in init; every alias below is built from it, so init must run before any
	 * serialization.
	 */
	protected DFLGrammarAccess grammarAccess;
	/**
	 * Optional group: both parentheses appear together or not at all. The first flag of GroupAlias
	 * and TokenAlias is "many" and the second is "optional", so (false, true) means zero or one.
	 */
	protected AbstractElementAlias match_Annotation___LeftParenthesisKeyword_3_0_0_RightParenthesisKeyword_3_0_2__q;
	protected AbstractElementAlias match_ArrayElements_CommaKeyword_2_q;
	protected AbstractElementAlias match_Atomic_BacktickStringLiteralParserRuleCall_3_1_q;
	protected AbstractElementAlias match_AttributeType_NamespaceParserRuleCall_1_q;
	protected AbstractElementAlias match_AttributeType_QuestionMarkKeyword_3_q;
	protected AbstractElementAlias match_AttributeTypes_CommaKeyword_3_q;
	protected AbstractElementAlias match_Attributes_CommaKeyword_3_q;
	protected AbstractElementAlias match_FunctionLiteral___ColonKeyword_4_0_QuestionMarkKeyword_4_1_1__q;
	/**
	 * Optional group of Identifier, an optional '?', and ':'. The inner question mark is optional
	 * on its own, but the identifier and colon are not.
	 */
	protected AbstractElementAlias match_FunctionTypeParameter___IdentifierParserRuleCall_0_0_QuestionMarkKeyword_0_1_q_ColonKeyword_0_2__q;
	protected AbstractElementAlias match_KeyValuePairType_AsteriskKeyword_1_q;
	protected AbstractElementAlias match_KeyValuePairType_NamespaceParserRuleCall_0_1_1_q;
	protected AbstractElementAlias match_KeyValuePairType_QuestionMarkKeyword_2_q;
	protected AbstractElementAlias match_LambdaLiteral___ColonKeyword_0_0_4_0_QuestionMarkKeyword_0_0_4_1_1__q;
	/**
	 * Non-optional alternative: exactly one of the four literal rule calls must be written.
	 */
	protected AbstractElementAlias match_LiteralType_BooleanLiteralParserRuleCall_1_1_or_IntegerLiteralParserRuleCall_1_2_or_QuotedStringLiteralParserRuleCall_1_0_or_RealLiteralParserRuleCall_1_3;
	/**
	 * Flags (true, true): the comma may repeat any number of times, including zero.
	 */
	protected AbstractElementAlias match_ObjectElements_CommaKeyword_1_1_1_a;
	protected AbstractElementAlias match_ObjectSimpleType_CommaKeyword_0_0_2_2_q;
	protected AbstractElementAlias match_ObjectSimpleType_CommaKeyword_0_1_2_2_q;
	protected AbstractElementAlias match_ObjectSimpleType_CommaKeyword_0_2_2_2_q;
	protected AbstractElementAlias match_ObjectSimpleType_CommaKeyword_0_3_2_2_q;
	/**
	 * Options keeps two aliases over the same comma keyword. This one allows zero or more commas.
	 */
	protected AbstractElementAlias match_Options_CommaKeyword_1_0_a;
	/**
	 * Flags (true, false): one or more commas, so an empty match is not allowed here.
	 */
	protected AbstractElementAlias match_Options_CommaKeyword_1_0_p;
	protected AbstractElementAlias match_Schema_CommaKeyword_2_2_q;
	/**
	 * Non-optional alternative: either 'not' or '!' is always written.
	 */
	protected AbstractElementAlias match_UnaryExpression_ExclamationMarkKeyword_2_1_0_1_or_NotKeyword_2_1_0_0;
	protected AbstractElementAlias match_UpdateCase_ExclamationMarkKeyword_2_q;
	
	@Inject
	protected void init(IGrammarAccess access) {
		// Cast to the DFL-specific grammar access. Any other IGrammarAccess implementation would
		// fail here with a ClassCastException.
		grammarAccess = (DFLGrammarAccess) access;
		// The inner tokens have flags (false, false) and the outer group has (false, true), so '('
		// and ')' are emitted as a pair or left out together.
		match_Annotation___LeftParenthesisKeyword_3_0_0_RightParenthesisKeyword_3_0_2__q = new GroupAlias(false, true, new TokenAlias(false, false, grammarAccess.getAnnotationAccess().getLeftParenthesisKeyword_3_0_0()), new TokenAlias(false, false, grammarAccess.getAnnotationAccess().getRightParenthesisKeyword_3_0_2()));
		match_ArrayElements_CommaKeyword_2_q = new TokenAlias(false, true, grammarAccess.getArrayElementsAccess().getCommaKeyword_2());
		match_Atomic_BacktickStringLiteralParserRuleCall_3_1_q = new TokenAlias(false, true, grammarAccess.getAtomicAccess().getBacktickStringLiteralParserRuleCall_3_1());
		match_AttributeType_NamespaceParserRuleCall_1_q = new TokenAlias(false, true, grammarAccess.getAttributeTypeAccess().getNamespaceParserRuleCall_1());
		match_AttributeType_QuestionMarkKeyword_3_q = new TokenAlias(false, true, grammarAccess.getAttributeTypeAccess().getQuestionMarkKeyword_3());
		match_AttributeTypes_CommaKeyword_3_q = new TokenAlias(false, true, grammarAccess.getAttributeTypesAccess().getCommaKeyword_3());
		match_Attributes_CommaKeyword_3_q = new TokenAlias(false, true, grammarAccess.getAttributesAccess().getCommaKeyword_3());
		match_FunctionLiteral___ColonKeyword_4_0_QuestionMarkKeyword_4_1_1__q = new GroupAlias(false, true, new TokenAlias(false, false, grammarAccess.getFunctionLiteralAccess().getColonKeyword_4_0()), new TokenAlias(false, false, grammarAccess.getFunctionLiteralAccess().getQuestionMarkKeyword_4_1_1()));
		// The three inner tokens keep their own flags: only the '?' is optional inside the group,
		// and the whole group is optional.
		match_FunctionTypeParameter___IdentifierParserRuleCall_0_0_QuestionMarkKeyword_0_1_q_ColonKeyword_0_2__q = new GroupAlias(false, true, new TokenAlias(false, false, grammarAccess.getFunctionTypeParameterAccess().getIdentifierParserRuleCall_0_0()), new TokenAlias(false, true, grammarAccess.getFunctionTypeParameterAccess().getQuestionMarkKeyword_0_1()), new TokenAlias(false, false, grammarAccess.getFunctionTypeParameterAccess().getColonKeyword_0_2()));
		match_KeyValuePairType_AsteriskKeyword_1_q = new TokenAlias(false, true, grammarAccess.getKeyValuePairTypeAccess().getAsteriskKeyword_1());
		match_KeyValuePairType_NamespaceParserRuleCall_0_1_1_q = new TokenAlias(false, true, grammarAccess.getKeyValuePairTypeAccess().getNamespaceParserRuleCall_0_1_1());
		match_KeyValuePairType_QuestionMarkKeyword_2_q = new TokenAlias(false, true, grammarAccess.getKeyValuePairTypeAccess().getQuestionMarkKeyword_2());
		match_LambdaLiteral___ColonKeyword_0_0_4_0_QuestionMarkKeyword_0_0_4_1_1__q = new GroupAlias(false, true, new TokenAlias(false, false, grammarAccess.getLambdaLiteralAccess().getColonKeyword_0_0_4_0()), new TokenAlias(false, false, grammarAccess.getLambdaLiteralAccess().getQuestionMarkKeyword_0_0_4_1_1()));
		// AlternativeAlias with (false, false) lists the four rule calls in a different order from
		// the Javadoc syntax below. Equality is checked against the transition's syntax, not
		// against this textual order.
		match_LiteralType_BooleanLiteralParserRuleCall_1_1_or_IntegerLiteralParserRuleCall_1_2_or_QuotedStringLiteralParserRuleCall_1_0_or_RealLiteralParserRuleCall_1_3 = new AlternativeAlias(false, false, new TokenAlias(false, false, grammarAccess.getLiteralTypeAccess().getBooleanLiteralParserRuleCall_1_1()), new TokenAlias(false, false, grammarAccess.getLiteralTypeAccess().getIntegerLiteralParserRuleCall_1_2()), new TokenAlias(false, false, grammarAccess.getLiteralTypeAccess().getQuotedStringLiteralParserRuleCall_1_0()), new TokenAlias(false, false, grammarAccess.getLiteralTypeAccess().getRealLiteralParserRuleCall_1_3()));
		// ',' may repeat, for example ",,," between object elements still matches this single
		// alias.
		match_ObjectElements_CommaKeyword_1_1_1_a = new TokenAlias(true, true, grammarAccess.getObjectElementsAccess().getCommaKeyword_1_1_1());
		match_ObjectSimpleType_CommaKeyword_0_0_2_2_q = new TokenAlias(false, true, grammarAccess.getObjectSimpleTypeAccess().getCommaKeyword_0_0_2_2());
		match_ObjectSimpleType_CommaKeyword_0_1_2_2_q = new TokenAlias(false, true, grammarAccess.getObjectSimpleTypeAccess().getCommaKeyword_0_1_2_2());
		match_ObjectSimpleType_CommaKeyword_0_2_2_2_q = new TokenAlias(false, true, grammarAccess.getObjectSimpleTypeAccess().getCommaKeyword_0_2_2_2());
		match_ObjectSimpleType_CommaKeyword_0_3_2_2_q = new TokenAlias(false, true, grammarAccess.getObjectSimpleTypeAccess().getCommaKeyword_0_3_2_2());
		// Same keyword as the next field but with a different multiplicity. The transition
		// supplies whichever form the grammar analysis produced, so both are needed.
		match_Options_CommaKeyword_1_0_a = new TokenAlias(true, true, grammarAccess.getOptionsAccess().getCommaKeyword_1_0());
		match_Options_CommaKeyword_1_0_p = new TokenAlias(true, false, grammarAccess.getOptionsAccess().getCommaKeyword_1_0());
		match_Schema_CommaKeyword_2_2_q = new TokenAlias(false, true, grammarAccess.getSchemaAccess().getCommaKeyword_2_2());
		// Two keyword tokens with the same meaning. When no node exists, the choice between them
		// is left to the base class.
		match_UnaryExpression_ExclamationMarkKeyword_2_1_0_1_or_NotKeyword_2_1_0_0 = new AlternativeAlias(false, false, new TokenAlias(false, false, grammarAccess.getUnaryExpressionAccess().getExclamationMarkKeyword_2_1_0_1()), new TokenAlias(false, false, grammarAccess.getUnaryExpressionAccess().getNotKeyword_2_1_0_0()));
		match_UpdateCase_ExclamationMarkKeyword_2_q = new TokenAlias(false, true, grammarAccess.getUpdateCaseAccess().getExclamationMarkKeyword_2());
	}
	
	/**
	 * Called for rule calls that are not assigned to a feature, so the model holds no value to
	 * print. The rule is compared by identity against each rule from the grammar access.
	 */
	@Override
	protected String getUnassignedRuleCallToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		// The chain tests rules one at a time and returns on the first match. A rule not listed
		// here falls through to the final return.
		if(ruleCall.getRule() == grammarAccess.getBacktickStringLiteralRule())
			return getBacktickStringLiteralToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getBooleanLiteralRule())
			return getBooleanLiteralToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getIdentifierRule())
			return getIdentifierToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getIntegerLiteralRule())
			return getIntegerLiteralToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getNamespaceRule())
			return getNamespaceToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getNullLiteralRule())
			return getNullLiteralToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getQuotedStringLiteralRule())
			return getQuotedStringLiteralToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getRealLiteralRule())
			return getRealLiteralToken(semanticObject, ruleCall, node);
		else if(ruleCall.getRule() == grammarAccess.getStringLiteralRule())
			return getStringLiteralToken(semanticObject, ruleCall, node);
		// Unlisted rules produce no text.
		return "";
	}
	
	/**
	 * Every token getter below follows one pattern: if the parsed node survives, its original text
	 * is reused; otherwise a fixed default is returned.
	 */
	protected String getBacktickStringLiteralToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// The default is a single backtick character.
		return "`";
	}
	
	protected String getBooleanLiteralToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// With no node, "true" is written regardless of the semantic object.
		return "true";
	}
	
	protected String getIdentifierToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// Identifier has no default text. Serializing without a node therefore writes no
		// characters for this call.
		return "";
	}
	
	protected String getIntegerLiteralToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// Integer literals also have no default text when no node exists.
		return "";
	}
	
	protected String getNamespaceToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// The default namespace token is a single '#'.
		return "#";
	}
	
	protected String getNullLiteralToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		return "null";
	}
	
	protected String getQuotedStringLiteralToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// The default is two double-quote characters, i.e. an empty quoted string.
		return "\"\"";
	}
	
	protected String getRealLiteralToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// The default for a real literal is a lone '.'.
		return ".";
	}
	
	protected String getStringLiteralToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		if (node != null)
			return getTokenText(node);
		// Same two-quote default as QuotedStringLiteral.
		return "\"\"";
	}
	
	/**
	 * Called for each transition between two emitted elements. fromNode and toNode bound the part
	 * of the node model that lies between them.
	 */
	@Override
	protected void emitUnassignedTokens(EObject semanticObject, ISynTransition transition, INode fromNode, INode toNode) {
		// A transition with no ambiguous syntax has nothing to decide, so nothing is collected or
		// emitted.
		if (transition.getAmbiguousSyntaxes().isEmpty()) return;
		// Collects the nodes once per transition. Each ambiguous syntax then takes its own slice
		// of this list.
		List<INode> transitionNodes = collectNodes(fromNode, toNode);
		for (AbstractElementAlias syntax : transition.getAmbiguousSyntaxes()) {
			// Selects the parsed nodes that belong to this syntax. Where the original text used
			// the optional part, for example a trailing comma, those nodes are what get replayed.
			List<INode> syntaxNodes = getNodesFor(transitionNodes, syntax);
			// Dispatch by alias equality. Each branch passes the base class's last navigable
			// state, so the emitted tokens continue from the current position in the grammar.
			if(match_Annotation___LeftParenthesisKeyword_3_0_0_RightParenthesisKeyword_3_0_2__q.equals(syntax))
				emit_Annotation___LeftParenthesisKeyword_3_0_0_RightParenthesisKeyword_3_0_2__q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_ArrayElements_CommaKeyword_2_q.equals(syntax))
				emit_ArrayElements_CommaKeyword_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_Atomic_BacktickStringLiteralParserRuleCall_3_1_q.equals(syntax))
				emit_Atomic_BacktickStringLiteralParserRuleCall_3_1_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_AttributeType_NamespaceParserRuleCall_1_q.equals(syntax))
				emit_AttributeType_NamespaceParserRuleCall_1_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_AttributeType_QuestionMarkKeyword_3_q.equals(syntax))
				emit_AttributeType_QuestionMarkKeyword_3_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_AttributeTypes_CommaKeyword_3_q.equals(syntax))
				emit_AttributeTypes_CommaKeyword_3_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_Attributes_CommaKeyword_3_q.equals(syntax))
				emit_Attributes_CommaKeyword_3_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_FunctionLiteral___ColonKeyword_4_0_QuestionMarkKeyword_4_1_1__q.equals(syntax))
				emit_FunctionLiteral___ColonKeyword_4_0_QuestionMarkKeyword_4_1_1__q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_FunctionTypeParameter___IdentifierParserRuleCall_0_0_QuestionMarkKeyword_0_1_q_ColonKeyword_0_2__q.equals(syntax))
				emit_FunctionTypeParameter___IdentifierParserRuleCall_0_0_QuestionMarkKeyword_0_1_q_ColonKeyword_0_2__q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_KeyValuePairType_AsteriskKeyword_1_q.equals(syntax))
				emit_KeyValuePairType_AsteriskKeyword_1_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_KeyValuePairType_NamespaceParserRuleCall_0_1_1_q.equals(syntax))
				emit_KeyValuePairType_NamespaceParserRuleCall_0_1_1_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_KeyValuePairType_QuestionMarkKeyword_2_q.equals(syntax))
				emit_KeyValuePairType_QuestionMarkKeyword_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_LambdaLiteral___ColonKeyword_0_0_4_0_QuestionMarkKeyword_0_0_4_1_1__q.equals(syntax))
				emit_LambdaLiteral___ColonKeyword_0_0_4_0_QuestionMarkKeyword_0_0_4_1_1__q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_LiteralType_BooleanLiteralParserRuleCall_1_1_or_IntegerLiteralParserRuleCall_1_2_or_QuotedStringLiteralParserRuleCall_1_0_or_RealLiteralParserRuleCall_1_3.equals(syntax))
				emit_LiteralType_BooleanLiteralParserRuleCall_1_1_or_IntegerLiteralParserRuleCall_1_2_or_QuotedStringLiteralParserRuleCall_1_0_or_RealLiteralParserRuleCall_1_3(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_ObjectElements_CommaKeyword_1_1_1_a.equals(syntax))
				emit_ObjectElements_CommaKeyword_1_1_1_a(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_ObjectSimpleType_CommaKeyword_0_0_2_2_q.equals(syntax))
				emit_ObjectSimpleType_CommaKeyword_0_0_2_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_ObjectSimpleType_CommaKeyword_0_1_2_2_q.equals(syntax))
				emit_ObjectSimpleType_CommaKeyword_0_1_2_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_ObjectSimpleType_CommaKeyword_0_2_2_2_q.equals(syntax))
				emit_ObjectSimpleType_CommaKeyword_0_2_2_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_ObjectSimpleType_CommaKeyword_0_3_2_2_q.equals(syntax))
				emit_ObjectSimpleType_CommaKeyword_0_3_2_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_Options_CommaKeyword_1_0_a.equals(syntax))
				emit_Options_CommaKeyword_1_0_a(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_Options_CommaKeyword_1_0_p.equals(syntax))
				emit_Options_CommaKeyword_1_0_p(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_Schema_CommaKeyword_2_2_q.equals(syntax))
				emit_Schema_CommaKeyword_2_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_UnaryExpression_ExclamationMarkKeyword_2_1_0_1_or_NotKeyword_2_1_0_0.equals(syntax))
				emit_UnaryExpression_ExclamationMarkKeyword_2_1_0_1_or_NotKeyword_2_1_0_0(semanticObject, getLastNavigableState(), syntaxNodes);
			else if(match_UpdateCase_ExclamationMarkKeyword_2_q.equals(syntax))
				emit_UpdateCase_ExclamationMarkKeyword_2_q(semanticObject, getLastNavigableState(), syntaxNodes);
			else acceptNodes(getLastNavigableState(), syntaxNodes);
		}
	}

	/**
	 * Syntax:
	 *     ('(' ')')?
	 */
	protected void emit_Annotation___LeftParenthesisKeyword_3_0_0_RightParenthesisKeyword_3_0_2__q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// The emit methods below all delegate to acceptNodes. Collected nodes are written back as
		// parsed. With an empty node list the base class works from the navigable state instead,
		// so the parenthesis pair is decided there.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_ArrayElements_CommaKeyword_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Keeps or drops a trailing comma after array elements, following the parsed nodes.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     BacktickStringLiteral?
	 */
	protected void emit_Atomic_BacktickStringLiteralParserRuleCall_3_1_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// The optional backtick string after an atomic expression is reproduced only through its
		// nodes. Its default text comes from getBacktickStringLiteralToken.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     Namespace?
	 */
	protected void emit_AttributeType_NamespaceParserRuleCall_1_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// An optional namespace prefix on an attribute type. Its fallback text is the '#' from
		// getNamespaceToken.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     '?'?
	 */
	protected void emit_AttributeType_QuestionMarkKeyword_3_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Optional '?' marker on an attribute type, replayed from the parsed nodes.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_AttributeTypes_CommaKeyword_3_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Trailing comma in an attribute type list, replayed from the parsed nodes.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_Attributes_CommaKeyword_3_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Trailing comma in an attribute list.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     (':' '?')?
	 */
	protected void emit_FunctionLiteral___ColonKeyword_4_0_QuestionMarkKeyword_4_1_1__q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Colon and question mark are handled as one unit, matching the group alias built in init.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     (Identifier '?'? ':')?
	 */
	protected void emit_FunctionTypeParameter___IdentifierParserRuleCall_0_0_QuestionMarkKeyword_0_1_q_ColonKeyword_0_2__q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// The nodes may cover an identifier, a '?' and a ':'. All of them are passed together to
		// acceptNodes.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     '*'?
	 */
	protected void emit_KeyValuePairType_AsteriskKeyword_1_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Optional '*' before a key-value pair type.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     Namespace?
	 */
	protected void emit_KeyValuePairType_NamespaceParserRuleCall_0_1_1_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Optional namespace inside a key-value pair type key, with the same '#' fallback as in
		// attribute types.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     '?'?
	 */
	protected void emit_KeyValuePairType_QuestionMarkKeyword_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Optional '?' after a key-value pair type.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     (':' '?')?
	 */
	protected void emit_LambdaLiteral___ColonKeyword_0_0_4_0_QuestionMarkKeyword_0_0_4_1_1__q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Same colon and question-mark group shape as in function literals, but on the lambda
		// literal rule.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     (QuotedStringLiteral | BooleanLiteral | IntegerLiteral | RealLiteral)
	 */
	protected void emit_LiteralType_BooleanLiteralParserRuleCall_1_1_or_IntegerLiteralParserRuleCall_1_2_or_QuotedStringLiteralParserRuleCall_1_0_or_RealLiteralParserRuleCall_1_3(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Not optional: one of the four literal kinds must be produced, with the node text or the
		// getter defaults deciding what it is.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','*
	 */
	protected void emit_ObjectElements_CommaKeyword_1_1_1_a(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Repeated commas between object elements. Every collected comma node is replayed, so a
		// count such as three commas is preserved.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_ObjectSimpleType_CommaKeyword_0_0_2_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// The four ObjectSimpleType comma aliases differ only in the alternative they belong to.
		// Each replays its own trailing comma.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_ObjectSimpleType_CommaKeyword_0_1_2_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Trailing comma for the second ObjectSimpleType alternative.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_ObjectSimpleType_CommaKeyword_0_2_2_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Trailing comma for the third ObjectSimpleType alternative.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_ObjectSimpleType_CommaKeyword_0_3_2_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Trailing comma for the fourth ObjectSimpleType alternative.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','*
	 */
	protected void emit_Options_CommaKeyword_1_0_a(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Zero-or-more commas between options. An empty node list is valid for this multiplicity.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','+
	 */
	protected void emit_Options_CommaKeyword_1_0_p(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// One-or-more commas between options. Unlike the star form, at least one comma belongs to
		// this syntax.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ','?
	 */
	protected void emit_Schema_CommaKeyword_2_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Trailing comma in a schema entry list.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     ('not' | '!')
	 */
	protected void emit_UnaryExpression_ExclamationMarkKeyword_2_1_0_1_or_NotKeyword_2_1_0_0(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Whichever of 'not' or '!' was parsed is written back. The nodes decide the spelling, not
		// the semantic object.
		acceptNodes(transition, nodes);
	}
	
	/**
	 * Syntax:
	 *     '!'?
	 */
	protected void emit_UpdateCase_ExclamationMarkKeyword_2_q(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		// Optional '!' in an update case, replayed from the parsed nodes.
		acceptNodes(transition, nodes);
	}
	
}
