/*
 * Custom type annotation holding one string fixed at construction; its name is the runtime class's
 * simple name.
 */
package org.mule.tooling.metadata.annotations;

public class ElementAnnotation implements CustomTypeAnnotation {

    private String element;

    public ElementAnnotation(String element) {
        this.element = element;
    }

    public String getElement() {
        return element;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
