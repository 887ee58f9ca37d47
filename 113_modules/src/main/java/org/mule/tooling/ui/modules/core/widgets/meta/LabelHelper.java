/*
 * This defines a non-required String attribute whose caption is the constructor's second argument.
 * It never supports expressions, and its center-alignment flag starts false.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public class LabelHelper extends AttributeHelper {

    private boolean alignCenter = false;

    public LabelHelper(String id, String string) {
        super(id, String.class, false);
        setCaption(string);
    }

    public boolean isSupportsExpressions() {
        return false;
    }

    public void setAlignCenter(boolean alignCenter) {
        this.alignCenter = alignCenter;
    }

    public boolean isAlignCenter() {
        return alignCenter;
    }
}
