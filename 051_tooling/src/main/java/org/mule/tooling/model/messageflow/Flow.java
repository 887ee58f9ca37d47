/*
 * Flow is a Compartment whose JAXB binding adds one boolean attribute marking it as a sub-flow.
 */
package org.mule.tooling.model.messageflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for flow complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flow")
public class Flow extends Compartment
{
	/**
	 * Bound to the XML attribute SubFlow; if the attribute is absent, the field keeps Java's
	 * default of false.
	 */
	@XmlAttribute(name = "SubFlow")
	boolean SubFlow;

	public boolean isSubFlow() 
	{
		return SubFlow;
	}

	public void setSubFlow(boolean subFlow) 
	{
		SubFlow = subFlow;
	}
}
