package org.mule.tooling.model.project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for mule-project-type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="mule-project-type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mule-project-type", propOrder = {"name", "description"})
@XmlRootElement(name = "mule-project")
public class MuleProject {

    // With FIELD access JAXB binds these fields directly, so the getters and setters are not used
    // in marshalling; propOrder writes name before description.
    @XmlElement(required = true)
    protected String name;
    // required only shapes a generated schema; input lacking the element leaves the field null.
    @XmlElement(required = true)
    protected String description;

    // Bound as an attribute, so it stays out of propOrder; the fixed name keeps the XML spelling
    // apart from the field name.
    @XmlAttribute(name="runtimeId")
    protected String runtimeId;


    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     *         
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     *            
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     *         
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     *            
     */
    public void setDescription(String value) {
        this.description = value;
    }

    // Null when the attribute was absent from the input.
    public String getRuntimeId() {
        return runtimeId;
    }

    public void setRuntimeId(String value) {
        this.runtimeId = value;
    }
}
