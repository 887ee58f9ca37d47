/*
 * Holds the result of an array selection: the variable to reference and the QName steps to select,
 * plus a flag that stays false until set and chooses the multi-value selector.
 */
package org.mule.tooling.dm2dfl.migrator;

import java.util.List;

import javax.xml.namespace.QName;

public class Selection {


    private String variableName;
    private List<QName> selection;
    private boolean multiValue = false;

    public Selection(String variableName, List<QName> selection) {
        this.variableName = variableName;
        this.selection = selection;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    public String getVariableName() {
        return variableName;
    }

    public List<QName> getSelection() {
        return selection;
    }
}
