/*
 * Gives the Xtext content-assist editor a parser for the DFL grammar. It builds an
 * InternalDFLParser wired to the injected grammar access, maps grammar elements to the names of
 * that parser's rules, and runs the Document rule to collect the elements that may follow the
 * parsed text. The base class drives these overrides: createParser makes a parser, getRuleName
 * names the rule to enter for an element, and getFollowElements returns the candidates. The
 * grammar access is shared by all of them and must be set before the first parser is made or name
 * is asked for, because the name table is built from it once and then kept.
 */
package org.mule.tooling.dfl.ui.contentassist.antlr;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.antlr.runtime.RecognitionException;
import org.eclipse.xtext.AbstractElement;
import org.eclipse.xtext.ui.editor.contentassist.antlr.AbstractContentAssistParser;
import org.eclipse.xtext.ui.editor.contentassist.antlr.FollowElement;
import org.eclipse.xtext.ui.editor.contentassist.antlr.internal.AbstractInternalContentAssistParser;
import org.mule.tooling.dfl.services.DFLGrammarAccess;
import org.mule.tooling.dfl.ui.contentassist.antlr.internal.InternalDFLParser;

/**
 * Content-assist parser for DFL text. Its only fields are the grammar access and the lazily built
 * name table. The parsing itself happens in the InternalDFLParser instances it creates and later
 * receives back, so no token or follow-element state is kept in fields of this class.
 */
public class DFLParser extends AbstractContentAssistParser {
	
	/**
	 * Filled by Guice field injection after construction, so it is null until injection completes.
	 * createParser and getRuleName both read it, and getRuleName dereferences it while building
	 * the table. Calling getRuleName before injection or setGrammarAccess therefore throws a
	 * NullPointerException from inside the initializer.
	 */
	@Inject
	private DFLGrammarAccess grammarAccess;
	
	/**
	 * Maps grammar elements to rule names. It stays null until the first getRuleName call, then is
	 * built once and reused for the life of this object. Keys are EMF objects, which compare by
	 * identity, so a lookup hits only for the exact element instances the grammar access returned
	 * while the table was built.
	 */
	private Map<AbstractElement, String> nameMappings;
	
	/**
	 * Each call returns a new parser instance, so no parse state carries over from an earlier
	 * parser to a later one.
	 */
	@Override
	protected InternalDFLParser createParser() {
		// The constructor gets a null token stream, so nothing can be parsed yet; a token stream
		// must be set on this parser before any of its rules is run.
		InternalDFLParser result = new InternalDFLParser(null);
		// The internal parser needs the grammar access to tie what it recognizes back to grammar
		// elements when it records follow elements. The field's current value is passed, so a
		// later setGrammarAccess affects only parsers made after that call.
		result.setGrammarAccess(grammarAccess);
		return result;
	}
	
