package org.mule.tooling.dfl.ui.module.java;

/**
 * A node of the Java output tree: the name it is reached by (a property, a key or an index) and the object, whose
 * type is the object's class unless set apart (the declared type of a property).
 */
public class JavaBeanNamedObject {

    private final String name;
    private Object object;
    private Class<?> type;

    public JavaBeanNamedObject(String name, Object object) {
        this.name = name;
        this.object = object;
        this.type = object == null ? null : object.getClass();
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }
}
