/*
 * Eclipse scanner rule that matches one fixed operator literal and returns the configured token on
 * a match.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class OperatorRule implements IRule {

    private IToken token;
    private String operatorLiteral;

    public OperatorRule(IToken token, String operatorLiteral) {
      this.token = token;
      this.operatorLiteral = operatorLiteral;
    }

    public IToken evaluate(ICharacterScanner scanner) {
      StringBuilder value = new StringBuilder();
      int read = -1;
      // Reads as many characters as the literal has, stopping early at EOF; EOF is appended as a
      // char too, so a short read never equals the literal.
      do {
        read = scanner.read();
        value.append((char) read);
      } while (read != ICharacterScanner.EOF && value.length() != this.operatorLiteral.length());

      if (value.toString().equals(this.operatorLiteral)) {
        return this.token;
      } else {
        // Unreads each character read, EOF included, so the next rule starts at the same position.
        for (int i = 0; i < value.length(); i++)
          scanner.unread();

        return Token.UNDEFINED;
      }
    }
  }
