package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

/**
 * The reserved words of MEL. toString returns the word, so fromString(k.toString()) gives back k.
 */
public enum Keyword {
    NEW("new"), NULL("null"), NIL("nil"), TRUE("true"), FALSE("false"), EMPTY("empty"), IF("if"), ELSE("else"),
    FOR("for"), FOREACH("foreach"), WHILE("while"), UNTIL("until"), DO("do"), RETURN("return"), DEF("def"),
    FUNCTION("function"), VAR("var"), IN("in"), IS("is"), INSTANCEOF("instanceof"), CONTAINS("contains"),
    IMPORT("import"), WITH("with"), ASSERT("assert");

    private final String keywordStr;

    private Keyword(String keywordStr) {
        this.keywordStr = keywordStr;
    }

    /**
     * Matching is exact; any other string throws IllegalArgumentException.
     */
    public static Keyword fromString(String string) {
        for (Keyword keyword : values()) {
            if (keyword.keywordStr.equals(string)) {
                return keyword;
            }
        }
        throw new IllegalArgumentException("No keyword: " + string);
    }

    @Override
    public String toString() {
        return keywordStr;
    }
}
