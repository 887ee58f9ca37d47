/*
 * Configures how the Xtext formatter lays out DFL source by registering space, line-break and
 * indentation rules against keywords and rules of the DFL grammar. The framework calls
 * configureFormatting to fill a FormattingConfig, which then drives formatting. That method casts
 * the grammar access once and passes it, with the config, to helper methods. Most helpers cover
 * one construct, such as directives, objects, arrays, attributes or a selector form, and
 * configureSelectors fans out to one helper per selector. The class keeps no state of its own;
 * every rule lives in the config passed in.
 */
package org.mule.tooling.dfl.formatting;

import java.util.List;

import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.formatting.impl.AbstractDeclarativeFormatter;
import org.eclipse.xtext.formatting.impl.FormattingConfig;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

/**
 * Rules are declarative: each call names a grammar element and the whitespace wanted before, after
 * or around it, so nothing here walks the parsed model.
 */
public class DFLFormatter extends AbstractDeclarativeFormatter{

    /**
     * Column limit for automatic wrapping. At 500 a line is broken automatically only past 500
     * characters, so in practice the explicit linewraps below decide the layout.
     */
    private static final int DEFAULT_LINE_WRAP = 500;

    @Override
    protected void configureFormatting(FormattingConfig config) {
        config.setAutoLinewrap(DEFAULT_LINE_WRAP);
        // The cast assumes the injected grammar access is the DFL one; any other type throws
        // ClassCastException before any rule is registered.
        DFLGrammarAccess dflGrammar = (DFLGrammarAccess)getGrammarAccess();
        
        configureComment(config, dflGrammar);
        configureDirectives(config, dflGrammar);
        configureHeaderSeparator(config, dflGrammar);
        configureBrackets(config,dflGrammar);
        configureNamespaces(config, dflGrammar);
        configureMultipleKeyValuePairObject(config, dflGrammar);
        configureKeyValuePair(config, dflGrammar);
        configureSchema(config, dflGrammar);
        configureFunctionDefinition(config, dflGrammar);
        configureEnclosedExpressions(config, dflGrammar);
        configureConditionalArrayElements(config, dflGrammar);
        configureFunctionCalls(config, dflGrammar);
        configureSelectors(config, dflGrammar);
        configureValueModifier(config, dflGrammar);
        configureAttributes(config, dflGrammar);
        configureArrays(config, dflGrammar);
        configureRanges(config, dflGrammar);
        configureFunctionKeywords(config, dflGrammar);
        configureEnclosedObjectElement(config, dflGrammar);
    }

    /**
     * A parenthesised object element has one opening parenthesis but a separate
     * closing-parenthesis keyword in each of four grammar branches, so each needs its own rule. A
     * branch added to the rule gets no no-space rule until it is listed here. Example: `( x )`
     * formats as `(x)`.
     */
    private void configureEnclosedObjectElement(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        final Keyword leftParenthesisKeyword = dflGrammar.getEnclosedObjectElementAccess().getLeftParenthesisKeyword_0();
        final Keyword rightParenthesisKeyword1 = dflGrammar.getEnclosedObjectElementAccess().getRightParenthesisKeyword_2_3();
        final Keyword rightParenthesisKeyword2 = dflGrammar.getEnclosedObjectElementAccess().getRightParenthesisKeyword_2_0_0_2();
        final Keyword rightParenthesisKeyword3 = dflGrammar.getEnclosedObjectElementAccess().getRightParenthesisKeyword_2_1_0_0();
        final Keyword rightParenthesisKeyword4 = dflGrammar.getEnclosedObjectElementAccess().getRightParenthesisKeyword_2_2_0_0();
        config.setNoSpace().after(leftParenthesisKeyword);
        config.setNoSpace().before(rightParenthesisKeyword1);
        config.setNoSpace().before(rightParenthesisKeyword2);
        config.setNoSpace().before(rightParenthesisKeyword3);
        config.setNoSpace().before(rightParenthesisKeyword4);
    }

    /**
     * Only the side after the type colon is constrained; the side before it gets no rule here.
     */
    private void configureSchema(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        config.setNoSpace().after(dflGrammar.getTypeAccess().getColonKeyword_1());
    }

