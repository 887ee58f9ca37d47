/*
 * Names the three kinds of database statement and gives each the label that toString returns for
 * display.
 */
package org.mule.tooling.ui.modules.database.editor;

public enum StatementType {

    PARAMETERIZED("Parameterized"), DYNAMIC("Dynamic"), TEMPLATE("From Template");

    private final String label;

    private StatementType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
