/*
 * Base for Requirement implementations that stores the name and the required and ambiguous flags
 * once, at construction, in final fields.
 */
package org.mule.tooling.model.module;

public abstract class AbstractRequirement implements Requirement {

    public static final String MISSING_REQUIREMENT_MESSAGE = "Please add required library";

    private final String name;
    private final boolean required;
    private final boolean ambiguous;

    /**
     * All three values are fixed here; no setters exist, so a change means building a new
     * instance.
     */
    public AbstractRequirement(String name, boolean required, boolean ambiguous) {
        this.name = name;
        this.required = required;
        this.ambiguous = ambiguous;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isAmbiguous() {
        return ambiguous;
    }

}