	/**
	 * Translates a grammar element into the name of the internal parser rule that handles it, so
	 * the base class can enter the parser at that element. A name is found only for elements
	 * registered below. Any other element, including null, gives null, because HashMap.get returns
	 * null for an absent key.
	 */
	@Override
	protected String getRuleName(AbstractElement element) {
		// Building the table here, rather than in a constructor, defers every read of
		// grammarAccess until a name is first needed, which is after field injection has had its
		// chance to run. Once the table is built this check is skipped, so later changes to
		// grammarAccess do not rebuild it.
		if (nameMappings == null) {
			// Double-brace initialization: an anonymous HashMap subclass whose instance
			// initializer runs all the put calls below. As an inner class, it reads grammarAccess
			// through the enclosing DFLParser instance and keeps a reference to that instance for
			// as long as the map lives.
			nameMappings = new HashMap<AbstractElement, String>() {
				// HashMap is Serializable, so the anonymous subclass declares an explicit version
				// id rather than letting one be computed from the class shape.
				private static final long serialVersionUID = 1L;
				{
					// The entries from here through the Type name alternatives map choice points.
					// Each key is an Alternatives element from a rule's accessor. Each value is
					// "rule__", then the grammar rule name, then "__", then the accessor's suffix.
					// For example, getDirectiveAccess().getAlternatives() maps to
					// rule__Directive__Alternatives.
					put(grammarAccess.getDirectiveAccess().getAlternatives(), "rule__Directive__Alternatives");
					put(grammarAccess.getMimeTypeAccess().getAlternatives(), "rule__MimeType__Alternatives");
					// A suffix on the accessor carries over unchanged into the rule name. Here
					// getAlternatives_2_1 on MultipleKeyValuePairObj becomes
					// rule__MultipleKeyValuePairObj__Alternatives_2_1, so a nested choice point
					// gets a name of its own instead of sharing the rule-level one.
					put(grammarAccess.getMultipleKeyValuePairObjAccess().getAlternatives_2_1(), "rule__MultipleKeyValuePairObj__Alternatives_2_1");
					put(grammarAccess.getObjectElementAccess().getAlternatives(), "rule__ObjectElement__Alternatives");
					put(grammarAccess.getEnclosedObjectElementAccess().getAlternatives_2(), "rule__EnclosedObjectElement__Alternatives_2");
					put(grammarAccess.getKeyExpressionAccess().getAlternatives(), "rule__KeyExpression__Alternatives");
					// KeyExpression registers two choice points, the whole-rule Alternatives and
					// the nested Alternatives_0, each with its own name. If both accessors ever
					// returned the same object, this later put would replace the earlier name,
					// since a HashMap keeps one value per key.
					put(grammarAccess.getKeyExpressionAccess().getAlternatives_0(), "rule__KeyExpression__Alternatives_0");
					put(grammarAccess.getAttributeElementAccess().getAlternatives(), "rule__AttributeElement__Alternatives");
					put(grammarAccess.getConditionalExpressionAccess().getAlternatives_1_0_0(), "rule__ConditionalExpression__Alternatives_1_0_0");
					put(grammarAccess.getBinaryExpressionAccess().getAlternatives_1(), "rule__BinaryExpression__Alternatives_1");
					// BinaryExpression registers four nested choice points, 1_0_0_0, 1_1_0_0,
					// 1_2_0_0 and 1_3_0_0, plus the enclosing Alternatives_1. Each has its own
					// entry, so the base class can name the exact rule for whichever of them it is
					// given.
					put(grammarAccess.getBinaryExpressionAccess().getAlternatives_1_0_0_0(), "rule__BinaryExpression__Alternatives_1_0_0_0");
					put(grammarAccess.getBinaryExpressionAccess().getAlternatives_1_1_0_0(), "rule__BinaryExpression__Alternatives_1_1_0_0");
					put(grammarAccess.getBinaryExpressionAccess().getAlternatives_1_2_0_0(), "rule__BinaryExpression__Alternatives_1_2_0_0");
					put(grammarAccess.getBinaryExpressionAccess().getAlternatives_1_3_0_0(), "rule__BinaryExpression__Alternatives_1_3_0_0");
					put(grammarAccess.getEqualityExpressionAccess().getAlternatives_1_0_0(), "rule__EqualityExpression__Alternatives_1_0_0");
					put(grammarAccess.getLessThanExpressionAccess().getAlternatives_1_0_0(), "rule__LessThanExpression__Alternatives_1_0_0");
					put(grammarAccess.getGreaterThanExpressionAccess().getAlternatives_1_0_0(), "rule__GreaterThanExpression__Alternatives_1_0_0");
					put(grammarAccess.getAdditionSubtractionExpressionAccess().getAlternatives_1_0_0(), "rule__AdditionSubtractionExpression__Alternatives_1_0_0");
					put(grammarAccess.getMultiplicationDivisionExpressionAccess().getAlternatives_1_0_0(), "rule__MultiplicationDivisionExpression__Alternatives_1_0_0");
					put(grammarAccess.getPrefixedAccess().getAlternatives(), "rule__Prefixed__Alternatives");
					put(grammarAccess.getPrefixedAccess().getAlternatives_0_0(), "rule__Prefixed__Alternatives_0_0");
					put(grammarAccess.getPostfixAccess().getAlternatives_1_0(), "rule__Postfix__Alternatives_1_0");
					// TypeAlternatives keys keep the Type prefix in both places:
					// getTypeAlternatives_1_0_0_1_0 gives
					// rule__Postfix__TypeAlternatives_1_0_0_1_0. The value is not derived from the
					// key; it is looked up as a rule of the internal parser. The key name and the
					// value text must therefore be kept in step by hand.
					put(grammarAccess.getPostfixAccess().getTypeAlternatives_1_0_0_1_0(), "rule__Postfix__TypeAlternatives_1_0_0_1_0");
					put(grammarAccess.getPostfixAccess().getAlternatives_1_0_1_1(), "rule__Postfix__Alternatives_1_0_1_1");
					put(grammarAccess.getPostfixAccess().getTypeAlternatives_1_0_1_1_0_0_0(), "rule__Postfix__TypeAlternatives_1_0_1_1_0_0_0");
					put(grammarAccess.getPostfixAccess().getTypeAlternatives_1_0_1_1_1_0_0(), "rule__Postfix__TypeAlternatives_1_0_1_1_1_0_0");
					put(grammarAccess.getPostfixAccess().getAlternatives_1_0_2_1(), "rule__Postfix__Alternatives_1_0_2_1");
					put(grammarAccess.getPostfixAccess().getTypeAlternatives_1_0_2_1_1_0_0(), "rule__Postfix__TypeAlternatives_1_0_2_1_1_0_0");
					put(grammarAccess.getPostfixAccess().getTypeAlternatives_1_0_4_1_0(), "rule__Postfix__TypeAlternatives_1_0_4_1_0");
					put(grammarAccess.getPostfixAccess().getTypeAlternatives_2_0_1_0(), "rule__Postfix__TypeAlternatives_2_0_1_0");
					put(grammarAccess.getAtomicAccess().getAlternatives(), "rule__Atomic__Alternatives");
					put(grammarAccess.getAtomicFunctionLiteralAccess().getAlternatives(), "rule__AtomicFunctionLiteral__Alternatives");
					put(grammarAccess.getSelectorOrFunctionAccess().getAlternatives(), "rule__SelectorOrFunction__Alternatives");
					put(grammarAccess.getSelectorAccess().getAlternatives(), "rule__Selector__Alternatives");
					// The same scheme applies to a name feature with alternatives:
					// getNameAlternatives_1_1_0 on Selector becomes
					// rule__Selector__NameAlternatives_1_1_0.
					put(grammarAccess.getSelectorAccess().getNameAlternatives_1_1_0(), "rule__Selector__NameAlternatives_1_1_0");
					put(grammarAccess.getSelectorWithNameSpaceAccess().getAlternatives(), "rule__SelectorWithNameSpace__Alternatives");
					put(grammarAccess.getFunctionDefinitionAccess().getAlternatives(), "rule__FunctionDefinition__Alternatives");
					put(grammarAccess.getFunctionWithParametersAccess().getAlternatives(), "rule__FunctionWithParameters__Alternatives");
					put(grammarAccess.getPatternsDefinitionAccess().getAlternatives(), "rule__PatternsDefinition__Alternatives");
					put(grammarAccess.getMatchDefinitionAccess().getAlternatives_2_1(), "rule__MatchDefinition__Alternatives_2_1");
					put(grammarAccess.getPatternDefinitionAccess().getAlternatives(), "rule__PatternDefinition__Alternatives");
					put(grammarAccess.getLiteralValuePatternAccess().getAlternatives(), "rule__LiteralValuePattern__Alternatives");
					put(grammarAccess.getVariableAccess().getAlternatives(), "rule__Variable__Alternatives");
					put(grammarAccess.getLiteralValueAccess().getAlternatives(), "rule__LiteralValue__Alternatives");
					put(grammarAccess.getBooleanLiteralAccess().getAlternatives(), "rule__BooleanLiteral__Alternatives");
					put(grammarAccess.getStringLiteralAccess().getAlternatives(), "rule__StringLiteral__Alternatives");
					put(grammarAccess.getRealLiteralAccess().getAlternatives(), "rule__RealLiteral__Alternatives");
					put(grammarAccess.getKeywordAccess().getAlternatives(), "rule__Keyword__Alternatives");
					put(grammarAccess.getArrayElementAccess().getAlternatives(), "rule__ArrayElement__Alternatives");
					// Last choice-point entry. The Type rule's whole group and its Name and Schema
					// assignments are registered further down, each under its own key.
					put(grammarAccess.getTypeAccess().getNameAlternatives_2_0(), "rule__Type__NameAlternatives_2_0");
					// Group entries start here. Every group value ends in __0, so a group lookup
					// yields the rule for its first part; for example, getBodyAccess().getGroup()
					// gives rule__Body__Group__0. Later parts of a group have no key in this
					// table.
					put(grammarAccess.getBodyAccess().getGroup(), "rule__Body__Group__0");
					put(grammarAccess.getHeaderAccess().getGroup(), "rule__Header__Group__0");
					put(grammarAccess.getVersionNumberAccess().getGroup(), "rule__VersionNumber__Group__0");
					put(grammarAccess.getNamespaceDirectiveAccess().getGroup(), "rule__NamespaceDirective__Group__0");
					put(grammarAccess.getVariableDirectiveAccess().getGroup(), "rule__VariableDirective__Group__0");
					put(grammarAccess.getInputDirectiveAccess().getGroup(), "rule__InputDirective__Group__0");
					put(grammarAccess.getOutputDirectiveAccess().getGroup(), "rule__OutputDirective__Group__0");
					put(grammarAccess.getTypeDirectiveAccess().getGroup(), "rule__TypeDirective__Group__0");
					put(grammarAccess.getFunctionDirectiveAccess().getGroup(), "rule__FunctionDirective__Group__0");
					// Nested groups chain their indices. Group_3 gives
					// rule__FunctionDirective__Group_3__0 and the next line's Group_3_1 gives
					// rule__FunctionDirective__Group_3_1__0, each still ending in __0.
					put(grammarAccess.getFunctionDirectiveAccess().getGroup_3(), "rule__FunctionDirective__Group_3__0");
					put(grammarAccess.getFunctionDirectiveAccess().getGroup_3_1(), "rule__FunctionDirective__Group_3_1__0");
					put(grammarAccess.getSchemaAccess().getGroup(), "rule__Schema__Group__0");
					put(grammarAccess.getSchemaAccess().getGroup_2(), "rule__Schema__Group_2__0");
					put(grammarAccess.getSchemaAccess().getGroup_2_1(), "rule__Schema__Group_2_1__0");
					put(grammarAccess.getSchemaElementAccess().getGroup(), "rule__SchemaElement__Group__0");
					put(grammarAccess.getOptionsAccess().getGroup(), "rule__Options__Group__0");
					put(grammarAccess.getOptionsAccess().getGroup_1(), "rule__Options__Group_1__0");
					put(grammarAccess.getOptionElementAccess().getGroup(), "rule__OptionElement__Group__0");
					// MultipleKeyValuePairObj registers its whole group, Group_2 and the deeper
					// Group_2_1_0. Together with the Alternatives_2_1 entry above, that gives a
					// name at each nesting level of that part of the rule.
					put(grammarAccess.getMultipleKeyValuePairObjAccess().getGroup(), "rule__MultipleKeyValuePairObj__Group__0");
					put(grammarAccess.getMultipleKeyValuePairObjAccess().getGroup_2(), "rule__MultipleKeyValuePairObj__Group_2__0");
					put(grammarAccess.getMultipleKeyValuePairObjAccess().getGroup_2_1_0(), "rule__MultipleKeyValuePairObj__Group_2_1_0__0");
					put(grammarAccess.getKeyValuePairAccess().getGroup(), "rule__KeyValuePair__Group__0");
					put(grammarAccess.getConditionalKeyValuePairAccess().getGroup(), "rule__ConditionalKeyValuePair__Group__0");
					put(grammarAccess.getEnclosedObjectElementAccess().getGroup(), "rule__EnclosedObjectElement__Group__0");
					put(grammarAccess.getEnclosedObjectElementAccess().getGroup_2_0(), "rule__EnclosedObjectElement__Group_2_0__0");
					// EnclosedObjectElement has groups at more than one depth under index 2: 2_0
					// and 2_0_0, 2_1 and 2_1_0, 2_2 and 2_2_0. The map matches exact keys only, so
					// a lookup for a deeper group never falls back to its parent's name.
					put(grammarAccess.getEnclosedObjectElementAccess().getGroup_2_0_0(), "rule__EnclosedObjectElement__Group_2_0_0__0");
					put(grammarAccess.getEnclosedObjectElementAccess().getGroup_2_1(), "rule__EnclosedObjectElement__Group_2_1__0");
					put(grammarAccess.getEnclosedObjectElementAccess().getGroup_2_1_0(), "rule__EnclosedObjectElement__Group_2_1_0__0");
					put(grammarAccess.getEnclosedObjectElementAccess().getGroup_2_2(), "rule__EnclosedObjectElement__Group_2_2__0");
					put(grammarAccess.getEnclosedObjectElementAccess().getGroup_2_2_0(), "rule__EnclosedObjectElement__Group_2_2_0__0");
					put(grammarAccess.getKeyAccess().getGroup(), "rule__Key__Group__0");
					// KeyExpression groups 0_0 through 0_4 pair with the value assignments 0_0_1
					// through 0_4_1 further down, and Group_1 pairs with ValueAssignment_1_1. That
					// makes one group and one assignment per numbered branch.
					put(grammarAccess.getKeyExpressionAccess().getGroup_0_0(), "rule__KeyExpression__Group_0_0__0");
					put(grammarAccess.getKeyExpressionAccess().getGroup_0_1(), "rule__KeyExpression__Group_0_1__0");
					put(grammarAccess.getKeyExpressionAccess().getGroup_0_2(), "rule__KeyExpression__Group_0_2__0");
					put(grammarAccess.getKeyExpressionAccess().getGroup_0_3(), "rule__KeyExpression__Group_0_3__0");
					put(grammarAccess.getKeyExpressionAccess().getGroup_0_4(), "rule__KeyExpression__Group_0_4__0");
					put(grammarAccess.getKeyExpressionAccess().getGroup_1(), "rule__KeyExpression__Group_1__0");
					put(grammarAccess.getDeclaredNamespaceAccess().getGroup(), "rule__DeclaredNamespace__Group__0");
					put(grammarAccess.getAttributesAccess().getGroup(), "rule__Attributes__Group__0");
					put(grammarAccess.getAttributesAccess().getGroup_2(), "rule__Attributes__Group_2__0");
					put(grammarAccess.getAttributesAccess().getGroup_2_1(), "rule__Attributes__Group_2_1__0");
					put(grammarAccess.getAttributeAccess().getGroup(), "rule__Attribute__Group__0");
					put(grammarAccess.getConditionalAttributeAccess().getGroup(), "rule__ConditionalAttribute__Group__0");
					put(grammarAccess.getConditionalExpressionAccess().getGroup(), "rule__ConditionalExpression__Group__0");
					put(grammarAccess.getConditionalExpressionAccess().getGroup_1(), "rule__ConditionalExpression__Group_1__0");
					put(grammarAccess.getConditionalExpressionAccess().getGroup_1_0(), "rule__ConditionalExpression__Group_1_0__0");
					put(grammarAccess.getConditionalExpressionAccess().getGroup_1_0_0_0(), "rule__ConditionalExpression__Group_1_0_0_0__0");
					put(grammarAccess.getConditionalExpressionAccess().getGroup_1_0_0_1(), "rule__ConditionalExpression__Group_1_0_0_1__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup(), "rule__BinaryExpression__Group__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0(), "rule__BinaryExpression__Group_1_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0_0(), "rule__BinaryExpression__Group_1_0_0__0");
					// BinaryExpression carries the largest set of sibling groups. Under 1_0_0_0
					// the last index runs 0 to 5, under 1_1_0_0 it runs 0 to 1, under 1_2_0_0 it
					// runs 0 to 2, and under 1_3_0_0 it runs 0 to 9. Each sibling has its own __0
					// entry.
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0_0_0_0(), "rule__BinaryExpression__Group_1_0_0_0_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0_0_0_1(), "rule__BinaryExpression__Group_1_0_0_0_1__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0_0_0_2(), "rule__BinaryExpression__Group_1_0_0_0_2__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0_0_0_3(), "rule__BinaryExpression__Group_1_0_0_0_3__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0_0_0_4(), "rule__BinaryExpression__Group_1_0_0_0_4__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_0_0_0_5(), "rule__BinaryExpression__Group_1_0_0_0_5__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_1(), "rule__BinaryExpression__Group_1_1__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_1_0(), "rule__BinaryExpression__Group_1_1_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_1_0_0_0(), "rule__BinaryExpression__Group_1_1_0_0_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_1_0_0_1(), "rule__BinaryExpression__Group_1_1_0_0_1__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_2(), "rule__BinaryExpression__Group_1_2__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_2_0(), "rule__BinaryExpression__Group_1_2_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_2_0_0_0(), "rule__BinaryExpression__Group_1_2_0_0_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_2_0_0_1(), "rule__BinaryExpression__Group_1_2_0_0_1__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_2_0_0_2(), "rule__BinaryExpression__Group_1_2_0_0_2__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3(), "rule__BinaryExpression__Group_1_3__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0(), "rule__BinaryExpression__Group_1_3_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_0(), "rule__BinaryExpression__Group_1_3_0_0_0__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_1(), "rule__BinaryExpression__Group_1_3_0_0_1__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_2(), "rule__BinaryExpression__Group_1_3_0_0_2__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_3(), "rule__BinaryExpression__Group_1_3_0_0_3__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_4(), "rule__BinaryExpression__Group_1_3_0_0_4__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_5(), "rule__BinaryExpression__Group_1_3_0_0_5__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_6(), "rule__BinaryExpression__Group_1_3_0_0_6__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_7(), "rule__BinaryExpression__Group_1_3_0_0_7__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_8(), "rule__BinaryExpression__Group_1_3_0_0_8__0");
					put(grammarAccess.getBinaryExpressionAccess().getGroup_1_3_0_0_9(), "rule__BinaryExpression__Group_1_3_0_0_9__0");
					// MatchesExpression, DefaultValueExpression, PatternMatchingExpression,
					// ReplaceExpression, OrExpression, AndExpression, IsExpression,
					// RightLeftExpression and AsExpression each register the same four-level
					// chain: Group, Group_1, Group_1_0 and Group_1_0_0.
					put(grammarAccess.getMatchesExpressionAccess().getGroup(), "rule__MatchesExpression__Group__0");
					put(grammarAccess.getMatchesExpressionAccess().getGroup_1(), "rule__MatchesExpression__Group_1__0");
					put(grammarAccess.getMatchesExpressionAccess().getGroup_1_0(), "rule__MatchesExpression__Group_1_0__0");
					put(grammarAccess.getMatchesExpressionAccess().getGroup_1_0_0(), "rule__MatchesExpression__Group_1_0_0__0");
					put(grammarAccess.getDefaultValueExpressionAccess().getGroup(), "rule__DefaultValueExpression__Group__0");
					put(grammarAccess.getDefaultValueExpressionAccess().getGroup_1(), "rule__DefaultValueExpression__Group_1__0");
					put(grammarAccess.getDefaultValueExpressionAccess().getGroup_1_0(), "rule__DefaultValueExpression__Group_1_0__0");
					put(grammarAccess.getDefaultValueExpressionAccess().getGroup_1_0_0(), "rule__DefaultValueExpression__Group_1_0_0__0");
					put(grammarAccess.getPatternMatchingExpressionAccess().getGroup(), "rule__PatternMatchingExpression__Group__0");
					put(grammarAccess.getPatternMatchingExpressionAccess().getGroup_1(), "rule__PatternMatchingExpression__Group_1__0");
					put(grammarAccess.getPatternMatchingExpressionAccess().getGroup_1_0(), "rule__PatternMatchingExpression__Group_1_0__0");
					put(grammarAccess.getPatternMatchingExpressionAccess().getGroup_1_0_0(), "rule__PatternMatchingExpression__Group_1_0_0__0");
					put(grammarAccess.getReplaceExpressionAccess().getGroup(), "rule__ReplaceExpression__Group__0");
					put(grammarAccess.getReplaceExpressionAccess().getGroup_1(), "rule__ReplaceExpression__Group_1__0");
					put(grammarAccess.getReplaceExpressionAccess().getGroup_1_0(), "rule__ReplaceExpression__Group_1_0__0");
					put(grammarAccess.getReplaceExpressionAccess().getGroup_1_0_0(), "rule__ReplaceExpression__Group_1_0_0__0");
					put(grammarAccess.getOrExpressionAccess().getGroup(), "rule__OrExpression__Group__0");
					put(grammarAccess.getOrExpressionAccess().getGroup_1(), "rule__OrExpression__Group_1__0");
					put(grammarAccess.getOrExpressionAccess().getGroup_1_0(), "rule__OrExpression__Group_1_0__0");
					put(grammarAccess.getOrExpressionAccess().getGroup_1_0_0(), "rule__OrExpression__Group_1_0_0__0");
					put(grammarAccess.getAndExpressionAccess().getGroup(), "rule__AndExpression__Group__0");
					put(grammarAccess.getAndExpressionAccess().getGroup_1(), "rule__AndExpression__Group_1__0");
					put(grammarAccess.getAndExpressionAccess().getGroup_1_0(), "rule__AndExpression__Group_1_0__0");
					put(grammarAccess.getAndExpressionAccess().getGroup_1_0_0(), "rule__AndExpression__Group_1_0_0__0");
					// EqualityExpression ends its chain in three sibling groups, 1_0_0_0 to
					// 1_0_0_2. LessThan, GreaterThan, AdditionSubtraction and
					// MultiplicationDivision end theirs in two, 1_0_0_0 and 1_0_0_1.
					put(grammarAccess.getEqualityExpressionAccess().getGroup(), "rule__EqualityExpression__Group__0");
					put(grammarAccess.getEqualityExpressionAccess().getGroup_1(), "rule__EqualityExpression__Group_1__0");
					put(grammarAccess.getEqualityExpressionAccess().getGroup_1_0(), "rule__EqualityExpression__Group_1_0__0");
					put(grammarAccess.getEqualityExpressionAccess().getGroup_1_0_0_0(), "rule__EqualityExpression__Group_1_0_0_0__0");
					put(grammarAccess.getEqualityExpressionAccess().getGroup_1_0_0_1(), "rule__EqualityExpression__Group_1_0_0_1__0");
					put(grammarAccess.getEqualityExpressionAccess().getGroup_1_0_0_2(), "rule__EqualityExpression__Group_1_0_0_2__0");
					put(grammarAccess.getIsExpressionAccess().getGroup(), "rule__IsExpression__Group__0");
					put(grammarAccess.getIsExpressionAccess().getGroup_1(), "rule__IsExpression__Group_1__0");
					put(grammarAccess.getIsExpressionAccess().getGroup_1_0(), "rule__IsExpression__Group_1_0__0");
					put(grammarAccess.getIsExpressionAccess().getGroup_1_0_0(), "rule__IsExpression__Group_1_0_0__0");
					put(grammarAccess.getLessThanExpressionAccess().getGroup(), "rule__LessThanExpression__Group__0");
					put(grammarAccess.getLessThanExpressionAccess().getGroup_1(), "rule__LessThanExpression__Group_1__0");
					put(grammarAccess.getLessThanExpressionAccess().getGroup_1_0(), "rule__LessThanExpression__Group_1_0__0");
					put(grammarAccess.getLessThanExpressionAccess().getGroup_1_0_0_0(), "rule__LessThanExpression__Group_1_0_0_0__0");
					put(grammarAccess.getLessThanExpressionAccess().getGroup_1_0_0_1(), "rule__LessThanExpression__Group_1_0_0_1__0");
					put(grammarAccess.getGreaterThanExpressionAccess().getGroup(), "rule__GreaterThanExpression__Group__0");
					put(grammarAccess.getGreaterThanExpressionAccess().getGroup_1(), "rule__GreaterThanExpression__Group_1__0");
					put(grammarAccess.getGreaterThanExpressionAccess().getGroup_1_0(), "rule__GreaterThanExpression__Group_1_0__0");
					put(grammarAccess.getGreaterThanExpressionAccess().getGroup_1_0_0_0(), "rule__GreaterThanExpression__Group_1_0_0_0__0");
					put(grammarAccess.getGreaterThanExpressionAccess().getGroup_1_0_0_1(), "rule__GreaterThanExpression__Group_1_0_0_1__0");
					put(grammarAccess.getRightLeftExpressionAccess().getGroup(), "rule__RightLeftExpression__Group__0");
					put(grammarAccess.getRightLeftExpressionAccess().getGroup_1(), "rule__RightLeftExpression__Group_1__0");
					put(grammarAccess.getRightLeftExpressionAccess().getGroup_1_0(), "rule__RightLeftExpression__Group_1_0__0");
					put(grammarAccess.getRightLeftExpressionAccess().getGroup_1_0_0(), "rule__RightLeftExpression__Group_1_0_0__0");
					put(grammarAccess.getAdditionSubtractionExpressionAccess().getGroup(), "rule__AdditionSubtractionExpression__Group__0");
					put(grammarAccess.getAdditionSubtractionExpressionAccess().getGroup_1(), "rule__AdditionSubtractionExpression__Group_1__0");
					put(grammarAccess.getAdditionSubtractionExpressionAccess().getGroup_1_0(), "rule__AdditionSubtractionExpression__Group_1_0__0");
					put(grammarAccess.getAdditionSubtractionExpressionAccess().getGroup_1_0_0_0(), "rule__AdditionSubtractionExpression__Group_1_0_0_0__0");
					put(grammarAccess.getAdditionSubtractionExpressionAccess().getGroup_1_0_0_1(), "rule__AdditionSubtractionExpression__Group_1_0_0_1__0");
					put(grammarAccess.getMultiplicationDivisionExpressionAccess().getGroup(), "rule__MultiplicationDivisionExpression__Group__0");
					put(grammarAccess.getMultiplicationDivisionExpressionAccess().getGroup_1(), "rule__MultiplicationDivisionExpression__Group_1__0");
					put(grammarAccess.getMultiplicationDivisionExpressionAccess().getGroup_1_0(), "rule__MultiplicationDivisionExpression__Group_1_0__0");
					put(grammarAccess.getMultiplicationDivisionExpressionAccess().getGroup_1_0_0_0(), "rule__MultiplicationDivisionExpression__Group_1_0_0_0__0");
					put(grammarAccess.getMultiplicationDivisionExpressionAccess().getGroup_1_0_0_1(), "rule__MultiplicationDivisionExpression__Group_1_0_0_1__0");
					put(grammarAccess.getAsExpressionAccess().getGroup(), "rule__AsExpression__Group__0");
					put(grammarAccess.getAsExpressionAccess().getGroup_1(), "rule__AsExpression__Group_1__0");
					put(grammarAccess.getAsExpressionAccess().getGroup_1_0(), "rule__AsExpression__Group_1_0__0");
					put(grammarAccess.getAsExpressionAccess().getGroup_1_0_0(), "rule__AsExpression__Group_1_0_0__0");
					// Prefixed's groups are keyed from Group_0 and then from the siblings 0_0_0
					// through 0_0_26, twenty-seven in all, each mapped to its own __0 rule name.
					put(grammarAccess.getPrefixedAccess().getGroup_0(), "rule__Prefixed__Group_0__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_0(), "rule__Prefixed__Group_0_0_0__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_1(), "rule__Prefixed__Group_0_0_1__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_2(), "rule__Prefixed__Group_0_0_2__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_3(), "rule__Prefixed__Group_0_0_3__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_4(), "rule__Prefixed__Group_0_0_4__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_5(), "rule__Prefixed__Group_0_0_5__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_6(), "rule__Prefixed__Group_0_0_6__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_7(), "rule__Prefixed__Group_0_0_7__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_8(), "rule__Prefixed__Group_0_0_8__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_9(), "rule__Prefixed__Group_0_0_9__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_10(), "rule__Prefixed__Group_0_0_10__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_11(), "rule__Prefixed__Group_0_0_11__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_12(), "rule__Prefixed__Group_0_0_12__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_13(), "rule__Prefixed__Group_0_0_13__0");
					// This is the only group nested below one of the Prefixed siblings. It shares
					// the 0_0_13 prefix with the two Prefixed Parameters assignments further down,
					// 0_0_13_3 and 0_0_13_4_1.
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_13_4(), "rule__Prefixed__Group_0_0_13_4__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_14(), "rule__Prefixed__Group_0_0_14__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_15(), "rule__Prefixed__Group_0_0_15__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_16(), "rule__Prefixed__Group_0_0_16__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_17(), "rule__Prefixed__Group_0_0_17__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_18(), "rule__Prefixed__Group_0_0_18__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_19(), "rule__Prefixed__Group_0_0_19__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_20(), "rule__Prefixed__Group_0_0_20__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_21(), "rule__Prefixed__Group_0_0_21__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_22(), "rule__Prefixed__Group_0_0_22__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_23(), "rule__Prefixed__Group_0_0_23__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_24(), "rule__Prefixed__Group_0_0_24__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_25(), "rule__Prefixed__Group_0_0_25__0");
					put(grammarAccess.getPrefixedAccess().getGroup_0_0_26(), "rule__Prefixed__Group_0_0_26__0");
					// Postfix groups under 1_0 run from 1_0_0 to 1_0_6, with deeper pairs under
					// 1_0_1_1 and 1_0_2_1. These share their prefixes with the Postfix
					// TypeAlternatives above and with the Type and Selector assignments below.
					put(grammarAccess.getPostfixAccess().getGroup(), "rule__Postfix__Group__0");
					put(grammarAccess.getPostfixAccess().getGroup_1(), "rule__Postfix__Group_1__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_0(), "rule__Postfix__Group_1_0_0__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_1(), "rule__Postfix__Group_1_0_1__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_1_1_0(), "rule__Postfix__Group_1_0_1_1_0__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_1_1_1(), "rule__Postfix__Group_1_0_1_1_1__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_2(), "rule__Postfix__Group_1_0_2__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_2_1_0(), "rule__Postfix__Group_1_0_2_1_0__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_2_1_1(), "rule__Postfix__Group_1_0_2_1_1__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_3(), "rule__Postfix__Group_1_0_3__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_4(), "rule__Postfix__Group_1_0_4__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_5(), "rule__Postfix__Group_1_0_5__0");
					put(grammarAccess.getPostfixAccess().getGroup_1_0_6(), "rule__Postfix__Group_1_0_6__0");
					put(grammarAccess.getPostfixAccess().getGroup_2(), "rule__Postfix__Group_2__0");
					put(grammarAccess.getPostfixAccess().getGroup_2_0(), "rule__Postfix__Group_2_0__0");
					// From here the groups belong to smaller rules, mostly one whole-rule Group
					// each, with numbered sub-groups where a rule has them, such as
					// FunctionLiteral's Group_1 and Group_1_1 or FunctionCall's Group_2 and
					// Group_2_1.
					put(grammarAccess.getAtomicFunctionLiteralAccess().getGroup_0(), "rule__AtomicFunctionLiteral__Group_0__0");
					put(grammarAccess.getEnclosedExpressionAccess().getGroup(), "rule__EnclosedExpression__Group__0");
					put(grammarAccess.getUnaryMinusAccess().getGroup(), "rule__UnaryMinus__Group__0");
					put(grammarAccess.getSelectorAccess().getGroup_1(), "rule__Selector__Group_1__0");
					put(grammarAccess.getKeywordSelectorAccess().getGroup(), "rule__KeywordSelector__Group__0");
					put(grammarAccess.getStringSelectorAccess().getGroup(), "rule__StringSelector__Group__0");
					put(grammarAccess.getFunctionWithParametersAccess().getGroup_0(), "rule__FunctionWithParameters__Group_0__0");
					put(grammarAccess.getFunctionLiteralAccess().getGroup(), "rule__FunctionLiteral__Group__0");
					put(grammarAccess.getFunctionLiteralAccess().getGroup_1(), "rule__FunctionLiteral__Group_1__0");
					put(grammarAccess.getFunctionLiteralAccess().getGroup_1_1(), "rule__FunctionLiteral__Group_1_1__0");
					put(grammarAccess.getFunctionLiteralSingleParameterAccess().getGroup(), "rule__FunctionLiteralSingleParameter__Group__0");
					put(grammarAccess.getFunctionCallAccess().getGroup(), "rule__FunctionCall__Group__0");
					put(grammarAccess.getFunctionCallAccess().getGroup_2(), "rule__FunctionCall__Group_2__0");
					put(grammarAccess.getFunctionCallAccess().getGroup_2_1(), "rule__FunctionCall__Group_2_1__0");
					put(grammarAccess.getMatchDefinitionAccess().getGroup(), "rule__MatchDefinition__Group__0");
					put(grammarAccess.getMatchDefinitionAccess().getGroup_2(), "rule__MatchDefinition__Group_2__0");
					put(grammarAccess.getMatchDefinitionAccess().getGroup_2_1_0(), "rule__MatchDefinition__Group_2_1_0__0");
					put(grammarAccess.getTypePatternAccess().getGroup(), "rule__TypePattern__Group__0");
					put(grammarAccess.getNamedTypePatternAccess().getGroup(), "rule__NamedTypePattern__Group__0");
					put(grammarAccess.getRegexPatternAccess().getGroup(), "rule__RegexPattern__Group__0");
					put(grammarAccess.getNamedRegexPatternAccess().getGroup(), "rule__NamedRegexPattern__Group__0");
					put(grammarAccess.getLiteralPatternAccess().getGroup(), "rule__LiteralPattern__Group__0");
					put(grammarAccess.getNamedLiteralPatternAccess().getGroup(), "rule__NamedLiteralPattern__Group__0");
					put(grammarAccess.getNamedExpressionPatternAccess().getGroup(), "rule__NamedExpressionPattern__Group__0");
					put(grammarAccess.getDefaultPatternAccess().getGroup(), "rule__DefaultPattern__Group__0");
					put(grammarAccess.getLiteralValuePatternAccess().getGroup_1(), "rule__LiteralValuePattern__Group_1__0");
					put(grammarAccess.getLiteralValuePatternAccess().getGroup_2(), "rule__LiteralValuePattern__Group_2__0");
					put(grammarAccess.getLiteralValuePatternAccess().getGroup_3(), "rule__LiteralValuePattern__Group_3__0");
					put(grammarAccess.getLiteralValuePatternAccess().getGroup_4(), "rule__LiteralValuePattern__Group_4__0");
					put(grammarAccess.getLiteralValuePatternAccess().getGroup_5(), "rule__LiteralValuePattern__Group_5__0");
					put(grammarAccess.getVariableReferenceAccess().getGroup(), "rule__VariableReference__Group__0");
					// DollarVariable and DoubleDollarVariable each register only their whole-rule
					// group; no choice point or assignment of theirs appears in this table.
					put(grammarAccess.getDollarVariableAccess().getGroup(), "rule__DollarVariable__Group__0");
					put(grammarAccess.getDoubleDollarVariableAccess().getGroup(), "rule__DoubleDollarVariable__Group__0");
					put(grammarAccess.getFunctionParameterAccess().getGroup(), "rule__FunctionParameter__Group__0");
					put(grammarAccess.getFunctionParameterAccess().getGroup_2(), "rule__FunctionParameter__Group_2__0");
					put(grammarAccess.getVariableDefinitionAccess().getGroup(), "rule__VariableDefinition__Group__0");
					// LiteralValue registers seven groups, 0 to 6, and each is matched by a
					// ValueAssignment n_1 further down. RealLiteral below registers four groups, 0
					// to 3.
					put(grammarAccess.getLiteralValueAccess().getGroup_0(), "rule__LiteralValue__Group_0__0");
					put(grammarAccess.getLiteralValueAccess().getGroup_1(), "rule__LiteralValue__Group_1__0");
					put(grammarAccess.getLiteralValueAccess().getGroup_2(), "rule__LiteralValue__Group_2__0");
					put(grammarAccess.getLiteralValueAccess().getGroup_3(), "rule__LiteralValue__Group_3__0");
					put(grammarAccess.getLiteralValueAccess().getGroup_4(), "rule__LiteralValue__Group_4__0");
					put(grammarAccess.getLiteralValueAccess().getGroup_5(), "rule__LiteralValue__Group_5__0");
					put(grammarAccess.getLiteralValueAccess().getGroup_6(), "rule__LiteralValue__Group_6__0");
					put(grammarAccess.getSignedIntegerAccess().getGroup(), "rule__SignedInteger__Group__0");
					put(grammarAccess.getRealLiteralAccess().getGroup_0(), "rule__RealLiteral__Group_0__0");
					put(grammarAccess.getRealLiteralAccess().getGroup_1(), "rule__RealLiteral__Group_1__0");
					put(grammarAccess.getRealLiteralAccess().getGroup_2(), "rule__RealLiteral__Group_2__0");
					put(grammarAccess.getRealLiteralAccess().getGroup_3(), "rule__RealLiteral__Group_3__0");
					put(grammarAccess.getRangeAccess().getGroup(), "rule__Range__Group__0");
					put(grammarAccess.getDynamicRangeAccess().getGroup(), "rule__DynamicRange__Group__0");
					put(grammarAccess.getArrayAccess().getGroup(), "rule__Array__Group__0");
					put(grammarAccess.getArrayAccess().getGroup_2(), "rule__Array__Group_2__0");
					put(grammarAccess.getArrayAccess().getGroup_2_1(), "rule__Array__Group_2_1__0");
					put(grammarAccess.getConditionalArrayElementAccess().getGroup(), "rule__ConditionalArrayElement__Group__0");
					// Final group entry, for the Type rule as a whole.
					put(grammarAccess.getTypeAccess().getGroup(), "rule__Type__Group__0");
					// Assignment entries start here and run to the end. Each key is the element
					// that stores a parsed value into a feature, and the value repeats the
					// accessor name: getDocumentAccess().getBodyAssignment() gives
					// rule__Document__BodyAssignment. Unlike group names, these carry no __0
					// suffix.
					put(grammarAccess.getDocumentAccess().getBodyAssignment(), "rule__Document__BodyAssignment");
					put(grammarAccess.getBodyAccess().getHeaderAssignment_0(), "rule__Body__HeaderAssignment_0");
					put(grammarAccess.getBodyAccess().getContentAssignment_1(), "rule__Body__ContentAssignment_1");
					put(grammarAccess.getHeaderAccess().getDirectivesAssignment_0(), "rule__Header__DirectivesAssignment_0");
					put(grammarAccess.getHeaderAccess().getSeparatorAssignment_1(), "rule__Header__SeparatorAssignment_1");
					put(grammarAccess.getHeaderSeparatorAccess().getSeparatorAssignment(), "rule__HeaderSeparator__SeparatorAssignment");
					put(grammarAccess.getVersionDirectiveAccess().getVersionAssignment(), "rule__VersionDirective__VersionAssignment");
					put(grammarAccess.getNamespaceDirectiveAccess().getNameAssignment_1(), "rule__NamespaceDirective__NameAssignment_1");
					put(grammarAccess.getNamespaceDirectiveAccess().getValueAssignment_2(), "rule__NamespaceDirective__ValueAssignment_2");
					put(grammarAccess.getVariableDirectiveAccess().getNameAssignment_1(), "rule__VariableDirective__NameAssignment_1");
					put(grammarAccess.getVariableDirectiveAccess().getExpressionAssignment_3(), "rule__VariableDirective__ExpressionAssignment_3");
					put(grammarAccess.getInputDirectiveAccess().getNameAssignment_1(), "rule__InputDirective__NameAssignment_1");
					put(grammarAccess.getInputDirectiveAccess().getMimeTypeAssignment_2(), "rule__InputDirective__MimeTypeAssignment_2");
					put(grammarAccess.getInputDirectiveAccess().getOptionsAssignment_3(), "rule__InputDirective__OptionsAssignment_3");
					put(grammarAccess.getOutputDirectiveAccess().getMimeTypeAssignment_1(), "rule__OutputDirective__MimeTypeAssignment_1");
					put(grammarAccess.getOutputDirectiveAccess().getOptionsAssignment_2(), "rule__OutputDirective__OptionsAssignment_2");
					put(grammarAccess.getTypeDirectiveAccess().getNameAssignment_1(), "rule__TypeDirective__NameAssignment_1");
					put(grammarAccess.getTypeDirectiveAccess().getTypeAssignment_3(), "rule__TypeDirective__TypeAssignment_3");
					put(grammarAccess.getFunctionDirectiveAccess().getNameAssignment_1(), "rule__FunctionDirective__NameAssignment_1");
					// FunctionDirective registers two Parameters assignments, 3_0 and 3_1_1, the
					// second lying inside Group_3_1 registered above. Schema, Attributes,
					// FunctionCall and Array follow the same pair shape at 2_0 and 2_1_1, and
					// FunctionLiteral does so at 1_0 and 1_1_1.
					put(grammarAccess.getFunctionDirectiveAccess().getParametersAssignment_3_0(), "rule__FunctionDirective__ParametersAssignment_3_0");
					put(grammarAccess.getFunctionDirectiveAccess().getParametersAssignment_3_1_1(), "rule__FunctionDirective__ParametersAssignment_3_1_1");
					put(grammarAccess.getFunctionDirectiveAccess().getExpressionAssignment_5(), "rule__FunctionDirective__ExpressionAssignment_5");
					put(grammarAccess.getSchemaAccess().getElementsAssignment_2_0(), "rule__Schema__ElementsAssignment_2_0");
					put(grammarAccess.getSchemaAccess().getElementsAssignment_2_1_1(), "rule__Schema__ElementsAssignment_2_1_1");
					put(grammarAccess.getSchemaElementAccess().getNameAssignment_0(), "rule__SchemaElement__NameAssignment_0");
					put(grammarAccess.getSchemaElementAccess().getValueAssignment_2(), "rule__SchemaElement__ValueAssignment_2");
					put(grammarAccess.getOptionsAccess().getOptionsAssignment_0(), "rule__Options__OptionsAssignment_0");
					put(grammarAccess.getOptionsAccess().getOptionsAssignment_1_1(), "rule__Options__OptionsAssignment_1_1");
					put(grammarAccess.getOptionElementAccess().getNameAssignment_0(), "rule__OptionElement__NameAssignment_0");
					put(grammarAccess.getOptionElementAccess().getValueAssignment_2(), "rule__OptionElement__ValueAssignment_2");
					put(grammarAccess.getContentAccess().getElementsAssignment(), "rule__Content__ElementsAssignment");
					put(grammarAccess.getSingleKeyValuePairObjAccess().getElementAssignment(), "rule__SingleKeyValuePairObj__ElementAssignment");
					put(grammarAccess.getMultipleKeyValuePairObjAccess().getElementsAssignment_2_0(), "rule__MultipleKeyValuePairObj__ElementsAssignment_2_0");
					// This second Elements assignment has index 2_1_0_1, inside Group_2_1_0,
					// rather than the 2_1_1 shape used by the other pairs. MatchDefinition's
					// Patterns pair below uses the same deeper shape.
					put(grammarAccess.getMultipleKeyValuePairObjAccess().getElementsAssignment_2_1_0_1(), "rule__MultipleKeyValuePairObj__ElementsAssignment_2_1_0_1");
					put(grammarAccess.getKeyValuePairAccess().getKeyAssignment_0(), "rule__KeyValuePair__KeyAssignment_0");
					put(grammarAccess.getKeyValuePairAccess().getValueAssignment_2(), "rule__KeyValuePair__ValueAssignment_2");
					put(grammarAccess.getConditionalKeyValuePairAccess().getKeyAssignment_1(), "rule__ConditionalKeyValuePair__KeyAssignment_1");
					put(grammarAccess.getConditionalKeyValuePairAccess().getValueAssignment_3(), "rule__ConditionalKeyValuePair__ValueAssignment_3");
					// ConditionalKeyValuePair stores three features, Key, Value and Condition, at
					// indices 1, 3 and 6. ConditionalAttribute further down stores four,
					// Namespace, Name, Value and Condition, at 1, 2, 4 and 7.
					put(grammarAccess.getConditionalKeyValuePairAccess().getConditionAssignment_6(), "rule__ConditionalKeyValuePair__ConditionAssignment_6");
					put(grammarAccess.getEnclosedObjectElementAccess().getExpressionAssignment_1(), "rule__EnclosedObjectElement__ExpressionAssignment_1");
					put(grammarAccess.getEnclosedObjectElementAccess().getValueAssignment_2_0_0_1(), "rule__EnclosedObjectElement__ValueAssignment_2_0_0_1");
					put(grammarAccess.getEnclosedObjectElementAccess().getConditionAssignment_2_0_0_4(), "rule__EnclosedObjectElement__ConditionAssignment_2_0_0_4");
					put(grammarAccess.getEnclosedObjectElementAccess().getConditionAssignment_2_1_0_2(), "rule__EnclosedObjectElement__ConditionAssignment_2_1_0_2");
					put(grammarAccess.getEnclosedObjectElementAccess().getAttributesAssignment_2_2_0_1(), "rule__EnclosedObjectElement__AttributesAssignment_2_2_0_1");
					put(grammarAccess.getEnclosedObjectElementAccess().getValueAssignment_2_2_0_3(), "rule__EnclosedObjectElement__ValueAssignment_2_2_0_3");
					put(grammarAccess.getKeyAccess().getNamespaceAssignment_0(), "rule__Key__NamespaceAssignment_0");
					put(grammarAccess.getKeyAccess().getValueAssignment_1(), "rule__Key__ValueAssignment_1");
					put(grammarAccess.getKeyAccess().getAttributesAssignment_2(), "rule__Key__AttributesAssignment_2");
					put(grammarAccess.getKeyExpressionAccess().getValueAssignment_0_0_1(), "rule__KeyExpression__ValueAssignment_0_0_1");
					put(grammarAccess.getKeyExpressionAccess().getValueAssignment_0_1_1(), "rule__KeyExpression__ValueAssignment_0_1_1");
					put(grammarAccess.getKeyExpressionAccess().getValueAssignment_0_2_1(), "rule__KeyExpression__ValueAssignment_0_2_1");
					put(grammarAccess.getKeyExpressionAccess().getValueAssignment_0_3_1(), "rule__KeyExpression__ValueAssignment_0_3_1");
					put(grammarAccess.getKeyExpressionAccess().getValueAssignment_0_4_1(), "rule__KeyExpression__ValueAssignment_0_4_1");
					put(grammarAccess.getKeyExpressionAccess().getValueAssignment_1_1(), "rule__KeyExpression__ValueAssignment_1_1");
					put(grammarAccess.getDeclaredNamespaceAccess().getNameAssignment_0(), "rule__DeclaredNamespace__NameAssignment_0");
					put(grammarAccess.getAttributesAccess().getAttributesAssignment_2_0(), "rule__Attributes__AttributesAssignment_2_0");
					put(grammarAccess.getAttributesAccess().getAttributesAssignment_2_1_1(), "rule__Attributes__AttributesAssignment_2_1_1");
					put(grammarAccess.getAttributeAccess().getNamespaceAssignment_0(), "rule__Attribute__NamespaceAssignment_0");
					put(grammarAccess.getAttributeAccess().getNameAssignment_1(), "rule__Attribute__NameAssignment_1");
					put(grammarAccess.getAttributeAccess().getValueAssignment_3(), "rule__Attribute__ValueAssignment_3");
					put(grammarAccess.getConditionalAttributeAccess().getNamespaceAssignment_1(), "rule__ConditionalAttribute__NamespaceAssignment_1");
					put(grammarAccess.getConditionalAttributeAccess().getNameAssignment_2(), "rule__ConditionalAttribute__NameAssignment_2");
					put(grammarAccess.getConditionalAttributeAccess().getValueAssignment_4(), "rule__ConditionalAttribute__ValueAssignment_4");
					put(grammarAccess.getConditionalAttributeAccess().getConditionAssignment_7(), "rule__ConditionalAttribute__ConditionAssignment_7");
					put(grammarAccess.getConditionalExpressionAccess().getConditionAssignment_1_1(), "rule__ConditionalExpression__ConditionAssignment_1_1");
					put(grammarAccess.getConditionalExpressionAccess().getFalseStatementAssignment_1_3(), "rule__ConditionalExpression__FalseStatementAssignment_1_3");
					// The four BinaryExpression assignments, Right, Separator, Filter and
					// Function, sit one per branch at 1_0_1, 1_1_1, 1_2_1 and 1_3_1. They match
					// the four branch groups registered above.
					put(grammarAccess.getBinaryExpressionAccess().getRightAssignment_1_0_1(), "rule__BinaryExpression__RightAssignment_1_0_1");
					put(grammarAccess.getBinaryExpressionAccess().getSeparatorAssignment_1_1_1(), "rule__BinaryExpression__SeparatorAssignment_1_1_1");
					put(grammarAccess.getBinaryExpressionAccess().getFilterAssignment_1_2_1(), "rule__BinaryExpression__FilterAssignment_1_2_1");
					put(grammarAccess.getBinaryExpressionAccess().getFunctionAssignment_1_3_1(), "rule__BinaryExpression__FunctionAssignment_1_3_1");
					put(grammarAccess.getMatchesExpressionAccess().getFilterAssignment_1_1(), "rule__MatchesExpression__FilterAssignment_1_1");
					put(grammarAccess.getDefaultValueExpressionAccess().getDefaultAssignment_1_1(), "rule__DefaultValueExpression__DefaultAssignment_1_1");
					put(grammarAccess.getPatternMatchingExpressionAccess().getFunctionAssignment_1_1(), "rule__PatternMatchingExpression__FunctionAssignment_1_1");
					put(grammarAccess.getReplaceExpressionAccess().getSearchValueAssignment_1_1(), "rule__ReplaceExpression__SearchValueAssignment_1_1");
					put(grammarAccess.getReplaceExpressionAccess().getFunctionAssignment_1_3(), "rule__ReplaceExpression__FunctionAssignment_1_3");
					// Each binary operator level stores its right operand under
					// RightAssignment_1_1. IsExpression and AsExpression store a Type under
					// TypeAssignment_1_1 instead.
					put(grammarAccess.getOrExpressionAccess().getRightAssignment_1_1(), "rule__OrExpression__RightAssignment_1_1");
					put(grammarAccess.getAndExpressionAccess().getRightAssignment_1_1(), "rule__AndExpression__RightAssignment_1_1");
					put(grammarAccess.getEqualityExpressionAccess().getRightAssignment_1_1(), "rule__EqualityExpression__RightAssignment_1_1");
					put(grammarAccess.getIsExpressionAccess().getTypeAssignment_1_1(), "rule__IsExpression__TypeAssignment_1_1");
					put(grammarAccess.getLessThanExpressionAccess().getRightAssignment_1_1(), "rule__LessThanExpression__RightAssignment_1_1");
					put(grammarAccess.getGreaterThanExpressionAccess().getRightAssignment_1_1(), "rule__GreaterThanExpression__RightAssignment_1_1");
					put(grammarAccess.getRightLeftExpressionAccess().getRightAssignment_1_1(), "rule__RightLeftExpression__RightAssignment_1_1");
					put(grammarAccess.getAdditionSubtractionExpressionAccess().getRightAssignment_1_1(), "rule__AdditionSubtractionExpression__RightAssignment_1_1");
					put(grammarAccess.getMultiplicationDivisionExpressionAccess().getRightAssignment_1_1(), "rule__MultiplicationDivisionExpression__RightAssignment_1_1");
					put(grammarAccess.getAsExpressionAccess().getTypeAssignment_1_1(), "rule__AsExpression__TypeAssignment_1_1");
					// Both Prefixed Parameters assignments feed the same feature from two
					// positions, 0_0_13_3 and 0_0_13_4_1, and each needs its own entry to be
					// nameable.
					put(grammarAccess.getPrefixedAccess().getParametersAssignment_0_0_13_3(), "rule__Prefixed__ParametersAssignment_0_0_13_3");
					put(grammarAccess.getPrefixedAccess().getParametersAssignment_0_0_13_4_1(), "rule__Prefixed__ParametersAssignment_0_0_13_4_1");
					put(grammarAccess.getPrefixedAccess().getExpressionAssignment_0_1(), "rule__Prefixed__ExpressionAssignment_0_1");
					// Postfix has the densest set of assignments. Type and Selector pairs sit
					// under 1_0_0, 1_0_1_1_0, 1_0_1_1_1, 1_0_2_1_0 and 1_0_2_1_1. Then come Start
					// and End under 1_0_3, Type and Expression under 1_0_4, Expression under
					// 1_0_5, Selector under 1_0_6, and a final Type at 2_0_1.
					put(grammarAccess.getPostfixAccess().getTypeAssignment_1_0_0_1(), "rule__Postfix__TypeAssignment_1_0_0_1");
					put(grammarAccess.getPostfixAccess().getSelectorAssignment_1_0_0_2(), "rule__Postfix__SelectorAssignment_1_0_0_2");
					put(grammarAccess.getPostfixAccess().getTypeAssignment_1_0_1_1_0_0(), "rule__Postfix__TypeAssignment_1_0_1_1_0_0");
					put(grammarAccess.getPostfixAccess().getSelectorAssignment_1_0_1_1_0_1(), "rule__Postfix__SelectorAssignment_1_0_1_1_0_1");
					put(grammarAccess.getPostfixAccess().getTypeAssignment_1_0_1_1_1_0(), "rule__Postfix__TypeAssignment_1_0_1_1_1_0");
					put(grammarAccess.getPostfixAccess().getSelectorAssignment_1_0_1_1_1_1(), "rule__Postfix__SelectorAssignment_1_0_1_1_1_1");
					put(grammarAccess.getPostfixAccess().getTypeAssignment_1_0_2_1_0_0(), "rule__Postfix__TypeAssignment_1_0_2_1_0_0");
					put(grammarAccess.getPostfixAccess().getSelectorAssignment_1_0_2_1_0_1(), "rule__Postfix__SelectorAssignment_1_0_2_1_0_1");
					put(grammarAccess.getPostfixAccess().getTypeAssignment_1_0_2_1_1_0(), "rule__Postfix__TypeAssignment_1_0_2_1_1_0");
					put(grammarAccess.getPostfixAccess().getSelectorAssignment_1_0_2_1_1_1(), "rule__Postfix__SelectorAssignment_1_0_2_1_1_1");
					put(grammarAccess.getPostfixAccess().getStartAssignment_1_0_3_2(), "rule__Postfix__StartAssignment_1_0_3_2");
					put(grammarAccess.getPostfixAccess().getEndAssignment_1_0_3_4(), "rule__Postfix__EndAssignment_1_0_3_4");
					put(grammarAccess.getPostfixAccess().getTypeAssignment_1_0_4_1(), "rule__Postfix__TypeAssignment_1_0_4_1");
					put(grammarAccess.getPostfixAccess().getExpressionAssignment_1_0_4_2(), "rule__Postfix__ExpressionAssignment_1_0_4_2");
					put(grammarAccess.getPostfixAccess().getExpressionAssignment_1_0_5_4(), "rule__Postfix__ExpressionAssignment_1_0_5_4");
					put(grammarAccess.getPostfixAccess().getSelectorAssignment_1_0_6_2(), "rule__Postfix__SelectorAssignment_1_0_6_2");
					put(grammarAccess.getPostfixAccess().getTypeAssignment_2_0_1(), "rule__Postfix__TypeAssignment_2_0_1");
					put(grammarAccess.getUnaryMinusAccess().getExpressionAssignment_2(), "rule__UnaryMinus__ExpressionAssignment_2");
					put(grammarAccess.getSelectorAccess().getNameAssignment_1_1(), "rule__Selector__NameAssignment_1_1");
					put(grammarAccess.getKeywordSelectorAccess().getNamespaceAssignment_0(), "rule__KeywordSelector__NamespaceAssignment_0");
					put(grammarAccess.getKeywordSelectorAccess().getNameAssignment_1(), "rule__KeywordSelector__NameAssignment_1");
					put(grammarAccess.getStringSelectorAccess().getNamespaceAssignment_0(), "rule__StringSelector__NamespaceAssignment_0");
					put(grammarAccess.getStringSelectorAccess().getNameAssignment_1(), "rule__StringSelector__NameAssignment_1");
					// FunctionWithoutParameters has a single unnumbered Expression assignment, so
					// its value ends in ExpressionAssignment with no index, like Document's Body
					// and Content's Elements above.
					put(grammarAccess.getFunctionWithoutParametersAccess().getExpressionAssignment(), "rule__FunctionWithoutParameters__ExpressionAssignment");
					put(grammarAccess.getFunctionLiteralAccess().getParametersAssignment_1_0(), "rule__FunctionLiteral__ParametersAssignment_1_0");
					put(grammarAccess.getFunctionLiteralAccess().getParametersAssignment_1_1_1(), "rule__FunctionLiteral__ParametersAssignment_1_1_1");
					put(grammarAccess.getFunctionLiteralAccess().getExpressionAssignment_4(), "rule__FunctionLiteral__ExpressionAssignment_4");
					put(grammarAccess.getFunctionLiteralSingleParameterAccess().getParametersAssignment_0(), "rule__FunctionLiteralSingleParameter__ParametersAssignment_0");
					put(grammarAccess.getFunctionLiteralSingleParameterAccess().getExpressionAssignment_2(), "rule__FunctionLiteralSingleParameter__ExpressionAssignment_2");
					put(grammarAccess.getFunctionCallAccess().getNameAssignment_0(), "rule__FunctionCall__NameAssignment_0");
					put(grammarAccess.getFunctionCallAccess().getParametersAssignment_2_0(), "rule__FunctionCall__ParametersAssignment_2_0");
					put(grammarAccess.getFunctionCallAccess().getParametersAssignment_2_1_1(), "rule__FunctionCall__ParametersAssignment_2_1_1");
					put(grammarAccess.getMatchDefinitionAccess().getPatternsAssignment_2_0(), "rule__MatchDefinition__PatternsAssignment_2_0");
					put(grammarAccess.getMatchDefinitionAccess().getPatternsAssignment_2_1_0_1(), "rule__MatchDefinition__PatternsAssignment_2_1_0_1");
					// The pattern rules follow two shapes. Unnamed ones store their matcher at
					// index 1 and the result expression at 3. Named ones put a Name at 1, the
					// matcher at 3 and the expression at 5. DefaultPattern stores only an
					// Expression, at 3.
					put(grammarAccess.getTypePatternAccess().getTypeAssignment_1(), "rule__TypePattern__TypeAssignment_1");
					put(grammarAccess.getTypePatternAccess().getExpressionAssignment_3(), "rule__TypePattern__ExpressionAssignment_3");
					put(grammarAccess.getNamedTypePatternAccess().getNameAssignment_1(), "rule__NamedTypePattern__NameAssignment_1");
					put(grammarAccess.getNamedTypePatternAccess().getTypeAssignment_3(), "rule__NamedTypePattern__TypeAssignment_3");
					put(grammarAccess.getNamedTypePatternAccess().getExpressionAssignment_5(), "rule__NamedTypePattern__ExpressionAssignment_5");
					put(grammarAccess.getRegexPatternAccess().getRegexAssignment_1(), "rule__RegexPattern__RegexAssignment_1");
					put(grammarAccess.getRegexPatternAccess().getExpressionAssignment_3(), "rule__RegexPattern__ExpressionAssignment_3");
					put(grammarAccess.getNamedRegexPatternAccess().getNameAssignment_1(), "rule__NamedRegexPattern__NameAssignment_1");
					put(grammarAccess.getNamedRegexPatternAccess().getRegexAssignment_3(), "rule__NamedRegexPattern__RegexAssignment_3");
					put(grammarAccess.getNamedRegexPatternAccess().getExpressionAssignment_5(), "rule__NamedRegexPattern__ExpressionAssignment_5");
					put(grammarAccess.getLiteralPatternAccess().getLiteralAssignment_1(), "rule__LiteralPattern__LiteralAssignment_1");
					put(grammarAccess.getLiteralPatternAccess().getExpressionAssignment_3(), "rule__LiteralPattern__ExpressionAssignment_3");
					put(grammarAccess.getNamedLiteralPatternAccess().getNameAssignment_1(), "rule__NamedLiteralPattern__NameAssignment_1");
					put(grammarAccess.getNamedLiteralPatternAccess().getLiteralAssignment_3(), "rule__NamedLiteralPattern__LiteralAssignment_3");
					put(grammarAccess.getNamedLiteralPatternAccess().getExpressionAssignment_5(), "rule__NamedLiteralPattern__ExpressionAssignment_5");
					put(grammarAccess.getNamedExpressionPatternAccess().getNameAssignment_1(), "rule__NamedExpressionPattern__NameAssignment_1");
					put(grammarAccess.getNamedExpressionPatternAccess().getConditionAssignment_3(), "rule__NamedExpressionPattern__ConditionAssignment_3");
					put(grammarAccess.getNamedExpressionPatternAccess().getExpressionAssignment_5(), "rule__NamedExpressionPattern__ExpressionAssignment_5");
					put(grammarAccess.getDefaultPatternAccess().getExpressionAssignment_3(), "rule__DefaultPattern__ExpressionAssignment_3");
					put(grammarAccess.getLiteralValuePatternAccess().getValueAssignment_1_1(), "rule__LiteralValuePattern__ValueAssignment_1_1");
					put(grammarAccess.getLiteralValuePatternAccess().getValueAssignment_2_1(), "rule__LiteralValuePattern__ValueAssignment_2_1");
					put(grammarAccess.getLiteralValuePatternAccess().getValueAssignment_3_1(), "rule__LiteralValuePattern__ValueAssignment_3_1");
					put(grammarAccess.getLiteralValuePatternAccess().getValueAssignment_5_1(), "rule__LiteralValuePattern__ValueAssignment_5_1");
					// VariableReference stores its Reference at index 1. Like every other entry,
					// it is found only by exact element identity.
					put(grammarAccess.getVariableReferenceAccess().getReferenceAssignment_1(), "rule__VariableReference__ReferenceAssignment_1");
					put(grammarAccess.getFunctionParameterAccess().getNameAssignment_1(), "rule__FunctionParameter__NameAssignment_1");
					put(grammarAccess.getFunctionParameterAccess().getInitialValueAssignment_2_1(), "rule__FunctionParameter__InitialValueAssignment_2_1");
					put(grammarAccess.getVariableDefinitionAccess().getNameAssignment_1(), "rule__VariableDefinition__NameAssignment_1");
					put(grammarAccess.getVariableDefinitionAccess().getInitialValueAssignment_3(), "rule__VariableDefinition__InitialValueAssignment_3");
					put(grammarAccess.getLiteralValueAccess().getValueAssignment_0_1(), "rule__LiteralValue__ValueAssignment_0_1");
					put(grammarAccess.getLiteralValueAccess().getValueAssignment_1_1(), "rule__LiteralValue__ValueAssignment_1_1");
					put(grammarAccess.getLiteralValueAccess().getValueAssignment_2_1(), "rule__LiteralValue__ValueAssignment_2_1");
					put(grammarAccess.getLiteralValueAccess().getValueAssignment_3_1(), "rule__LiteralValue__ValueAssignment_3_1");
					put(grammarAccess.getLiteralValueAccess().getValueAssignment_4_1(), "rule__LiteralValue__ValueAssignment_4_1");
					put(grammarAccess.getLiteralValueAccess().getValueAssignment_5_1(), "rule__LiteralValue__ValueAssignment_5_1");
					put(grammarAccess.getLiteralValueAccess().getValueAssignment_6_1(), "rule__LiteralValue__ValueAssignment_6_1");
					// Range and DynamicRange both store Start at index 1, but they store End at 3
					// and at 5 respectively.
					put(grammarAccess.getRangeAccess().getStartAssignment_1(), "rule__Range__StartAssignment_1");
					put(grammarAccess.getRangeAccess().getEndAssignment_3(), "rule__Range__EndAssignment_3");
					put(grammarAccess.getDynamicRangeAccess().getStartAssignment_1(), "rule__DynamicRange__StartAssignment_1");
					put(grammarAccess.getDynamicRangeAccess().getEndAssignment_5(), "rule__DynamicRange__EndAssignment_5");
					put(grammarAccess.getArrayAccess().getElementsAssignment_2_0(), "rule__Array__ElementsAssignment_2_0");
					put(grammarAccess.getArrayAccess().getElementsAssignment_2_1_1(), "rule__Array__ElementsAssignment_2_1_1");
					put(grammarAccess.getConditionalArrayElementAccess().getExpressionAssignment_1(), "rule__ConditionalArrayElement__ExpressionAssignment_1");
					put(grammarAccess.getConditionalArrayElementAccess().getConditionAssignment_4(), "rule__ConditionalArrayElement__ConditionAssignment_4");
					// The last entries are Type's Name and Schema assignments. A grammar element
					// becomes resolvable only once a put exists for it, with a value that names a
					// rule present in the internal parser.
					put(grammarAccess.getTypeAccess().getNameAssignment_2(), "rule__Type__NameAssignment_2");
					put(grammarAccess.getTypeAccess().getSchemaAssignment_3(), "rule__Type__SchemaAssignment_3");
				}
			};
		}
		// Reads the cached table. A null result means the element has no registered rule name.
		return nameMappings.get(element);
	}
	
