package org.mule.tooling.model.messageflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for elementPlaceholder complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "elementPlaceholder", propOrder = {
    "compartmentLaneEntries"
})
public class ElementPlaceholder extends MessageFlowNode {

    // Same element reference as CompartmentLane. Entries keep their element names through
    // JAXBElement, so mixed entity types survive a round trip.
    @XmlElementRef(name = "compartment-lane-entry", namespace = "http://www.garletia.com/tooling/messageflow", type = JAXBElement.class)
    protected List<JAXBElement<? extends MessageFlowEntity>> compartmentLaneEntries;

    /**
     * Gets the value of the compartmentLaneEntries property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the compartmentLaneEntries property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCompartmentLaneEntries().add(newItem);
     * </pre>
     * 
     * 
     */
    public List<JAXBElement<? extends MessageFlowEntity>> getCompartmentLaneEntries() {
        // The list is created on first access, so callers never get null when the placeholder has
        // no entries.
        if (compartmentLaneEntries == null) {
            compartmentLaneEntries = new ArrayList<JAXBElement<? extends MessageFlowEntity>>();
        }
        return this.compartmentLaneEntries;
    }

}
