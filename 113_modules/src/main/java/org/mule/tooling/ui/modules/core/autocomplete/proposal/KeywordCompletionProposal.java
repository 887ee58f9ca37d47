/*
 * Completion proposal for a keyword: the keyword serves as replacement, label and documentation at
 * once, with no context information and no icon.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Image;

public class KeywordCompletionProposal extends AbstractCompletionProposal {

    private String keyword;

    public KeywordCompletionProposal(String keyword, IRegion replacementRegion) {
        // Context information is null, and the cursor ends after the keyword.
        super(keyword, replacementRegion.getOffset(), replacementRegion.getLength(), keyword.length(), keyword, null, keyword);
        this.keyword = keyword;
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is decided by the keyword text alone.
        if (obj instanceof KeywordCompletionProposal) {
            KeywordCompletionProposal keywordProposal = (KeywordCompletionProposal) obj;
            return keywordProposal.getKeyword().equals(this.getKeyword());
        }
        return false;
    }

    public String getKeyword() {
        return keyword;
    }
}
