package org.mule.tooling.model.project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for mule-policy-type complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType xmlns="http://www.w3.org/2001/XMLSchema">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.garletia.com/tooling/project}mule-project-type">
 *       &lt;sequence>
 *         &lt;element name="xmlFileName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="yamlFileName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mule-policy-type", propOrder = {
    "xmlFileName",
    "yamlFileName"
})
@XmlRootElement(name = "mule-policy")
public class MulePolicyProjectDescriptor
    extends MuleProjectDescriptor
{

    // Declared required in the schema only; unless a schema is set on the unmarshaller, an absent
    // element leaves this null.
    @XmlElement(required = true)
    protected String xmlFileName;
    // With propOrder, xmlFileName and then yamlFileName are written after all the elements of the
    // base type.
    @XmlElement(required = true)
    protected String yamlFileName;

    /**
     * Gets the value of the xmlFileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXmlFileName() {
        return xmlFileName;
    }

    /**
     * Sets the value of the xmlFileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXmlFileName(String value) {
        this.xmlFileName = value;
    }

    /**
     * Gets the value of the yamlFileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getYamlFileName() {
        return yamlFileName;
    }

    /**
     * Sets the value of the yamlFileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setYamlFileName(String value) {
        this.yamlFileName = value;
    }

}
