package org.mule.tooling.model.messageflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for patternTemplate complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="patternTemplate">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.garletia.com/tooling/messageflow}compartment">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.garletia.com/tooling/messageflow}elementPlaceholder" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="patternName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "patternTemplate", propOrder = {
        "elementPlaceholders"
})
public class PatternTemplate
        extends Compartment {

    // Each list entry is written as its own elementPlaceholder element, with no wrapper element,
    // in list order. A null list and an empty list both produce no elements.
    @XmlElement(name = "elementPlaceholder")
    protected List<ElementPlaceholder> elementPlaceholders;
    // patternName is mapped to an optional attribute. While the value is null, no attribute is
    // written.
    @XmlAttribute(name = "patternName")
    protected String patternName;

    /**
     * Gets the value of the elementPlaceholders property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the elementPlaceholders property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getElementPlaceholders().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ElementPlaceholder }
     */
    public List<ElementPlaceholder> getElementPlaceholders() {
        // The list is created lazily, so this getter never returns null. Changes made to the
        // returned list change this object directly.
        if (elementPlaceholders == null) {
            elementPlaceholders = new ArrayList<ElementPlaceholder>();
        }
        return this.elementPlaceholders;
    }

    /**
     * Gets the value of the patternName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPatternName() {
        return patternName;
    }

    /**
     * Sets the value of the patternName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPatternName(String value) {
        this.patternName = value;
    }

}
