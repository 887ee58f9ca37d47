package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

/**
 * A converter of an XML transformer, named by its class.
 */
public class Converter {

    private String className;

    public Converter() {
    }

    public Converter(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
