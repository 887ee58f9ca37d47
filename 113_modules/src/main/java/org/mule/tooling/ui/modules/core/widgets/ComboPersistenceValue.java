/*
 * Lazily created singleton that classifies a property string as an expression or a literal,
 * picking which combo entry to show.
 */
package org.mule.tooling.ui.modules.core.widgets;

public class ComboPersistenceValue {

    private static ComboPersistenceValue instance;

    private ComboPersistenceValue() {

    }

    public static synchronized ComboPersistenceValue getInstance() {
        if (instance == null) {
            instance = new ComboPersistenceValue();
        }
        return instance;
    }

    public String getComboValueForSetOperation(String property) {
        // Only a whole-string wrapper counts: "#[payload]" gives Expression, while "x #[a]" gives
        // Literal.
        if (property.startsWith("#[") && property.endsWith("]")) {
            return "Expression";
        } else {
            return "Literal";
        }
    }
    
    public String getComboValueForOperations(String property) {
        // Unlike the set-operation check, empty text counts as Expression; "abc" gives the literal
        // choice.
        if (!property.isEmpty() && (!property.startsWith("#[") || !property.endsWith("]"))) {
            return "Literal/Regular Expression";
        } else {
            return "Expression";
        }
    }
}
