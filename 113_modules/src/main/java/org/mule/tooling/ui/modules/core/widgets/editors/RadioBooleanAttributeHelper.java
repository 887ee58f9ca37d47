/*
 * Holds optional display settings for a boolean attribute edited as radio buttons (label,
 * fill-line flag, margin, radio group), alongside the id, type and required flag passed to the
 * parent helper.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

public class RadioBooleanAttributeHelper extends TransientAttributeHelper {

    private String labelledWith = null;
    private boolean fillLine = false;

    public void setLabelledWith(String labelledWith) {
        this.labelledWith = labelledWith;
    }

    public String getLabelledWith() {
        return labelledWith;
    }

    public boolean isFillLine() {
        return fillLine;
    }

    public void setFillLine(boolean fillLine) {
        this.fillLine = fillLine;
    }

    /**
     * Boxed so that null means no margin was set; getMargin returns null until setMargin stores an
     * int.
     */
    private Integer margin = null;

    /**
     * Null until setRadioGroup is called.
     */
    private String radioGroup = null;

    public RadioBooleanAttributeHelper(String id, Class<?> type, boolean required) {
        super(id, type, required);
    }

    public Integer getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setRadioGroup(String radioGroup) {
    	this.radioGroup = radioGroup;
    }
    
    public String getRadioGroup() {
    	return radioGroup;
    }
}
