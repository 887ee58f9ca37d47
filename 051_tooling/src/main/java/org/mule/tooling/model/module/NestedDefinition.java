/*
 * Definition of a nested element matched by one exact QName. It also carries a window height,
 * which defaults to 0, and a flag for ignoring it in the hierarchy, which defaults to false. A
 * visitor reaches it through visitNestedDefinition.
 */
package org.mule.tooling.model.module;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class NestedDefinition extends NodeDefinition
{
    private QName muleElement;
    private int windowHeight = 0;
    private boolean ignoreInHierarchy;

    public QName getMuleElement()
    {
        return muleElement;
    }

    public void setMuleElement(QName createQName)
    {
        this.muleElement = createQName;
    }

    /**
     * Compares the QName's namespace URI and local part, so the element must be set before
     * matching is used.
     */
    @Override
    public boolean matches(QName name)
    {
        return muleElement.equals(name);
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public boolean isIgnoreInHierarchy() {
        return ignoreInHierarchy;
    }

    public void setIgnoreInHierarchy(boolean ignoreInHierarchy) {
        this.ignoreInHierarchy = ignoreInHierarchy;
    }

    @Override
    public void accept(NodeDefinitionVisitor visitor) {
        visitor.visitNestedDefinition(this);
    }

}
