package org.mule.tooling.ui.modules.core.metadata;

/**
 * Used to specify a method argument when it is retrieved via metadata interfaces.
 *
 */
public class ArgumentData {
    private String argName;
    private String javaType;
    private String defaultValue;

    /**
     * Values are set only here; the class has no setters.
     */
    public ArgumentData(String argName, String javaType, String defaultValue) {
        this.argName = argName;
        this.javaType = javaType;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the argument name supplied as argName.
     */
    public String getName() {
        return argName;
    }

    public String getJavaType() {
        return javaType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
