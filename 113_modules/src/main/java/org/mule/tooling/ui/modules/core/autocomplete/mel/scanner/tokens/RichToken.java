package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.eclipse.jface.text.rules.Token;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

/**
 * A scanner token that a token visitor can dispatch on. The parser fills in the matched text and
 * its offset before each visit, since one token instance serves every match of its rule.
 */
public abstract class RichToken extends Token {

    private String text;
    private int offset;

    public RichToken(Object data) {
        super(data);
    }

    public abstract void accept(ITokenVisitor visitor);

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
