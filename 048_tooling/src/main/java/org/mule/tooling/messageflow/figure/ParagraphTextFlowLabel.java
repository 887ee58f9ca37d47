/*
 * Text-flow label whose text soft-wraps at word boundaries through a ParagraphTextLayout;
 * MultiSourceFigure uses it for its title.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.text.ParagraphTextLayout;

public class ParagraphTextFlowLabel extends TextFlowLabel {
    public ParagraphTextFlowLabel(String text) {
        super(text);
    }

    public ParagraphTextFlowLabel() {
        super();
    }

    @Override
    void setTextFlowLayoutManager() {
        getTextFlow().setLayoutManager(new ParagraphTextLayout(getTextFlow(), ParagraphTextLayout.WORD_WRAP_SOFT));
    }
}
