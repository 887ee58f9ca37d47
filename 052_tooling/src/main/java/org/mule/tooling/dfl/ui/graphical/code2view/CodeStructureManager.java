/*
 * Keeps a stack of model nodes that grows and shrinks as nested structure is entered and left,
 * plus a mutable string-to-string namespace map returned by reference.
 */
package org.mule.tooling.dfl.ui.graphical.code2view;

import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

public class CodeStructureManager {
	private Deque<EObject> nodes = new ArrayDeque<>();
	private Map<String, String> namespaces = Maps.newHashMap();

	public Deque<EObject> getNodes() {
		// Returns a copy, so callers can't alter the stack; it iterates from the most recently
		// pushed node down.
		return new ArrayDeque<>(nodes);
	}

	public void addNode(EObject node) {
		nodes.push(node);
	}

	public void removeNode() {
		// Throws NoSuchElementException when the stack is empty, while getCurrentNode returns null
		// in that case.
		nodes.pop();
	}

	public EObject getCurrentNode() {
		return nodes.peek();
	}

	public Map<String, String> getNamespaces() {
		return namespaces;
	}

}
