/*
 * Resolves where in a DFL document a mapping to a target node should be written, returning one
 * TargetInformation per candidate location. find runs TargetFinder over the document's root. A
 * single container is used as is, while a tree of MultipleTargetContainer is narrowed to the
 * leaves whose context variables point at the source node's parent path, falling back to every
 * leaf when none match. All results share one TargetFinderContext.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.TreeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;

public class MappingTargetFinder {

	private MappingNode sourceMappingNode;
	private MappingNode targetMappingNode;
	/**
	 * Starts false; find neither reads nor sets it, and TargetFinder receives this instance.
	 */
	private boolean willOverwrite = false;

	public MappingTargetFinder(MappingNode targetMappingNode) {
		// Without a source node every leaf container is kept.
		this(null, targetMappingNode);
	}

	public MappingTargetFinder(MappingNode sourceMappingNode, MappingNode targetMappingNode) {
		this.sourceMappingNode = sourceMappingNode;
		this.targetMappingNode = targetMappingNode;
	}

	public List<TargetInformation> find(XtextResource state) throws Exception {
		List<TargetInformation> listOfTargetInformation = Lists.newArrayList();

		// An empty resource yields an empty list.
		if (!state.getContents().isEmpty()) {
			Document document = (Document) state.getContents().get(0);

			TargetFinderContext targetContext = new TargetFinderContext(targetMappingNode);

			TargetFinder targetFinder = new TargetFinder(targetContext, this);

			Optional<? extends TargetContainer> targetContainer = targetFinder.doSwitch(document);

			List<TargetContainer> targetContainers = Lists.newArrayList();
			if (targetContainer.isPresent()) {
				if (targetContainer.get() instanceof MultipleTargetContainer) {
					targetContainers = findTargetContainer(Optional.ofNullable(sourceMappingNode),
							targetContainer.get());

					if (targetContainers.isEmpty()) {
						// Fall back to all nested containers
						targetContainers = flattenTargetContainers(targetContainer.get());
					}
				} else {
					targetContainers.add(targetContainer.get());
				}
			}

			for (TargetContainer containerWrapper : targetContainers) {
				listOfTargetInformation.add(new TargetInformation(containerWrapper, targetContext));
			}
		}

		return listOfTargetInformation;
	}

	private List<TargetContainer> findTargetContainer(Optional<MappingNode> optionalSourceMappingNode,
			TargetContainer targetContainer) {

		List<TargetContainer> result = Lists.newArrayList();

		if (targetContainer instanceof MultipleTargetContainer) {
			List<TargetContainer> tempResult = Lists.newArrayList();

			List<TargetContainer> containers = ((MultipleTargetContainer) targetContainer).getContainers();
			for (TargetContainer currentContainerWrapper : containers) {
				tempResult = findTargetContainer(optionalSourceMappingNode, currentContainerWrapper);

				result.addAll(tempResult);
			}
			return result;
		}

		if (optionalSourceMappingNode.isPresent()) {
			TreeReference treeReference = optionalSourceMappingNode.get().getReference();

			LinkedList<ISegment> segments = treeReference.getSegments();

			// Drops the final segment so that the comparison uses the parent path;
			// LinkedList.removeLast throws NoSuchElementException when the source reference has no
			// segments.
			segments.removeLast();

			Map<String, AbstractReference> contextVariables = targetContainer.getContextVariables();
			for (Map.Entry<String, AbstractReference> entry : contextVariables.entrySet()) {

				LinkedList<ISegment> variableSegments = entry.getValue().getSegments();

				// Example: for a source path of payload, items, name, the parent is payload,
				// items, and a container with a context variable referring to payload.items is
				// kept; the container is added once per matching variable, so it can appear more
				// than once.
				if (MappingUtils.compareSegments(variableSegments, segments)) {
					result.add(targetContainer);
				}
			}

			return result;

		}
		result.add(targetContainer);
		return result;
	}

	/**
	 * Collects every leaf of a container tree in depth-first order, ignoring the source node.
	 */
	private List<TargetContainer> flattenTargetContainers(TargetContainer targetContainer) {

		List<TargetContainer> result = Lists.newArrayList();

		if (targetContainer instanceof MultipleTargetContainer) {
			List<TargetContainer> tempResult = Lists.newArrayList();

			List<TargetContainer> containers = ((MultipleTargetContainer) targetContainer).getContainers();
			for (TargetContainer currentContainerWrapper : containers) {
				tempResult = flattenTargetContainers(currentContainerWrapper);

				result.addAll(tempResult);
			}
			return result;
		}

		result.add(targetContainer);
		return result;
	}

	public boolean isWillOverwrite() {
		return willOverwrite;
	}

	public void setWillOverwrite(boolean willOverwrite) {
		this.willOverwrite = willOverwrite;
	}

}
