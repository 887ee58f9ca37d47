package org.mule.tooling.model.project;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for mule-project-type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mule-project-type", propOrder = {
    "name",
    "description",
    "muleExtensions",
    "domainName"
})
@XmlRootElement(name = "mule-project")
public class MuleProjectDescriptor implements IMuleProjectModel {

    @XmlElement(required = true)
    protected String name;
    // This is optional and last in propOrder, so it is written after the muleExtension elements
    // and may be null.
    @XmlElement(required = false)
    protected String domainName;
    
    @XmlElement(required = true)
    protected String description;
    // Each entry is a repeated muleExtension element with no wrapper element, so the field and
    // element names differ.
    @XmlElement(name = "muleExtension")
    protected List<MuleExtension> muleExtensions;
    // runtimeId and schemaVersion are attributes of the root element, not child elements, so they
    // are not listed in propOrder.
    @XmlAttribute(name = "runtimeId")
    protected String runtimeId;
    @XmlAttribute(name = "schemaVersion")
    protected String schemaVersion;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the muleExtensions property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the muleExtensions property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMuleExtensions().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MuleExtension }
     * 
     * 
     */
    public List<MuleExtension> getMuleExtensions() {
        // The list is created on first access, so this getter never returns null. An empty list
        // and a null list both marshal to no muleExtension elements.
        if (muleExtensions == null) {
            muleExtensions = new ArrayList<MuleExtension>();
        }
        return this.muleExtensions;
    }

    /**
     * Gets the value of the runtimeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRuntimeId() {
        return runtimeId;
    }

    /**
     * Sets the value of the runtimeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRuntimeId(String value) {
        this.runtimeId = value;
    }

    /**
     * Gets the value of the schemaVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * Sets the value of the schemaVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchemaVersion(String value) {
        this.schemaVersion = value;
    }

    // These accessors bind to the optional domainName element in the same way as the generated
    // ones.
    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String id) {
        domainName = id;
    }

    
}
