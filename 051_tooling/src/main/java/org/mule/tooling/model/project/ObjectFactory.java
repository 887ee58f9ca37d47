package org.mule.tooling.model.project;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the org.mule.tooling.model.project package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.mule.tooling.model.project
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MuleExtension }
     * 
     */
    public MuleExtension createMuleExtension() {
        // JAXB finds this class through @XmlRegistry and may call these methods to build instances
        // while unmarshalling.
        return new MuleExtension();
    }

    /**
     * Create an instance of {@link MuleProjectDescriptor }
     * 
     */
    public MuleProjectDescriptor createMuleProject() {
        // This returns the base descriptor, which is bound to the mule-project root element, not
        // the policy subtype.
        return new MuleProjectDescriptor();
    }

}
