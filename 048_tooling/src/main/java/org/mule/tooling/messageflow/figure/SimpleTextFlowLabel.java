/*
 * Text flow label whose text flow uses draw2d's SimpleTextLayout instead of the layout chosen by
 * TextFlowLabel.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.text.SimpleTextLayout;

public class SimpleTextFlowLabel extends TextFlowLabel {

    public SimpleTextFlowLabel(String text) {
        super(text);
    }

    public SimpleTextFlowLabel() {
        super();
    }

    @Override
    void setTextFlowLayoutManager() {
        this.getTextFlow().setLayoutManager(new SimpleTextLayout(getTextFlow()));
    }
}
