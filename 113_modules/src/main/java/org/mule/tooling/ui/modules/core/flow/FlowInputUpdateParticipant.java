/*
 * Reacts to a container update by rebuilding the children of every other nested container under
 * the same parent edit part. The model and property name passed in are ignored.
 */
package org.mule.tooling.ui.modules.core.flow;

import java.util.List;
import java.util.Observable;

import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.editpart.ContainerUpdateParticipant;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.NestedContainerEditPart;

/**
 * Regenerates the children of the sibling nested containers when a container is updated.
 */
public class FlowInputUpdateParticipant implements ContainerUpdateParticipant
{

	public FlowInputUpdateParticipant()
	{
	}
	@Override
	public void update(Observable model, Object propertyName, EntityEditPart<?> editPart)
	{
		// Siblings come from the parent's children, so the updated part itself is among them and
		// has to be skipped.
		List<?> brothers = editPart.getParent().getChildren();
		for(NestedContainerEditPart nested : CoreUtils.filterByType(brothers, NestedContainerEditPart.class))
		{
			// The test is by identity, so only the exact updated edit part is left untouched.
			if (nested != editPart)
			{
				// Each sibling is cleaned before it is refreshed, so refreshChildren starts from
				// an emptied child list.
				nested.cleanChildren();
				nested.refreshChildren();
			}
		}
	}

}
