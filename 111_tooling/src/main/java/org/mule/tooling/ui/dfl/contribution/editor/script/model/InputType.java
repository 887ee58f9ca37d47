/*
 * Maps each input kind to the category string used in scripts ("payload", "attributes", "vars").
 * from() maps a category string back to its constant.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

public enum InputType {

    PAYLOAD {

        @Override
        public String getCategory() {
            return "payload";
        }
    },
    ATTRIBUTES {

        @Override
        public String getCategory() {
            return "attributes";
        }
    },
    VARIABLES {

        @Override
        public String getCategory() {
            return "vars";
        }
    };

    public abstract String getCategory();

    /**
     * Exact, case-sensitive match: "vars" gives VARIABLES, while "Vars" throws
     * IllegalArgumentException; a null category throws NullPointerException from the string
     * switch.
     */
    public static InputType from(String category) {
        switch (category) {
            case "payload":
                return PAYLOAD;
            case "attributes":
                return ATTRIBUTES;
            case "vars":
                return VARIABLES;
            default:
                throw new IllegalArgumentException("Category " + category + " is not supported.");
        }
    }

}