    /**
     * Puts exactly one space before each of the ten infix function keywords, so `a   map` becomes
     * `a map`; the space after them is left to other rules. The numeric getter suffixes encode
     * each keyword's position inside the BinaryExpression rule, so reshaping that rule renames
     * them and breaks compilation here.
     */
    private void configureFunctionKeywords(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getMapObjectKeyword_1_3_0_0_0_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getMapKeyword_1_3_0_0_1_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getPluckKeyword_1_3_0_0_2_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getFilterKeyword_1_3_0_0_3_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getReduceKeyword_1_3_0_0_4_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getGroupByKeyword_1_3_0_0_5_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getOrderByKeyword_1_3_0_0_6_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getFindKeyword_1_3_0_0_7_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getScanKeyword_1_3_0_0_8_1());
        config.setSpace(" ").before(dflGrammar.getBinaryExpressionAccess().getDistinctByKeyword_1_3_0_0_9_1());
    }

    private void configureComment(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        // Linewrap(0, 1, 1) lets a single-line comment keep zero or one break before it. A comment
        // trailing code stays on that line, while blank lines above a comment collapse to one
        // break.
        config.setLinewrap(0, 1, 1).before(dflGrammar.getSL_COMMENTRule());
        // A single-line comment runs to end of line, so a break after it keeps the next token from
        // being pulled onto the comment line.
        config.setLinewrap().after(dflGrammar.getSL_COMMENTRule());
    }

    private void configureDirectives(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        // Every directive kind ends with a line break, so each header directive sits on its own
        // line.
        config.setLinewrap().after(dflGrammar.getVersionDirectiveRule());
        config.setLinewrap().after(dflGrammar.getNamespaceDirectiveRule());
        config.setLinewrap().after(dflGrammar.getVariableDirectiveRule());
        config.setLinewrap().after(dflGrammar.getOutputDirectiveRule());
        config.setLinewrap().after(dflGrammar.getInputDirectiveRule());
        config.setLinewrap().after(dflGrammar.getTypeDirectiveRule());
        config.setLinewrap().after(dflGrammar.getFunctionDirectiveRule());

        // Only these four kinds also get a break before, which moves them off the line of whatever
        // precedes them, even when that element requests no break after itself.
        config.setLinewrap().before(dflGrammar.getVariableDirectiveRule());
        config.setLinewrap().before(dflGrammar.getFunctionDirectiveRule());
        config.setLinewrap().before(dflGrammar.getOutputDirectiveRule());
        config.setLinewrap().before(dflGrammar.getInputDirectiveRule());
    }

    private void configureHeaderSeparator(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        // The `---` separator ends up alone on its line, between the header directives and the
        // body.
        config.setLinewrap().around(dflGrammar.getHeaderSeparatorAccess().getSeparatorHyphenMinusHyphenMinusHyphenMinusKeyword_0());
    }

    private void configureNamespaces(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        // Joins a namespace prefix to its name, e.g. `ns # x` becomes `ns#x`.
        config.setNoSpace().around(dflGrammar.getDeclaredNamespaceAccess().getNumberSignKeyword_1());
    }

    private void configureBrackets(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        // findKeywords matches by text across the whole grammar, so every rule that uses a curly
        // brace gets these rules, including rules added later.
        List<Keyword> openingCurlyBrackets = dflGrammar.findKeywords("{");
        List<Keyword> closingcurlyBrackets = dflGrammar.findKeywords("}");
        for(Keyword openingCurlyBracket : openingCurlyBrackets){
            config.setLinewrap().after(openingCurlyBracket);
            // The indentation increment after `{` and the decrement before `}` must balance. For
            // `{ a: 1 }`, `a: 1` lands on its own line one level deeper, and `}` returns to the
            // outer level on the next line.
            config.setIndentationIncrement().after(openingCurlyBracket);
        }
        for(Keyword closingcurlyBracket : closingcurlyBrackets){
            config.setLinewrap().before(closingcurlyBracket);
            config.setIndentationDecrement().before(closingcurlyBracket);
        }
    }

    /**
     * The object rule has two comma alternatives, each a distinct keyword. Both get the same
     * treatment, putting one key-value pair per line with the comma kept at the end of the
     * previous pair.
     */
    private void configureMultipleKeyValuePairObject(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword commaCompoundObject = dflGrammar.getMultipleKeyValuePairObjAccess().getCommaKeyword_2_1_1();
        config.setNoSpace().before(commaCompoundObject);
        config.setLinewrap().after(commaCompoundObject);

        commaCompoundObject = dflGrammar.getMultipleKeyValuePairObjAccess().getCommaKeyword_2_1_0_0();
        config.setNoSpace().before(commaCompoundObject);
        config.setLinewrap().after(commaCompoundObject);
    }

    /**
     * Normalises `key :   value` to `key: value`.
     */
    private void configureKeyValuePair(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword colon = dflGrammar.getKeyValuePairAccess().getColonKeyword_1();
        config.setNoSpace().before(colon);
        config.setSpace(" ").after(colon);
    }

    /**
     * Functions with parameters and function literals are separate grammar rules with their own
     * parenthesis keywords. Each pair is stripped of inner padding, so `( a, b )` becomes `(a,
     * b)`.
     */
    private void configureFunctionDefinition(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftParenthesis = dflGrammar.getFunctionWithParametersAccess().getLeftParenthesisKeyword_0_0();
        Keyword rightParenthesis = dflGrammar.getFunctionWithParametersAccess().getRightParenthesisKeyword_0_2();
        config.setNoSpace().after(leftParenthesis);
        config.setNoSpace().before(rightParenthesis);

        leftParenthesis = dflGrammar.getFunctionLiteralAccess().getLeftParenthesisKeyword_0();
        rightParenthesis = dflGrammar.getFunctionLiteralAccess().getRightParenthesisKeyword_2();
        config.setNoSpace().after(leftParenthesis);
        config.setNoSpace().before(rightParenthesis);
    }

    /**
     * A parenthesised expression loses its inner padding: `( x + 1 )` becomes `(x + 1)`.
     */
    private void configureEnclosedExpressions(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftParenthesis = dflGrammar.getEnclosedExpressionAccess().getLeftParenthesisKeyword_0();
        Keyword rightParenthesis = dflGrammar.getEnclosedExpressionAccess().getRightParenthesisKeyword_2();
        config.setNoSpace().after(leftParenthesis);
        config.setNoSpace().before(rightParenthesis);
    }

    /**
     * Same inner-padding rule for the parenthesised condition of a conditional array element.
     */
    private void configureConditionalArrayElements(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftParenthesis = dflGrammar.getConditionalArrayElementAccess().getLeftParenthesisKeyword_0();
        Keyword rightParenthesis = dflGrammar.getConditionalArrayElementAccess().getRightParenthesisKeyword_2();
        config.setNoSpace().after(leftParenthesis);
        config.setNoSpace().before(rightParenthesis);
    }

    /**
     * No space on either side of the opening parenthesis attaches the arguments to the callee, so
     * `f ( a )` becomes `f(a)`. Nothing is set after the closing parenthesis.
     */
    private void configureFunctionCalls(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftParenthesis = dflGrammar.getFunctionCallAccess().getLeftParenthesisKeyword_1();
        Keyword rightParenthesis = dflGrammar.getFunctionCallAccess().getRightParenthesisKeyword_3();
        config.setNoSpace().before(leftParenthesis);
        config.setNoSpace().after(leftParenthesis);
        config.setNoSpace().before(rightParenthesis);
    }

    /**
     * Each selector form is its own branch of the Postfix rule with distinct keyword objects, so
     * each needs its own helper.
     */
    private void configureSelectors(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        configureIndexSelector(config, dflGrammar);
        configureRangeSelector(config, dflGrammar);
        configureDescendantSelector(config, dflGrammar);
        configureDotSelector(config, dflGrammar);
        configureBracketSelector(config, dflGrammar);
        configureDynamicSelector(config, dflGrammar);
        configureFilterSelector(config, dflGrammar);
        configureValueSelector(config, dflGrammar);
    }

    private void configureAttributes(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        // The attribute block opens with the two-character keyword `@(`, which is why one keyword
        // covers both characters.
        Keyword attributeStart = dflGrammar.getAttributesAccess().getCommercialAtLeftParenthesisKeyword_1();
        Keyword attributeEnd = dflGrammar.getAttributesAccess().getRightParenthesisKeyword_3();
        config.setNoSpace().after(attributeStart);
        config.setNoSpace().before(attributeEnd);

        // Attribute and conditional-attribute colons follow the key-value style, `k: v`.
        Keyword colon = dflGrammar.getAttributeAccess().getColonKeyword_2();
        config.setNoSpace().before(colon);
        config.setSpace(" ").after(colon);

        colon = dflGrammar.getConditionalAttributeAccess().getColonKeyword_3();
        config.setNoSpace().before(colon);
        config.setSpace(" ").after(colon);

        // The conditional attribute's own parentheses are padded-free, like other enclosed
        // expressions.
        Keyword leftParenthesis = dflGrammar.getConditionalAttributeAccess().getLeftParenthesisKeyword_0();
        Keyword rightParenthesis = dflGrammar.getConditionalAttributeAccess().getRightParenthesisKeyword_5();
        config.setNoSpace().after(leftParenthesis);
        config.setNoSpace().before(rightParenthesis);
    }

    

    /**
     * Arrays get `, ` between elements and no padding inside the brackets, so `[ 1 ,2 ]` becomes
     * `[1, 2]`.
     */
    private void configureArrays(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword commaArray = dflGrammar.getArrayAccess().getCommaKeyword_2_1_0();
        Keyword openingSquareBracket = dflGrammar.getArrayAccess().getLeftSquareBracketKeyword_1();
        Keyword closingSquareBracket = dflGrammar.getArrayAccess().getRightSquareBracketKeyword_3();
        config.setNoSpace().before(commaArray);
        config.setSpace(" ").after(commaArray);
        config.setNoSpace().before(closingSquareBracket);
        config.setNoSpace().after(openingSquareBracket);
    }

    /**
     * Range literals are fully compact, e.g. `[ 1 .. 5 ]` becomes `[1..5]`.
     */
    private void configureRanges(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword openingSquareBracket = dflGrammar.getRangeAccess().getLeftSquareBracketKeyword_0();
        Keyword closingSquareBracket = dflGrammar.getRangeAccess().getRightSquareBracketKeyword_4();
        config.setNoSpace().after(openingSquareBracket);
        config.setNoSpace().before(closingSquareBracket);
        config.setNoSpace().around(dflGrammar.getRangeAccess().getFullStopFullStopKeyword_2());
    }


    /**
     * Glues the index brackets to the selected value and its index, so `a [ 0 ]` becomes `a[0]`.
     */
    private void configureIndexSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword openingSquareBracket = dflGrammar.getPostfixAccess().getLeftSquareBracketKeyword_1_0_3_1();
        Keyword closingSquareBracket = dflGrammar.getPostfixAccess().getRightSquareBracketKeyword_1_0_3_5();
        config.setNoSpace().before(openingSquareBracket);
        config.setNoSpace().after(openingSquareBracket);
        config.setNoSpace().before(closingSquareBracket);
    }

    /**
     * The range selector's opening bracket and `..` are distinct keywords from those of the range
     * literal, so the compact layout is registered again for them.
     */
    private void configureRangeSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword openingSquareBracket = dflGrammar.getPostfixAccess().getTypeLeftSquareBracketKeyword_1_0_4_1_0_3();
        Keyword closingSquareBracket = dflGrammar.getPostfixAccess().getRightSquareBracketKeyword_1_0_4_3();
        config.setNoSpace().before(openingSquareBracket);
        config.setNoSpace().after(openingSquareBracket);
        config.setNoSpace().before(closingSquareBracket);
        config.setNoSpace().around(dflGrammar.getPostfixAccess().getFullStopFullStopKeyword_1_0_3_3());
    }

    /**
     * The three descendant forms `..`, `..@` and `..^` are separate keywords, each joined to both
     * neighbours, e.g. `a .. b` becomes `a..b`.
     */
    private void configureDescendantSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword fullStopFullStop = dflGrammar.getPostfixAccess().getTypeFullStopFullStopKeyword_1_0_0_1_0_0();
        Keyword fullStopFullStopFollowByAt = dflGrammar.getPostfixAccess().getTypeFullStopFullStopCommercialAtKeyword_1_0_0_1_0_1();
        Keyword fullStopFullStopFollowByCircumFlexAccent = dflGrammar.getPostfixAccess().getTypeFullStopFullStopCircumflexAccentKeyword_1_0_0_1_0_2();
        config.setNoSpace().around(fullStopFullStop);
        config.setNoSpace().around(fullStopFullStopFollowByAt);
        config.setNoSpace().around(fullStopFullStopFollowByCircumFlexAccent);
    }

    /**
     * Covers the four single-dot selector forms, `.`, `.@`, `.*` and `.^`, each joined to both
     * neighbours so `a . b` becomes `a.b`.
     */
    private void configureDotSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword fullStop = dflGrammar.getPostfixAccess().getTypeFullStopKeyword_1_0_1_1_0_0_0_0();
        Keyword fullStopFollowByAt = dflGrammar.getPostfixAccess().getTypeFullStopCommercialAtKeyword_1_0_1_1_1_0_0_0();
        Keyword fullStopFollowByAsterisk = dflGrammar.getPostfixAccess().getTypeFullStopAsteriskKeyword_1_0_1_1_0_0_0_1();
        Keyword fullStopFollowByCircumFlexAccent = dflGrammar.getPostfixAccess().getTypeFullStopCircumflexAccentKeyword_1_0_1_1_1_0_0_1();
        config.setNoSpace().around(fullStop);
        config.setNoSpace().around(fullStopFollowByAt);
        config.setNoSpace().around(fullStopFollowByAsterisk);
        config.setNoSpace().around(fullStopFollowByCircumFlexAccent);
    }

    /**
     * The multi-character openers `[*`, `[@` and `[^` are single keywords, so one no-space rule
     * each keeps them tight on both sides.
     */
    private void configureBracketSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftSquareBracketAsterisk = dflGrammar.getPostfixAccess().getTypeLeftSquareBracketAsteriskKeyword_1_0_2_1_0_0_0();
        Keyword leftSquareBracketCommercialAt = dflGrammar.getPostfixAccess().getTypeLeftSquareBracketCommercialAtKeyword_1_0_2_1_1_0_0_0();
        Keyword leftSquareBracketCircumflexAccent = dflGrammar.getPostfixAccess().getTypeLeftSquareBracketCircumflexAccentKeyword_1_0_2_1_1_0_0_1();
        config.setNoSpace().around(leftSquareBracketAsterisk);
        config.setNoSpace().around(leftSquareBracketCommercialAt);
        config.setNoSpace().around(leftSquareBracketCircumflexAccent);
    }

    /**
     * Removes padding at the bracket and parenthesis edges of the dynamic selector. Nothing is set
     * after the closing parenthesis, so the space between `)` and `]` falls only under the rule
     * before `]`.
     */
    private void configureDynamicSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftSquareBracket = dflGrammar.getPostfixAccess().getLeftSquareBracketKeyword_1_0_5_1();
        Keyword leftParenthesis = dflGrammar.getPostfixAccess().getLeftParenthesisKeyword_1_0_5_3();
        Keyword rightParenthesis = dflGrammar.getPostfixAccess().getRightParenthesisKeyword_1_0_5_5();
        Keyword rightSquareBracket = dflGrammar.getPostfixAccess().getRightSquareBracketKeyword_1_0_5_6();

        config.setNoSpace().before(leftSquareBracket);
        config.setNoSpace().after(leftSquareBracket);
        config.setNoSpace().before(rightSquareBracket);
        config.setNoSpace().before(leftParenthesis);
        config.setNoSpace().after(leftParenthesis);
        config.setNoSpace().before(rightParenthesis);
    }

    /**
     * Strips spaces on both sides of each looked-up keyword, the brackets, the parentheses and the
     * question mark.
     */
    private void configureFilterSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftSquareBracket = dflGrammar.getPostfixAccess().getLeftSquareBracketKeyword_1_0_6_1();
        Keyword leftParenthesis = dflGrammar.getPostfixAccess().getLeftParenthesisKeyword_1_0_5_3();
        Keyword rightSquareBracket = dflGrammar.getPostfixAccess().getRightSquareBracketKeyword_1_0_6_3();
        Keyword rightParenthesis = dflGrammar.getPostfixAccess().getRightParenthesisKeyword_1_0_5_5();
        Keyword questionMark = dflGrammar.getPostfixAccess().getQuestionMarkKeyword_1_0_5_2();
        config.setNoSpace().around(leftSquareBracket);
        config.setNoSpace().around(questionMark);
        config.setNoSpace().around(leftParenthesis);
        config.setNoSpace().around(rightSquareBracket);
        config.setNoSpace().around(rightParenthesis);
    }

    /**
     * The left bracket is joined to both neighbours; the right bracket is only joined to what
     * precedes it, leaving the following token to other rules.
     */
    private void configureValueSelector(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword leftBracket = dflGrammar.getPostfixAccess().getLeftSquareBracketKeyword_1_0_6_1();
        Keyword rightBracket = dflGrammar.getPostfixAccess().getRightSquareBracketKeyword_1_0_6_3();
        config.setNoSpace().around(leftBracket);
        config.setNoSpace().before(rightBracket);
    }

    /**
     * The postfix `?` and `!` modifiers attach to the value they follow, e.g. `a ?` becomes `a?`.
     */
    private void configureValueModifier(FormattingConfig config, DFLGrammarAccess dflGrammar) {
        Keyword questionMarkKeyword = dflGrammar.getPostfixAccess().getTypeQuestionMarkKeyword_2_0_1_0_0();
        Keyword exclamationMarkKeyword = dflGrammar.getPostfixAccess().getTypeExclamationMarkKeyword_2_0_1_0_1();
        config.setNoSpace().before(questionMarkKeyword);
        config.setNoSpace().before(exclamationMarkKeyword);
    }

}
