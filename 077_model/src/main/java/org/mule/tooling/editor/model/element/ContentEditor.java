/*
 * Describes a content editor bound to the XML root element content, built on the string editor
 * base class. Every setting is an optional XML attribute held in a wrapper type, so an attribute
 * missing from the XML stays null rather than false or zero. Visitors reach it through accept.
 * equals and hashCode compare all eight of its own fields on top of the base class comparison, and
 * both methods visit the fields in the same alphabetical order.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "content")
public class ContentEditor extends BaseStringEditor {

    /**
     * Boolean rather than boolean, so null records an absent attribute, and equals treats null as
     * different from false.
     */
    private Boolean wrapWithCDATA;
    /**
     * Integer dimensions likewise stay null when the textAreaHeight or textAreaWidth attribute is
     * missing, instead of becoming 0.
     */
    private Integer textAreaHeight;
    private Integer textAreaWidth;
    private Boolean isTextArea;
    private Boolean isToElement;
    private String nestedName;
    private Integer xmlOrder;
    /**
     * The XML attribute name is taken from the getter's property name, singeLineForExpressions, so
     * renaming the getter changes the attribute read and written.
     */
    private Boolean singeLineForExpressions;

    /**
     * Prints only this class's eight fields. Settings inherited from the base class do not appear.
     */
    @Override
    public String toString() {
        return "ContentEditor [wrapWithCDATA=" + wrapWithCDATA + ", textAreaHeight=" + textAreaHeight + ", textAreaWidth=" + textAreaWidth + ", isTextArea=" + isTextArea + ", isToElement=" + isToElement
                + ", nestedName=" + nestedName + ", xmlOrder=" + xmlOrder + ", singeLineForExpressions=" + singeLineForExpressions + "]";
    }

    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * With no explicit name, JAXB derives the attribute name wrapWithCDATA from the getter.
     */
    @XmlAttribute
    public Boolean getWrapWithCDATA() {
        return wrapWithCDATA;
    }

    public void setWrapWithCDATA(Boolean wrapWithCDATA) {
        this.wrapWithCDATA = wrapWithCDATA;
    }


    /**
     * The explicit name equals the one JAXB would derive, so dropping it would leave the XML
     * unchanged.
     */
    @XmlAttribute(name = "textAreaHeight")
    public Integer getTextAreaHeight() {
        return this.textAreaHeight;
    }

    public void setTextAreaHeight(Integer textAreaHeight) {
        this.textAreaHeight = textAreaHeight;
    }


    @XmlAttribute(name = "textAreaWidth")
    public Integer getTextAreaWidth() {
        return this.textAreaWidth;
    }

    public void setTextAreaWidth(Integer textAreaWidth) {
        this.textAreaWidth = textAreaWidth;
    }


    /**
     * JAXB names this attribute isTextArea after getIsTextArea, so the is prefix stays in the XML.
     */
    @XmlAttribute
    public Boolean getIsTextArea() {
        return this.isTextArea;
    }

    public void setIsTextArea(Boolean isTextArea) {
        this.isTextArea = isTextArea;
    }


    /**
     * Attribute isToElement, derived from the getter name in the same way as isTextArea.
     */
    @XmlAttribute
    public Boolean getIsToElement() {
        return this.isToElement;
    }

    public void setIsToElement(Boolean isToElement) {
        this.isToElement = isToElement;
    }


    @XmlAttribute
    public String getNestedName() {
        return this.nestedName;
    }

    public void setNestedName(String nestedName) {
        this.nestedName = nestedName;
    }


    /**
     * Integer so an absent xmlOrder stays null and can be told apart from an explicit 0.
     */
    @XmlAttribute
    public Integer getXmlOrder() {
        return this.xmlOrder;
    }

    public void setXmlOrder(Integer xmlOrder) {
        this.xmlOrder = xmlOrder;
    }


    @XmlAttribute
    public Boolean getSingeLineForExpressions() {
        return this.singeLineForExpressions;
    }

    public void setSingeLineForExpressions(Boolean singeLineForExpressions) {
        this.singeLineForExpressions = singeLineForExpressions;
    }

    /**
     * Each field folds in as result times 31 plus its hash, or plus 0 when null. With isTextArea
     * and isToElement both null, the first two steps give 961 times the base hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.isTextArea == null) ? 0 : this.isTextArea.hashCode());
        result = prime * result + ((this.isToElement == null) ? 0 : this.isToElement.hashCode());
        result = prime * result + ((this.nestedName == null) ? 0 : this.nestedName.hashCode());
        result = prime * result + ((this.singeLineForExpressions == null) ? 0 : this.singeLineForExpressions.hashCode());
        result = prime * result + ((this.textAreaHeight == null) ? 0 : this.textAreaHeight.hashCode());
        result = prime * result + ((this.textAreaWidth == null) ? 0 : this.textAreaWidth.hashCode());
        result = prime * result + ((this.wrapWithCDATA == null) ? 0 : this.wrapWithCDATA.hashCode());
        result = prime * result + ((this.xmlOrder == null) ? 0 : this.xmlOrder.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact same class, so a ContentEditor never equals an instance of a
        // subclass.
        if (getClass() != obj.getClass())
            return false;
        ContentEditor other = (ContentEditor) obj;
        // Each field pair matches when both are null or both hold equal values. A null on one side
        // alone ends the comparison with false.
        if (this.isTextArea == null) {
            if (other.isTextArea != null)
                return false;
        } else if (!this.isTextArea.equals(other.isTextArea))
            return false;
        if (this.isToElement == null) {
            if (other.isToElement != null)
                return false;
        } else if (!this.isToElement.equals(other.isToElement))
            return false;
        if (this.nestedName == null) {
            if (other.nestedName != null)
                return false;
        } else if (!this.nestedName.equals(other.nestedName))
            return false;
        if (this.singeLineForExpressions == null) {
            if (other.singeLineForExpressions != null)
                return false;
        } else if (!this.singeLineForExpressions.equals(other.singeLineForExpressions))
            return false;
        if (this.textAreaHeight == null) {
            if (other.textAreaHeight != null)
                return false;
        } else if (!this.textAreaHeight.equals(other.textAreaHeight))
            return false;
        if (this.textAreaWidth == null) {
            if (other.textAreaWidth != null)
                return false;
        } else if (!this.textAreaWidth.equals(other.textAreaWidth))
            return false;
        if (this.wrapWithCDATA == null) {
            if (other.wrapWithCDATA != null)
                return false;
        } else if (!this.wrapWithCDATA.equals(other.wrapWithCDATA))
            return false;
        // xmlOrder is checked last. Reaching the final return means all eight fields and the base
        // class state agreed.
        if (this.xmlOrder == null) {
            if (other.xmlOrder != null)
                return false;
        } else if (!this.xmlOrder.equals(other.xmlOrder))
            return false;
        return true;
    }
}
