package org.mule.tooling.ui.modules.core.internal.enablement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an enablement expression into tokens. Patterns are tried in the order they were added
 * and the first that matches at the current position wins; whitespace between tokens is skipped.
 */
public class Tokenizer {

    /**
     * One token: its kind and the text it matched.
     */
    public static class Token {

        public final TokenType token;
        public final String sequence;

        public Token(TokenType token, String sequence) {
            this.token = token;
            this.sequence = sequence;
        }
    }

    private static class TokenInfo {

        private final Pattern regex;
        private final TokenType token;

        private TokenInfo(Pattern regex, TokenType token) {
            this.regex = regex;
            this.token = token;
        }
    }

    private final List<TokenInfo> tokenInfos = new ArrayList<TokenInfo>();
    private final LinkedList<Token> tokens = new LinkedList<Token>();

    public void add(String regex, TokenType token) {
        tokenInfos.add(new TokenInfo(Pattern.compile("^(" + regex + ")"), token));
    }

    /**
     * Replaces the tokens of any earlier call.
     *
     * @throws ParserException at a character that no pattern matches
     */
    public void tokenize(String expression) {
        tokens.clear();
        String rest = expression.trim();
        while (!rest.isEmpty()) {
            boolean matched = false;
            for (TokenInfo info : tokenInfos) {
                Matcher matcher = info.regex.matcher(rest);
                if (matcher.find()) {
                    String sequence = matcher.group().trim();
                    tokens.add(new Token(info.token, sequence));
                    rest = rest.substring(matcher.end()).trim();
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                throw new ParserException("Unexpected character in input: " + rest);
            }
        }
    }

    public LinkedList<Token> getTokens() {
        return tokens;
    }
}
