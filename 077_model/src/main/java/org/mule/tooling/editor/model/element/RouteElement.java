/*
 * Describes a route element field editor bound to the XML root element route-element. It holds
 * seven optional attributes: localId, xmlOrder, minOccurrence, maxOccurrence, contributesToPath,
 * pathExpression and acceptsElements. All are wrapper or String types, so any attribute missing
 * from the XML stays null. Visitors reach it through accept. equals and hashCode compare all seven
 * fields after the base class comparison.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "route-element")
public class RouteElement extends BaseFieldEditorElement {

    private String localId;
    private Integer xmlOrder;
    /**
     * The occurrence bounds are stored as given. Nothing here checks that minOccurrence is at most
     * maxOccurrence or that either is non-negative.
     */
    private Integer minOccurrence;
    private Integer maxOccurrence;
    /**
     * Null when the attribute is absent, and equals and hashCode treat that as distinct from
     * false.
     */
    private Boolean contributesToPath;
    /**
     * Held independently of contributesToPath. This class does not link the two values.
     */
    private String pathExpression;
    private String acceptsElements;

    @XmlAttribute
    public String getLocalId() {
        return this.localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }


    /**
     * Integer so an absent xmlOrder stays null rather than 0.
     */
    @XmlAttribute
    public Integer getXmlOrder() {
        return this.xmlOrder;
    }

    public void setXmlOrder(Integer xmlOrder) {
        this.xmlOrder = xmlOrder;
    }

    /**
     * Attribute maxOccurrence. minOccurrence is declared the same way further down, after accept.
     */
    @XmlAttribute
    public Integer getMaxOccurrence() {
        return this.maxOccurrence;
    }

    public void setMaxOccurrence(Integer maxOccurrence) {
        this.maxOccurrence = maxOccurrence;
    }

    @XmlAttribute
    public Boolean getContributesToPath() {
        return this.contributesToPath;
    }

    public void setContributesToPath(Boolean contributesToPath) {
        this.contributesToPath = contributesToPath;
    }

    @XmlAttribute
    public String getPathExpression() {
        return this.pathExpression;
    }

    public void setPathExpression(String pathExpression) {
        this.pathExpression = pathExpression;
    }

    @XmlAttribute
    public String getAcceptsElements() {
        return this.acceptsElements;
    }

    public void setAcceptsElements(String acceptsElements) {
        this.acceptsElements = acceptsElements;
    }

    /**
     * Calls the visit overload picked at compile time for RouteElement, giving double dispatch
     * without instanceof checks.
     */
    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }


    @XmlAttribute
    public Integer getMinOccurrence() {
        return this.minOccurrence;
    }

    public void setMinOccurrence(Integer minOccurrence) {
        this.minOccurrence = minOccurrence;
    }

    /**
     * Folds the fields in alphabetical order, from acceptsElements to xmlOrder. With all seven
     * null, the result is 31 to the seventh power times the base hash, and int overflow wraps
     * silently.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.acceptsElements == null) ? 0 : this.acceptsElements.hashCode());
        result = prime * result + ((this.contributesToPath == null) ? 0 : this.contributesToPath.hashCode());
        result = prime * result + ((this.localId == null) ? 0 : this.localId.hashCode());
        result = prime * result + ((this.maxOccurrence == null) ? 0 : this.maxOccurrence.hashCode());
        result = prime * result + ((this.minOccurrence == null) ? 0 : this.minOccurrence.hashCode());
        result = prime * result + ((this.pathExpression == null) ? 0 : this.pathExpression.hashCode());
        result = prime * result + ((this.xmlOrder == null) ? 0 : this.xmlOrder.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so an instance of a subclass never equals a RouteElement.
        if (getClass() != obj.getClass())
            return false;
        RouteElement other = (RouteElement) obj;
        // Each field matches when both sides are null or both hold equal values. A null on one
        // side alone returns false.
        if (this.acceptsElements == null) {
            if (other.acceptsElements != null)
                return false;
        } else if (!this.acceptsElements.equals(other.acceptsElements))
            return false;
        if (this.contributesToPath == null) {
            if (other.contributesToPath != null)
                return false;
        } else if (!this.contributesToPath.equals(other.contributesToPath))
            return false;
        if (this.localId == null) {
            if (other.localId != null)
                return false;
        } else if (!this.localId.equals(other.localId))
            return false;
        if (this.maxOccurrence == null) {
            if (other.maxOccurrence != null)
                return false;
        } else if (!this.maxOccurrence.equals(other.maxOccurrence))
            return false;
        if (this.minOccurrence == null) {
            if (other.minOccurrence != null)
                return false;
        } else if (!this.minOccurrence.equals(other.minOccurrence))
            return false;
        if (this.pathExpression == null) {
            if (other.pathExpression != null)
                return false;
        } else if (!this.pathExpression.equals(other.pathExpression))
            return false;
        // xmlOrder is checked last. Reaching the final return means all seven fields and the base
        // state agreed.
        if (this.xmlOrder == null) {
            if (other.xmlOrder != null)
                return false;
        } else if (!this.xmlOrder.equals(other.xmlOrder))
            return false;
        return true;
    }
}