	/**
	 * Computes what may come next by running the internal parser from the Document rule's entry,
	 * over the token stream already set on it. It then hands back the follow elements that parser
	 * recorded along the way.
	 */
	@Override
	protected Collection<FollowElement> getFollowElements(AbstractInternalContentAssistParser parser) {
		try {
			// The cast assumes the parser came from createParser. Any other
			// AbstractInternalContentAssistParser subclass fails here with a ClassCastException
			// before parsing starts.
			InternalDFLParser typedParser = (InternalDFLParser) parser;
			// Starts at the Document rule's entry, so the input is parsed from its first token
			// rather than from some inner rule chosen by getRuleName.
			typedParser.entryRuleDocument();
			// The returned collection comes from this parser instance and reflects the run just
			// made on it.
			return typedParser.getFollowElements();
		} catch(RecognitionException ex) {
			// RecognitionException is checked and this override declares none, so it is wrapped in
			// an unchecked RuntimeException with the original as cause. The caller sees an
			// exception, not a partial or empty collection.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Names the token types the parser treats as hidden when a parse begins, so they take no part
	 * in rule matching.
	 */
	@Override
	protected String[] getInitialHiddenTokens() {
		// Three token type names, used as they stand in the grammar. A fresh array is returned on
		// each call, so a caller that changes it affects no other call.
		return new String[] { "RULE_WS", "RULE_EOL", "RULE_SL_COMMENT" };
	}

	/**
	 * Returns whatever the field holds, which is null before injection or a setGrammarAccess call.
	 */
	public DFLGrammarAccess getGrammarAccess() {
		return this.grammarAccess;
	}

	/**
	 * Replaces the grammar access used by later createParser calls. It does not rebuild a name
	 * table that already exists, so calling it after the first getRuleName leaves that table keyed
	 * on elements from the previous grammar access.
	 */
	public void setGrammarAccess(DFLGrammarAccess grammarAccess) {
		this.grammarAccess = grammarAccess;
	}
}
