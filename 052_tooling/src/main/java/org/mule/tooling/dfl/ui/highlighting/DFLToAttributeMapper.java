/*
 * Maps lexer token names to highlighting ids: string tokens get the string style, unquoted strings
 * get "default", tokens whose name starts with '% get the directive style, and every other token
 * falls back to the default Xtext mapping.
 */
package org.mule.tooling.dfl.ui.highlighting;

import org.eclipse.xtext.ui.editor.syntaxcoloring.DefaultAntlrTokenToAttributeIdMapper;

public class DFLToAttributeMapper extends DefaultAntlrTokenToAttributeIdMapper {

  @Override
  protected String calculateId(String tokenName, int tokenType) {
    if (tokenName.equals("RULE_STRING")) {
      return DFLColors.STRING.getId();
    } else if (tokenName.equals("RULE_UNQUOTED_STRING")) {
      return "default";
    } else if (tokenName.startsWith("'%")) {
      return DFLColors.DIRECTIVE.getId();
    } else
      return super.calculateId(tokenName, tokenType);

  }

}
