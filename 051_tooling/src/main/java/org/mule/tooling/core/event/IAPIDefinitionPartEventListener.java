package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Only the project is passed, not which API definition part finished.
 */
public interface IAPIDefinitionPartEventListener extends IEventHandler {

    /**
     * Fired to indicate that an API definition part has finished.
     *
     * @param muleProject - the project the API definition part belongs to.
     */
    void onAPIDefinitionPartFinished(IMuleProject muleProject);

}
