/*
 * Splits a DSQL filter script into typed tokens with a small state machine. getTokens moves the
 * shared index i over the script and hands each character to the current state, which may append
 * to the pending word, flush it into the result list, step i past a lookahead character, or return
 * the next state. States cover plain DSQL, quoted values, line comments and #[ MEL expressions.
 * Words flushed without an explicit type are classified from their text and the previous token.
 */
package org.mule.tooling.ui.modules.core.metadata.query.viewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FilterScriptTokenizer {

    private StringBuffer currentWord = new StringBuffer();

    /**
     * Type for the pending word; null means guessCurrentType decides when the word is flushed.
     */
    private ScriptTokenType currentType;
    private final List<ScriptToken> result = new ArrayList<>();
    /**
     * Current character index, shared by all states; a state that consumes a lookahead character
     * increments it itself, and getTokens adds one after every step.
     */
    private int i;


    private interface TokenizerState {
        TokenizerState handleNext(String script);
    }

    public List<ScriptToken> getTokens(String filter) {
        TokenizerState state = new DsqlTokenizerState();

        while (i < filter.length()) {
            state = state.handleNext(filter);
            i++;
        }

        // Flushes a word still pending at the end, such as a trailing field name or an
        // unterminated string.
        addCurrentWord();
        return result;
    }

    private class CommentTokenizerState implements TokenizerState{

        @Override
        public TokenizerState handleNext(String filter) {
            // Skips everything up to the newline, which is itself dropped, so comment text never
            // reaches the pending word.
            char currentChar = filter.charAt(i);

            switch (currentChar) {
                case '\n':
                    return new DsqlTokenizerState();
                default:
                    return this;
            }
        }
    }

    private class StringTokenizerState implements TokenizerState{

        @Override
        public TokenizerState handleNext(String filter) {
            currentType = FilterTokenType.VALUE;
            char currentChar = filter.charAt(i);

            // A quote preceded by a backslash stays content, so 'it\'s' remains one VALUE token,
            // outer quotes included.
            if (currentChar == '\'' && !previousLetterIs(filter, i,'\\')) {
                currentWord.append(currentChar);
                //we finished the string
                addCurrentWord();
                return new DsqlTokenizerState();
            } else {
                currentWord.append(currentChar);
                return this;
            }
        }
    }

    private class DsqlTokenizerState implements TokenizerState{

        @Override
        public TokenizerState handleNext(String filter) {
            char currentChar = filter.charAt(i);

            switch (currentChar) {
                case '-':
                    // "--" starts a line comment; i is advanced here so the second dash is not
                    // read again.
                    if (nextLetterIs(filter, i,'-') ) {
                        i++;
                        return new CommentTokenizerState();
                    } else {
                        appendToCurrentWord(currentChar);
                    } break;
                case ' ':
                    // A space only ends the pending word and is never stored; tabs and newlines
                    // are appended to words instead.
                    addCurrentWord();
                    break;
                case '\'':
                    // Flushing first makes the opening quote start a fresh value token.
                    addCurrentWord();
                    appendToCurrentWord(currentChar);
                    return new StringTokenizerState();
                case '=' :
                    // Flushing before setting the type keeps the operator type off the previous
                    // word.
                    addCurrentWord();
                    currentType = FilterTokenType.LOGICAL_OPERATOR ;
                    appendToCurrentWord(currentChar);
                    addCurrentWord();
                    break;
                case '<':
                    // "<>" is one operator, and both characters are consumed.
                    if (nextLetterIs(filter, i,'>') ) {
                        currentType = FilterTokenType.LOGICAL_OPERATOR;
                        appendToCurrentWord(currentChar);
                        appendToCurrentWord('>');
                        addCurrentWord();
                        i++;
                        break;
                    }
                    // any other '<' is handled like '>'
                case '>':
                    addCurrentWord();
                    currentType = FilterTokenType.LOGICAL_OPERATOR;
                    appendToCurrentWord(currentChar);
                    // Gives ">=" and "<=": "a>=1" yields "a", ">=" and "1".
                    if (nextLetterIs(filter, i,'=') ) {
                        appendToCurrentWord('=');
                        i++;
                    }
                    addCurrentWord();
                    break;
                case '(':
                case ')':
                    addCurrentWord();
                    currentType = currentChar == '(' ? FilterTokenType.OPEN_SCOPE : FilterTokenType.CLOSE_SCOPE;
                    appendToCurrentWord(currentChar);
                    addCurrentWord();
                    break;
                case '#':
                    // Only "#[" opens a MEL expression; a lone '#' falls through and is appended
                    // like any other character.
                    if (nextLetterIs(filter, i, '[')) {
                        addCurrentWord();
                        appendToCurrentWord(currentChar);
                        return new MELTokenizerState();
                    }
                case '\n':
                    appendToCurrentWord(currentChar);
                    break;
                default:
                    appendToCurrentWord(currentChar);
                    break;
            }

            return this;
        }
    }

    private class MELTokenizerState implements TokenizerState{

        /**
         * Tracks '[' seen inside the expression; a ']' that finds the stack empty ends the MEL
         * token and returns to DSQL parsing.
         */
        private Stack<Character> brackets = new Stack<>();
        private boolean string = false;

        @Override
        public TokenizerState handleNext(String filter) {
            currentType = FilterTokenType.MEL_EXPRESSION;
            char currentChar = filter.charAt(i);

            // Inside a double-quoted MEL string, brackets are plain text until an unescaped '"'.
            if (string){
                if (currentChar == '"' && !previousLetterIs(filter, i,'\\')) {
                    string = false;
                }
                currentWord.append(currentChar);
                return this;
            }

            switch (currentChar){
                case '"':
                    currentWord.append(currentChar);
                    string = true;
                    break;
                case '[':
                    currentWord.append(currentChar);
                    brackets.push(currentChar);
                    break;
                case ']':
                    if (brackets.isEmpty()){
                        appendToCurrentWord(currentChar);
                        addCurrentWord();
                        return new DsqlTokenizerState();
                    } else {
                        currentWord.append(currentChar);
                        brackets.pop();
                    }
                    break;
                default:
                    currentWord.append(currentChar);
            }

            return this;
        }
    }

    /**
     * False at index 0, so a quote at the very start is never treated as escaped.
     */
    private boolean previousLetterIs(String filter, int i, char letter) {
        if (i > 0) {
            return filter.charAt(i - 1) == letter;
        }
        return false;
    }

    public void addCurrentWord() {
        // Empty words are never emitted, and the type is reset after each token so it cannot carry
        // over to the next word.
        if (currentWord.length() > 0) {
            if (currentType == null){
                currentType = guessCurrentType();
            }
            result.add(new ScriptToken(currentType,currentWord.toString()));
            currentWord.delete(0,currentWord.length());
            currentType = null;
        }
    }

    /**
     * Example: "name = 'x' and y like 'z'" gives name FIELD_NAME, = LOGICAL_OPERATOR, 'x' VALUE,
     * and BINARY_OPERATOR, y FIELD_NAME, like LOGICAL_OPERATOR, 'z' VALUE. A word right after a
     * LOGICAL_OPERATOR becomes VALUE, and "like" is an operator only when some token precedes it.
     */
    private ScriptTokenType guessCurrentType() {
        if (currentWord.toString().equalsIgnoreCase("and") || currentWord.toString().equalsIgnoreCase("or")) {
            return FilterTokenType.BINARY_OPERATOR;
        } else if (!result.isEmpty()) {
            ScriptToken scriptToken = result.get(result.size() - 1);
            if (scriptToken.getType() == FilterTokenType.LOGICAL_OPERATOR) {
                return FilterTokenType.VALUE;
            } else if (currentWord.toString().equalsIgnoreCase("like")) {
                return FilterTokenType.LOGICAL_OPERATOR;
            }
        }

        return FilterTokenType.FIELD_NAME;
    }

    public boolean nextLetterIs(String filter, int i, char letter) {
        if (i < filter.length() - 1) {
            return filter.charAt(i + 1) == letter;
        }
        return false;
    }

    public StringBuffer appendToCurrentWord(char currentChar) {
        return currentWord.append(currentChar);
    }
}
