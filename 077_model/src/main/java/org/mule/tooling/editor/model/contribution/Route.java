/*
 * Models a route as a JAXB root element named route. It carries an acceptsElements attribute, a
 * list of allowed stereotypes nested in a wrapper element, and a list of arbitrary child elements.
 * Visitors reach it through accept. equals and hashCode add acceptsElements and allowedStereotypes
 * to the base class comparison and leave childElements out, so two routes that differ only in
 * their children compare equal and hash alike.
 */
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.Stereotype;

@XmlRootElement
public class Route extends AbstractBaseEditorElement {
    private String acceptsElements;
    /**
     * Null until the setter is called or an allowed-stereotypes wrapper is unmarshalled.
     */
    private List<Stereotype> allowedStereotypes;

    @XmlAttribute
    public String getAcceptsElements() {
        return this.acceptsElements;
    }

    public void setAcceptsElements(String acceptsElements) {
        this.acceptsElements = acceptsElements;
    }


    /**
     * Starts as an empty list, so getChildElements returns null only after setChildElements has
     * been given null.
     */
    private List<BaseChildEditorElement> childElements = new ArrayList<>();

    /**
     * lax=true makes JAXB unmarshal any child whose name matches a known root element into that
     * class instead of keeping it as raw DOM.
     */
    @XmlAnyElement(lax = true)
    public List<BaseChildEditorElement> getChildElements() {
        return childElements;
    }

    public void setChildElements(List<BaseChildEditorElement> childElements) {
        this.childElements = childElements;
    }

    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Stereotypes are read and written as stereotype elements inside one allowed-stereotypes
     * wrapper element.
     */
    @XmlElementWrapper(name = "allowed-stereotypes")
    @XmlElement(name = "stereotype")
    public List<Stereotype> getAllowedStereotypes() {
        return allowedStereotypes;
    }

    public void setAllowedStereotypes(List<Stereotype> allowedStereotypes) {
        this.allowedStereotypes = allowedStereotypes;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Each step multiplies by 31 and adds the field hash. With both fields null, each adds 0,
        // so the result is 961 times the base hash.
        result = prime * result
                + ((acceptsElements == null) ? 0 : acceptsElements.hashCode());
        result = prime * result
                + ((allowedStereotypes == null) ? 0 : allowedStereotypes
                        .hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact same class, so a Route never equals an instance of a subclass even
        // when every compared field matches.
        if (getClass() != obj.getClass())
            return false;
        Route other = (Route) obj;
        // A field pair matches when both sides are null or both hold equal values. A null on only
        // one side makes the routes unequal.
        if (acceptsElements == null) {
            if (other.acceptsElements != null)
                return false;
        } else if (!acceptsElements.equals(other.acceptsElements))
            return false;
        if (allowedStereotypes == null) {
            if (other.allowedStereotypes != null)
                return false;
        } else if (!allowedStereotypes.equals(other.allowedStereotypes))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints only the two compared fields. Children and inherited state do not appear.
        return "Route [acceptsElements=" + acceptsElements
                + ", allowedStereotypes=" + allowedStereotypes + "]";
    }


}
