/*
 * Callback that receives an Observable model, the changed property name and an EntityEditPart.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.Observable;

public interface ContainerUpdateParticipant {

    void update(Observable model, Object propertyName, EntityEditPart<?> part);
}
