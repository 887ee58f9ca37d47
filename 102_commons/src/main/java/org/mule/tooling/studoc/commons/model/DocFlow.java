/*
 * A documented flow: a DocElement that also holds its child elements, passing name, position, size
 * and image flag up to DocElement's constructor.
 */
package org.mule.tooling.studoc.commons.model;

import java.util.List;

import org.mule.tooling.studoc.commons.utils.DocUtils;

public class DocFlow extends DocElement {

    private List<DocElement> children;

    public DocFlow(String name, String qualifiedName, String description, DocElement parent, String relatedConfigXML, int x, int y, int w, int h, boolean containsImage) {
        super(name, qualifiedName, description, parent, relatedConfigXML, x, y, w, h, containsImage);

    }

    public DocFlow() {
        super();
    }

    /**
     * Getter and setter both synchronize on the flow, so a list set by one thread is visible to
     * another; the list itself is stored as given.
     */
    public synchronized List<DocElement> getChildren() {
        return children;
    }

    public synchronized void setChildren(List<DocElement> children) {
        this.children = children;
    }

    public String getFormattedName() {
        return DocUtils.INSTANCE.parseName(getName());
    }
}
