/*
 * A list view that pairs a parent element with a list of its child elements. Each Element is
 * wrapped through DOM4JFactory only when get or the iterator reaches it. Lookup by name asks the
 * parent element rather than the held list.
 */
package org.mule.tooling.core.dom.dom4j.impl;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;

public final class NodeListWrapperDOM4J implements
		INodeListWrapper<IElementWrapper> {
	private Element element;
	/**
	 * The list given to the constructor is used as is; size, get and iteration all read it, and
	 * remove changes it.
	 */
	private List<Element> elements;

	/**
	 * Wraps each raw Element as it is returned; remove passes through to the underlying list's
	 * iterator.
	 */
	private static final class ElementListIterator implements
			Iterator<IElementWrapper> {
		private Iterator<Element> iterator;

		public ElementListIterator(List<Element> elements) {
			this.iterator = elements.iterator();
		}

		public boolean hasNext() {
			return iterator.hasNext();
		}

		public IElementWrapper next() {
			return DOM4JFactory.wrapElement(iterator.next());
		}

		public void remove() {
			iterator.remove();
		}

	}

	public NodeListWrapperDOM4J(Element element, List<Element> elements) {
		this.element = element;
		this.elements = elements;
	}

	public int size() {
		return this.elements.size();
	}

	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		}

		return false;
	}

	public IElementWrapper get(int index) {
		return DOM4JFactory.wrapElement(this.elements.get(index));
	}

	public Iterator<IElementWrapper> iterator() {
		return new ElementListIterator(elements);
	}

	/**
	 * Queries the parent's first child of that name, so with a filtered list the result can lie
	 * outside this list.
	 */
	public IElementWrapper getByName(String elementName) {
		return DOM4JFactory.wrapElement(this.element.element(elementName));
	}

	/**
	 * Linear scan comparing wrappers with equals; returns -1 when nothing matches.
	 */
	public int indexOf(IElementWrapper elementWrapper) {
		Iterator<IElementWrapper> iterator = iterator();
		int index = 0;

		while (iterator.hasNext()) {
			IElementWrapper element = iterator.next();

			if (element.equals(elementWrapper)) {
				return index;
			}

			++index;
		}

		return -1;
	}
}
