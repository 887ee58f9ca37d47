/*
 * Holds fixed integer precedence ranks for expression operators, from plain assignment at 1 up to
 * parentheses, member access and indexing at 15. Unknown operators sit above all of them at 20.
 * Operators of equal rank alias the first constant of their group, so changing that one value
 * moves the whole group.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class NodePrecedences {

    /**
     * Ranked above every known operator; no constant uses 10, which is left as a gap between the
     * relational and additive groups.
     */
    public static final int UNKNOWN_OP = 20;

    public static final int PARENTHESIS = 15;
    public static final int COLLECTION_ACCESS = PARENTHESIS;//[]
    public static final int DOT = PARENTHESIS;
    public static final int QUESTION_MARK_DOT = PARENTHESIS;

    public static final int INCREMENT = 14;
    public static final int DECREMENT = INCREMENT;
    public static final int NEW = INCREMENT;

    public static final int TILDE = 13;
    public static final int EXCLAMATION = TILDE;

    public static final int PERCENTAGE = 12;
    public static final int DIVISION = PERCENTAGE;
    public static final int MULTIPLICATION = PERCENTAGE;

    public static final int PLUS = 11;
    public static final int MINUS = PLUS;

    public static final int LESS_THAN = 9;
    public static final int GREATER_THAN = LESS_THAN;
    public static final int LESS_EQUALS = LESS_THAN;
    public static final int GREAT_EQUALS = LESS_THAN;

    public static final int EQUAL_EQUAL = 8;
    public static final int DIFFERENT = EQUAL_EQUAL;

    public static final int AMPERSAND = 7;
    public static final int CARET = 6;
    public static final int PIPE = 5;
    public static final int AND = 4;
    public static final int OR = 3;

    //the ternary colon shares the question mark precedence
    public static final int QUESTION_MARK = 2;
    public static final int COLON = QUESTION_MARK;

    /**
     * Lowest rank, used for plain assignment.
     */
    public static final int EQUAL = 1;
}
