/*
 * Walks an element tree in pre-order with an explicit stack, returning a parent before its
 * children and keeping in level the depth of the last returned element, with the root at 0. For a
 * root R with children A (holding B) and C, next returns R, A, B, C and then null, at levels 0, 1,
 * 2, 1. Elements with isUnknown() set are not descended into and are never returned by next. Each
 * returned element is also kept as the latest one at its level for getFromGhost.
 */
package org.mule.tooling.messageflow.editor.merge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.mule.tooling.core.sax.ElementWithLocation;

/**
 * iterates over root element's children recursively, skipping unknown elements and not descending into them
 *
 */
public class RecursiveElementIterator {

	/**
	 * Pairs an element with the position of its next child to visit; -1 means the element itself
	 * has not been returned yet.
	 */
	private static class ElementIndex {

		final ElementWithLocation element;
		int index;

		public ElementIndex(Element element) {
			this.element = (ElementWithLocation) element;
			this.index = -1;
		}

		@Override
		public String toString() {
			return "<" + element.toString() + ", " + index + ">";
		}
	}

	private int level = 0;
	/**
	 * Latest element per level, except the last one returned, which addElementkey and
	 * addElementVal hold until the next element comes.
	 */
	private Map<Integer, Element> ghost = new HashMap<Integer, Element>();
	final ArrayList<ElementIndex> stack;
	private Integer addElementkey = 0;
	private Element addElementVal = null;
	private boolean isOld = false;

	public RecursiveElementIterator(Element el) {
		stack = new ArrayList<ElementIndex>();
		stack.add(0, new ElementIndex(el));
	}

	public void setOld(boolean isOld) {
		this.isOld = isOld;
	}

	public int getLevel() {
		return level;
	}

	ElementWithLocation next0() {
		if (stack.isEmpty()) {
			return null;
		}
		ElementIndex first = stack.get(0);
		if (first.index == -1) {
			first.index++;
			if (addElementVal != null) {
				ghost.put(addElementkey, addElementVal);
			}
			addElementkey = level;
			addElementVal = first.element;
			return first.element;
		}
		// An element with isUnknown() set counts as childless; the old tree is read with
		// elements(), the new one with elementsOrdered().
		List elements = first.element.isUnknown() ? new ArrayList<Element>() : isOld ? first.element.elements() : first.element.elementsOrdered();
		if (elements.size() > first.index) {
			level++;
			Element elementToTraverse = (Element) elements.get(first.index);
			ElementIndex newElementIndex = new ElementIndex(elementToTraverse);
			first.index++;
			stack.add(0, newElementIndex);
			return next0();
		} else {
			// Popping the root leaves level at -1 and the stack empty, so every later call returns
			// null.
			level--;
			stack.remove(0);
			return next0();
		}
	}

	/**
	 * next0 still returns elements with isUnknown() set and records them at their level; only this
	 * loop drops them.
	 */
	ElementWithLocation next() {
		ElementWithLocation e = null;
		do {
			e = next0();
		} while (e != null && e.isUnknown());
		return e;
	}

	Element getFromGhost(int level) {
		return ghost.get(level);
	}

	Element getFromGhost(int newElementLevel, boolean lookInLast) {
		// With lookInLast it also checks the last returned element, which is not yet in ghost.
		if (lookInLast && newElementLevel == addElementkey) {
			return addElementVal;
		}
		return getFromGhost(newElementLevel);
	}
}
