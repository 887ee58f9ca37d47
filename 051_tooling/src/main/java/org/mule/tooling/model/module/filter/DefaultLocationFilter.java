/*
 * Base placement check, reached as a lazily created singleton through getInstance. A position is
 * refused when the before entity is an inbound endpoint; every other pair passes unless the batch
 * aggregator check below refuses it.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;

public class DefaultLocationFilter implements ILocationFilter {
	static public ILocationFilter getInstance() {
		return DefaultLocationFilterHolder.INSTANCE;
	}

	private static class DefaultLocationFilterHolder {
		private final static DefaultLocationFilter INSTANCE = new DefaultLocationFilter();

	}

	private DefaultLocationFilter() {
	}

	@Override
	public boolean accepts(IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
		if (beforeMessageFlowEntity instanceof EndpointNode) {
			EndpointNode beforeEndpoint = (EndpointNode) beforeMessageFlowEntity;
			if (beforeEndpoint.getDirection() == EndpointDirection.INBOUND)
				return false;
		} else {
			// This check runs only when the before entity is not an endpoint at all, so an
			// outbound endpoint in front of a batch aggregator is still accepted.
			if (isBatchAggregator(afterMessageFlowEntity))
				return false;
		}
		return true;
	}

	private boolean isBatchAggregator(IMessageFlowEntity entity) {
		if (entity instanceof Container) {
			// Compares the container's type string with the fixed batch aggregator type; a null
			// type simply fails the equals.
			return "http://www.garletia.org/schema/mule/batch/aggregator".equals(((Container) entity).getType());
		}
		return false;
	}

}
