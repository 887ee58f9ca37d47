// Stand-in for outside code: org.mule.weave.v2.completion.SuggestionType (the Scala object), with the members its callers use.
package org.mule.weave.v2.completion;

/** The kinds of a suggestion. */
public class SuggestionType {

  public static int Class() {
    return 1;
  }

  public static int Keyword() {
    return 2;
  }

  public static int Function() {
    return 3;
  }

  public static int Field() {
    return 4;
  }

  public static int Variable() {
    return 5;
  }
}
