// Stand-in for outside code: org.mule.weave.v2.completion.SuggestionResult, with the members its callers use.
package org.mule.weave.v2.completion;

/** The suggestions for a place, and where the text they replace starts. */
public class SuggestionResult {

  private final Suggestion[] suggestions;
  private final int replacementStart;

  public SuggestionResult(Suggestion[] suggestions, int replacementStart) {
    this.suggestions = suggestions;
    this.replacementStart = replacementStart;
  }

  public Suggestion[] suggestions() {
    return suggestions;
  }

  public int replacementStart() {
    return replacementStart;
  }
}
