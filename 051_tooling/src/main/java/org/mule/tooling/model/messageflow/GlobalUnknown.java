/*
 * Entity that carries the raw content of an unrecognised global element together with details of
 * the element that wraps it: its tag, namespace prefix and URL, parent index and parent
 * attributes. Most setters compare the old and new values with different and notify observers only
 * when they differ.
 */
package org.mule.tooling.model.messageflow;

import javax.xml.bind.annotation.XmlAttribute;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class GlobalUnknown extends MessageFlowEntity {

	protected String content;
	protected String wrapIn;
	protected String wrapNSPref;
	protected String wrapNSURL;
	protected boolean description;
	protected String unknownName;
	/**
	 * Boxed so that null can stand for no parent index; setParentIndex treats null and any number
	 * as different.
	 */
	protected Integer parentIndex;
	/**
	 * Filled one entry at a time by addParentAttribute, and a repeated attribute name replaces the
	 * earlier value; the getter returns this live map.
	 */
	private Map<String, String> parentAttributes = new HashMap<String, String>();

	/**
	 * Optional when bound with JAXB; an index that is never set stays 0.
	 */
	@XmlAttribute(required = false)
	protected int index;

	public GlobalUnknown(IElementWrapper element) {
		super(element);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		// Both ints are boxed before comparison, so equal values match through Integer.equals and
		// the notification is skipped.
		if (different(this.index, index)) {
			this.index = index;
			notifyChanged("index");
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String value) {
		if (different(this.content, value)) {
			this.content = value;
			notifyChanged("content");
		}
	}

	public String getWrapIn() {
		return wrapIn;
	}

	public void setWrapIn(String value) {
		if (different(this.wrapIn, value)) {
			this.wrapIn = value;
			notifyChanged("wrapIn");
		}
	}

	public String getWrapNSPref() {
		return wrapNSPref;
	}

	public void setWrapNSPref(String value) {
		if (different(this.wrapNSPref, value)) {
			this.wrapNSPref = value;
			notifyChanged("wrapNSPref");
		}
	}

	public String getWrapNSURL() {
		return wrapNSURL;
	}

	public void setWrapNSURL(String value) {
		if (different(this.wrapNSURL, value)) {
			this.wrapNSURL = value;
			notifyChanged("wrapNSPref");
		}
	}

	public void setDescription(boolean description) {
		if (different(this.description, description)) {
			this.description = description;
			notifyChanged("description");
		}
	}

	public boolean getDescription() {
		return description;
	}

	public String getUnknownName() {
		return unknownName;
	}

	public void setUnknownName(String value) {
		if (different(this.unknownName, value)) {
			this.unknownName = value;
		}
	}

	@Override
	public void accept(MessageFlowEntityVisitor visitor) {
		visitor.visitGlobalUnknown(this);
	}

	public void setParentIndex(Integer parentIndex) {
		if (different(this.parentIndex, parentIndex)) {
			this.parentIndex = parentIndex;
			notifyChanged("parentIndex");
		}
	}

	public Integer getParentIndex() {
		return parentIndex;
	}

	public Map<String, String> getParentAttributes() {
		return parentAttributes;
	}

	public void addParentAttribute(String attribute, String value) {
		parentAttributes.put(attribute, value);
	}

}
