/*
 * Declares one operation that builds the list of child entity decorators for a given nested
 * container edit part.
 */
package org.mule.tooling.messageflow.layout;

import java.util.List;

import org.mule.tooling.messageflow.editpart.NestedContainerEditPart;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public interface NestedContainerChildrenCreator {
    List<EntityDecorator<?>> createChildren(NestedContainerEditPart editPart);
}
