// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.syntaxcoloring.DefaultAntlrTokenToAttributeIdMapper: words in
// quotes are keywords, other quoted tokens punctuation; strings, numbers and comments by their terminal rule.
package org.eclipse.xtext.ui.editor.syntaxcoloring;

public class DefaultAntlrTokenToAttributeIdMapper extends AbstractAntlrTokenToAttributeIdMapper {

  @Override
  protected String calculateId(String tokenName, int tokenType) {
    if (tokenName.startsWith("'")) {
      return tokenName.matches("'\\w+'") ? "keyword" : "punctuation";
    }
    if ("RULE_STRING".equals(tokenName)) {
      return "string";
    }
    if ("RULE_INT".equals(tokenName)) {
      return "number";
    }
    if ("RULE_ML_COMMENT".equals(tokenName) || "RULE_SL_COMMENT".equals(tokenName)) {
      return "comment";
    }
    return "default";
  }
}
