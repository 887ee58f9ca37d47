/*
 * Builds children as DefaultChildrenCreator does, but its createConnection is empty, so no
 * connectors are made between entities.
 */
package org.mule.tooling.messageflow.editpart;

import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public class ConnectionLessChildrenCreater extends DefaultChildrenCreator {

	@Override
	protected void createConnection(EntityDecorator<?> last, EntityDecorator<?> wrappedEntity) {
	}
}
