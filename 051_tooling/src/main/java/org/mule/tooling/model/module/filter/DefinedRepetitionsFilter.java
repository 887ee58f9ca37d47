/*
 * Caps how many children of one kind a host may hold, for filter expressions written as X{n}.
 * accepts lets a private visitor collect the host's direct entries, then counts the node children
 * that the inner filter accepts. It refuses as soon as that count reaches the limit; below the
 * limit, the guest itself must pass the inner filter. toString writes the inner filter followed by
 * the limit in braces.
 */
package org.mule.tooling.model.module.filter;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.NodeDefinition;

public class DefinedRepetitionsFilter extends CardinalityFilter {

	private final int repetitions;
	private final INodeDefinitionFilter innerFilter;

	public DefinedRepetitionsFilter(int repetitions, INodeDefinitionFilter innerFilter) {
		this.repetitions = repetitions;
		this.innerFilter = innerFilter;
	}

	@Override
	public boolean accepts(IMessageFlowNode host, NodeDefinition guest, INodeDefinitionResolver parentResolver) {

		// The host dispatches to the visit method for its own type, and that method decides how
		// the entries are gathered.
		ChildrenEntityCollectorVisitor visitor = new ChildrenEntityCollectorVisitor();
		host.accept(visitor);
		List<IMessageFlowEntity> children = visitor.getEntities();

		// Reject once the host already holds the allowed number of matching children
		int matchingChildren = 0;
		for (IMessageFlowEntity child : children) {
			// Only MessageFlowNode entries have a definition to test; other entity kinds are not
			// counted.
			if (child instanceof MessageFlowNode) {
				MessageFlowNode childNode = (MessageFlowNode) child;
				NodeDefinition childNodeDefinition = childNode.getDefinition();
				// The inner filter judges each child against the same host, exactly as it would
				// judge a guest.
				matchingChildren += innerFilter.accepts(host, childNodeDefinition, parentResolver) ? 1 : 0;
				// Example with limit 2: the first matching child brings the count to 1 and the
				// second to 2, so the method returns false and a third cannot be added.
				if (matchingChildren == repetitions)
					return false;
			}
		}

		// Under the limit the guest still has to match the inner filter, so a non-matching guest
		// is refused even in an empty host.
		return innerFilter.accepts(host, guest, parentResolver);
	}

	public int getRepetitions() {
		return repetitions;
	}

	public INodeDefinitionFilter getInnerFilter() {
		return innerFilter;
	}

	@Override
	public String toString() {
		return innerFilter + "{" + repetitions + "}";
	}

	/**
	 * The visits for container-like entities overwrite entities with the host's entries; all other
	 * visits leave the list unchanged.
	 */
	private final class ChildrenEntityCollectorVisitor implements MessageFlowEntityVisitor {

		private List<IMessageFlowEntity> entities;

		public List<IMessageFlowEntity> getEntities() {
			return entities;
		}

		@Override
		public void visitSplitterNode(SplitterNode splitterNode) {

			// Splitters, compartments and containers are read through a CompartmentDecorator,
			// which supplies the entries of their lanes.
			CompartmentDecorator compartmentDecorator = new CompartmentDecorator(splitterNode.getCompartment(), false);
			this.entities = compartmentDecorator.getCompartmentLanesEntries();
		}

		@Override
		public void visitNestedContainer(NestedContainer nestedContainer) {

			add(nestedContainer.getCompartmentLaneEntries());
		}

		private void add(List<IMessageFlowEntity> compartmentLaneEntries) {
			// Copies the entries into a new list presized to the entry count.
			this.entities = new ArrayList<IMessageFlowEntity>(compartmentLaneEntries.size());
			for (IMessageFlowEntity compartmentLaneEntry : compartmentLaneEntries) {
				this.entities.add(compartmentLaneEntry);
			}
		}

		@Override
		public void visitCompartmentLane(CompartmentLane lane) {

			add(lane.getCompartmentLaneEntries());
		}

		@Override
		public void visitRoute(Route route) {

			// A route is read the same way as a compartment lane.
			visitCompartmentLane(route);
		}

		@Override
		public void visitCompartment(Compartment compartment) {

			CompartmentDecorator compartmentDecorator = new CompartmentDecorator(compartment, false);
			this.entities = compartmentDecorator.getCompartmentLanesEntries();
		}

		@Override
		public void visitUnknownNode(UnknownNode unknownNode) {
			// Does nothing
		}

		@Override
		public void visitCommentNode(CommentContainer commentNode) {
			// Does nothing
		}

		@Override
		public void visitPatternNode(PatternNode patternNode) {
			// Does nothing
		}

		@Override
		public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
			// Does nothing
		}

		@Override
		public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
			// Does nothing
		}

		@Override
		public void visitGlobalElement(GlobalElement globalElement) {
			// Does nothing
		}

		@Override
		public void visitEndpointNode(EndpointNode endpointNode) {
			// Does nothing
		}

		@Override
		public void visitContainer(Container container) {
			CompartmentDecorator compartmentDecorator = new CompartmentDecorator(container, false);
			this.entities = compartmentDecorator.getCompartmentLanesEntries();
		}

	}
}
