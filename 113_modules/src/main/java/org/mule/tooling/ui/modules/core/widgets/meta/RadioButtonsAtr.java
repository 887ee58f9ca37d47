/*
 * Enumeration attribute metadata for radio buttons, adding only a layout flag that the overridden
 * accessors read and write.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collection;

public class RadioButtonsAtr extends EnumHelper {

    /**
     * Defaults to false until setHorizontal is called.
     */
    boolean isHorizontal;

    public RadioButtonsAtr(String id, Class<?> type, boolean required, boolean autoSort, Collection<EnumOption> options) {
        super(id, type, required, autoSort, options);
    }

    @Override
    public boolean isHorizontal() {
        return isHorizontal;
    }

    @Override
    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }
}
