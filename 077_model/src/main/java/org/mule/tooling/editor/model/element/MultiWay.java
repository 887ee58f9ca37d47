/*
 * Describes a multi-way field editor bound to the XML root element multi-way. Most settings are
 * optional String, Integer or Boolean attributes that stay null when absent. allowSubTypes is a
 * primitive boolean that defaults to false, and allowed stereotypes come from a wrapped list of
 * elements. Visitors reach it through accept. equals and hashCode compare all ten of its own
 * fields after the base class check, in the same alphabetical order.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "multi-way")
public class MultiWay extends BaseFieldEditorElement {

    /**
     * globalTypes, wrapIn, allowedElements, modes, defaultType and emptyLabel hold the raw
     * attribute text. This class neither splits nor validates any of them.
     */
    private String globalTypes;
    private String wrapIn;
    private String allowedElements;
    /**
     * Primitive, so a missing allowSubTypes attribute reads as false and cannot be told apart from
     * an explicit false.
     */
    private boolean allowSubTypes;
    private String modes;
    /**
     * Integer so an absent xmlOrder stays null rather than 0.
     */
    private Integer xmlOrder;
    private String defaultType;
    private String emptyLabel;
    /**
     * Null unless the setter is called or an allowed-stereotypes wrapper is unmarshalled.
     */
    private List<Stereotype> allowedStereotypes;
    /**
     * A Boolean wrapper, unlike allowSubTypes, so an absent hideOnEmpty is kept as null.
     */
    private Boolean hideOnEmpty;

    @XmlAttribute
    public String getAllowedElements() {
        return allowedElements;
    }

    public void setAllowedElements(String allowedElements) {
        this.allowedElements = allowedElements;
    }

    @XmlAttribute
    public String getModes() {
        return modes;
    }

    public void setModes(String modes) {
        this.modes = modes;
    }

    @XmlAttribute
    public Integer getXmlOrder() {
        return xmlOrder;
    }

    public void setXmlOrder(Integer xmlOrder) {
        this.xmlOrder = xmlOrder;
    }

    /**
     * Calls the visit overload picked at compile time for MultiWay, so the visitor needs no
     * instanceof checks.
     */
    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * JAXB accepts a get-prefixed boolean getter here and names the attribute allowSubTypes after
     * the property.
     */
    @XmlAttribute
    public boolean getAllowSubTypes() {
        return allowSubTypes;
    }

    public void setAllowSubTypes(boolean allowSubTypes) {
        this.allowSubTypes = allowSubTypes;
    }

    @XmlAttribute
    public String getWrapIn() {
        return wrapIn;
    }

    public void setWrapIn(String wrapIn) {
        this.wrapIn = wrapIn;
    }

    @XmlAttribute
    public String getGlobalTypes() {
        return globalTypes;
    }

    public void setGlobalTypes(String globalTypes) {
        this.globalTypes = globalTypes;
    }

    @XmlAttribute
    public String getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }

    @XmlAttribute
    public String getEmptyLabel() {
        return emptyLabel;
    }

    public void setEmptyLabel(String emptyLabel) {
        this.emptyLabel = emptyLabel;
    }

    /**
     * Returns a Boolean that is null when the attribute was absent, so unboxing it directly throws
     * NullPointerException in that case.
     */
    @XmlAttribute
    public Boolean getHideOnEmpty() {
        return hideOnEmpty;
    }

    public void setHideOnEmpty(Boolean hideOnEmpty) {
        this.hideOnEmpty = hideOnEmpty;
    }

    /**
     * Stereotypes are read and written as stereotype children of one allowed-stereotypes wrapper
     * element.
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
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. A true flag over
        // a base hash h gives 31*h+1231.
        result = prime * result + (this.allowSubTypes ? 1231 : 1237);
        // The remaining fields add 0 when null. For example, a null allowedElements turns a
        // running value r into 31*r.
        result = prime * result + ((this.allowedElements == null) ? 0 : this.allowedElements.hashCode());
        result = prime * result + ((this.allowedStereotypes == null) ? 0 : this.allowedStereotypes.hashCode());
        result = prime * result + ((this.defaultType == null) ? 0 : this.defaultType.hashCode());
        result = prime * result + ((this.emptyLabel == null) ? 0 : this.emptyLabel.hashCode());
        result = prime * result + ((this.globalTypes == null) ? 0 : this.globalTypes.hashCode());
        result = prime * result + ((this.hideOnEmpty == null) ? 0 : this.hideOnEmpty.hashCode());
        result = prime * result + ((this.modes == null) ? 0 : this.modes.hashCode());
        result = prime * result + ((this.wrapIn == null) ? 0 : this.wrapIn.hashCode());
        result = prime * result + ((this.xmlOrder == null) ? 0 : this.xmlOrder.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class check, so an instance of a subclass never compares equal to a MultiWay.
        if (getClass() != obj.getClass())
            return false;
        MultiWay other = (MultiWay) obj;
        // The primitive flag is compared directly. Every other field counts two nulls as equal and
        // a single null as unequal.
        if (this.allowSubTypes != other.allowSubTypes)
            return false;
        if (this.allowedElements == null) {
            if (other.allowedElements != null)
                return false;
        } else if (!this.allowedElements.equals(other.allowedElements))
            return false;
        if (this.allowedStereotypes == null) {
            if (other.allowedStereotypes != null)
                return false;
        } else if (!this.allowedStereotypes.equals(other.allowedStereotypes))
            return false;
        if (this.defaultType == null) {
            if (other.defaultType != null)
                return false;
        } else if (!this.defaultType.equals(other.defaultType))
            return false;
        if (this.emptyLabel == null) {
            if (other.emptyLabel != null)
                return false;
        } else if (!this.emptyLabel.equals(other.emptyLabel))
            return false;
        if (this.globalTypes == null) {
            if (other.globalTypes != null)
                return false;
        } else if (!this.globalTypes.equals(other.globalTypes))
            return false;
        if (this.hideOnEmpty == null) {
            if (other.hideOnEmpty != null)
                return false;
        } else if (!this.hideOnEmpty.equals(other.hideOnEmpty))
            return false;
        if (this.modes == null) {
            if (other.modes != null)
                return false;
        } else if (!this.modes.equals(other.modes))
            return false;
        if (this.wrapIn == null) {
            if (other.wrapIn != null)
                return false;
        } else if (!this.wrapIn.equals(other.wrapIn))
            return false;
        // xmlOrder is checked last. Reaching the final return means all ten fields matched.
        if (this.xmlOrder == null) {
            if (other.xmlOrder != null)
                return false;
        } else if (!this.xmlOrder.equals(other.xmlOrder))
            return false;
        return true;
    }
}
