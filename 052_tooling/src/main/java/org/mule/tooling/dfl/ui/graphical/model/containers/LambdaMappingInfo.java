/*
 * Holds a lambda operator and an inner slot that starts as an empty placeholder bound to the
 * graphical mapping. The reference and the text both come from whatever info currently fills that
 * slot. The wrap method fills the slot, then passes later wraps down the nested chain.
 */
package org.mule.tooling.dfl.ui.graphical.model.containers;

import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.dfl.ui.graphical.model.DefaultGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.IGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.LambdaOperator;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;

public class LambdaMappingInfo implements IMappingInfo {

	private LambdaOperator operator;
	private IMappingInfo mappingInfo;

	public LambdaMappingInfo(LambdaOperator operator, IGraphicalMapping graphicalMapping) {
		this.operator = operator;
		this.mappingInfo = new DefaultGraphicalMapping.EmptyMappingInfo(graphicalMapping);
	}

	public LambdaOperator getOperator() {
		return operator;
	}

	public IMappingInfo getMappingInfo() {
		return mappingInfo;
	}

	@Override
	public Optional<? extends AbstractReference> getReference() {
		return mappingInfo.getReference();
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void wrap(IMappingInfo mappingInfoToWrap) {
		// A slot reporting empty is replaced outright; otherwise the call recurses. Example:
		// wrapping lambda L2 and then value V puts L2 in this slot, and V then goes into L2's own
		// slot.
		if (mappingInfo.isEmpty()) {
			mappingInfo = mappingInfoToWrap;
		} else {
			mappingInfo.wrap(mappingInfoToWrap);
		}
	}

	@Override
	public String toString() {
		return Objects.toString(mappingInfo.getReference().orElse(null), "LambdaMappingInfo");
	}

}
