package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

/**
 * An alias of an XML transformer: the element name XStream uses for a class.
 */
public class Alias {

    private String name;
    private String className;

    public Alias() {
    }

    public Alias(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
