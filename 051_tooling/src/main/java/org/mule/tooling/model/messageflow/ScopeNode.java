package org.mule.tooling.model.messageflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for scope-node complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="scope-node">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.garletia.com/tooling/messageflow}message-flow-node">
 *       &lt;sequence>
 *         &lt;element name="scope-template" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{http://www.garletia.com/tooling/messageflow}compartment"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scope-node", propOrder = {
    "scopeTemplate",
    "compartment"
})
public class ScopeNode
    extends MessageFlowNode
{

    // The propOrder means scope-template is always written before compartment. The template is
    // kept as plain text.
    @XmlElement(name = "scope-template", required = true)
    protected String scopeTemplate;
    // The element name defaults to compartment. It is required in the schema, but the setter
    // accepts null without complaint.
    @XmlElement(required = true)
    protected Compartment compartment;

    /**
     * Gets the value of the scopeTemplate property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getScopeTemplate() {
        return scopeTemplate;
    }

    /**
     * Sets the value of the scopeTemplate property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setScopeTemplate(String value) {
        this.scopeTemplate = value;
    }

    /**
     * Gets the value of the compartment property.
     *
     * @return
     *     possible object is
     *     {@link Compartment }
     *
     */
    public Compartment getCompartment() {
        return compartment;
    }

    /**
     * Sets the value of the compartment property.
     *
     * @param value
     *     allowed object is
     *     {@link Compartment }
     *
     */
    public void setCompartment(Compartment value) {
        this.compartment = value;
    }

}
