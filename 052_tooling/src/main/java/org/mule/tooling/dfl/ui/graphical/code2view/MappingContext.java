/*
 * Evaluation context for turning code into graphical mappings. It keeps a flat list of every
 * mapping created, a stack marking the mapping being filled, a node stack held in its structure
 * manager, and a child-context flag. Each endMapping or removeNode needs an earlier matching start
 * or add, because popping an empty stack throws NoSuchElementException.
 */
package org.mule.tooling.dfl.ui.graphical.code2view;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.ui.graphical.model.DefaultGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.GraphicalEvaluationContext;
import org.mule.tooling.dfl.ui.graphical.model.IGraphicalMapping;

public class MappingContext extends GraphicalEvaluationContext {
	private boolean childContext = false;
	private List<IGraphicalMapping> mappings = new ArrayList<>();
	private Deque<IGraphicalMapping> stackOfMappings = new ArrayDeque<>();
	private CodeStructureManager structureManager = new CodeStructureManager();

	public CodeStructureManager getStructureManager() {
		return structureManager;
	}

	public void addNode(EObject node) {
		structureManager.addNode(node);
	}

	public void removeNode() {
		structureManager.removeNode();
	}

	public EObject getCurrentNode() {
		return structureManager.getCurrentNode();
	}

	public IGraphicalMapping newMapping() {
		// The new mapping takes the current scope and is appended to the list but not pushed; a
		// caller passes it to startMapping to make it current.
		IGraphicalMapping mappingData = new DefaultGraphicalMapping(getScope());
		mappings.add(mappingData);
		return mappingData;
	}

	public List<IGraphicalMapping> getMappingsList() {
		// Returns the live list, so any changes a caller makes show up in this context.
		return mappings;
	}

	public void startMapping(IGraphicalMapping currentMapping) {
		this.stackOfMappings.push(currentMapping);
	}

	public void endMapping() {
		stackOfMappings.pop();
	}

	public IGraphicalMapping getCurrentMapping() {
		// Returns null when no mapping has been started.
		return stackOfMappings.peek();
	}

	public void startChildContext() {
		// This is a single boolean, not a counter, so nested starts collapse into one and a single
		// reset clears them all.
		this.childContext = true;
	}

	public boolean isChildContext() {
		return childContext;
	}

	public void resetChildContext() {
		this.childContext = false;
	}

}
