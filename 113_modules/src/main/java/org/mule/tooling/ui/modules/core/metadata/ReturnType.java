package org.mule.tooling.ui.modules.core.metadata;

/**
 * Represents the return type of a method as supplied by the metadata interfaces.
 *
 */
public class ReturnType {
    private String type;

    /**
     * The type is kept as a plain string and never changes.
     */
    public ReturnType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
