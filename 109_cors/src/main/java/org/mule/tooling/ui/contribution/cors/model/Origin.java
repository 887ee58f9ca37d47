/*
 * Holds one origin's settings: its URL, allowed methods, request headers, exposed headers and max
 * age. The url and accessControlMaxAge setters report changes through a shared
 * PropertyChangeSupport, so data binding can follow those two properties. The three lists start
 * empty in the no-argument constructor and are returned directly, so callers that change them
 * change this Origin. Their setters replace the lists without firing any event. The AsString
 * getters flatten each list into its plain strings, in list order, and return an empty list when
 * the source list is empty.
 */
package org.mule.tooling.ui.contribution.cors.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class Origin {

	private String url;

	private List<Method> methods;

	private List<Header> headers;

	private List<Header> exposeheaders;

	private String accessControlMaxAge;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	public Origin() {
		methods = new ArrayList<>();
		headers = new ArrayList<>();
		exposeheaders = new ArrayList<>();
	}

	/**
	 * Chains to the no-argument constructor first so the lists exist; the URL is assigned
	 * directly, so no change event fires here.
	 */
	public Origin(String domain) {
		this();
		this.url = domain;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Arguments are evaluated left to right, so the old url is read before the assignment
		// supplies the new one. For example, changing "a" to "b" fires ("a", "b"), while setting
		// an equal value fires nothing.
		changeSupport.firePropertyChange("url", this.url, this.url = url);
	}

	public List<Method> getMethods() {
		return methods;
	}

	public List<String> getMethodsAsString() {
		List<String> result = new ArrayList<String>();
		for (Method method : methods) {
			result.add(method.getType());
		}
		return result;
	}

	public void setMethods(List<Method> methods) {
		this.methods = methods;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public List<String> getHeadersAsString() {
		List<String> result = new ArrayList<String>();
		for (Header header : headers) {
			result.add(header.getValue());
		}
		return result;
	}

	public void setHeaders(List<Header> headers) {
		this.headers = headers;
	}

	public List<Header> getExposeheaders() {
		return exposeheaders;
	}

	public List<String> getExposeheadersAsString() {
		List<String> result = new ArrayList<String>();
		for (Header exposeheader : exposeheaders) {
			result.add(exposeheader.getValue());
		}
		return result;
	}

	public void setExposeheaders(List<Header> exposeheaders) {
		this.exposeheaders = exposeheaders;
	}

	public String getAccessControlMaxAge() {
		return accessControlMaxAge;
	}

	public void setAccessControlMaxAge(String accessControlMaxAge) {
		// Uses the same left-to-right trick as setUrl, so listeners such as the max-age binding
		// receive the correct old value.
		changeSupport
				.firePropertyChange("accessControlMaxAge",
						this.accessControlMaxAge,
						this.accessControlMaxAge = accessControlMaxAge);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
