/*
 * Contract for a dom4j element that also records where it sat in the source text (start and end
 * line and column) along with editor state: an enumeration index, nesting, generated and unknown
 * flags, wrapping, prepared text and a set of child attribute names. The implementation in this
 * document adds index-based child ordering, a tree dump through toString, and a copy that carries
 * most of this state over.
 */
package org.mule.tooling.core.sax;

import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public interface ElementWithLocation extends Element {

    /**
     * Name of the attribute the implementation falls back to when no index field is set, and its
     * value is parsed as an int. A ';' is not a legal character in an XML name, so this name never
     * clashes with ordinary attributes.
     */
    static public final String INDEX_ATTR = ";INDEX";

    int getLineNumber();

    void setLineNumber(int lineNumber);

    int getColumnNumber();

    void setColumnNumber(int columnNumber);

    int getIndex();

    int evalIndex();

    void setIndex(int index);

    public int getEndLineNumber();

    public void setEndLineNumber(int endLineNumber);

    public int getEndColumnNumber();

    public void setEndColumnNumber(int endColumnNumber);

    public int getWrapIn();

    public void setWrapIn(int wrapIn);

    List<Element> elementsOrdered();

    boolean isNested();

    void setNested(boolean isNested);

    boolean hasAttribute(String name);

    String getPreparedText();

    void setPreparedText(String preparedText);

    public int getOldLevel();

    public void setOldLevel(int oldLevel);

    public boolean isUnknown();

    public void setUnknown(boolean unknown);

    public String toString();

    boolean isAttribute();

    void setAttribute(boolean isAttribute);

    Set<String> getChildAttributes();

    void setChildAttributes(Set<String> childAttributes);

    void setGenerated(boolean generated);

    boolean isGenerated();

    void setWrappedIn(String wrappedIn);

    String getWrappedIn();

    boolean isGeneratedFromUnknown();

    ElementWithLocation createCopy();

}
