package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

/**
 * Describes a root or member field: the name that is inserted, the label and description that
 * are shown, and the class name of its type, used to resolve the field's own members (null when
 * the type is not known).
 */
public class FieldDefinition {

    private final String name;
    private final String label;
    private final String description;
    private final String type;

    public FieldDefinition(String name, String label, String description, String type) {
        this.name = name;
        this.label = label;
        this.description = description;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
