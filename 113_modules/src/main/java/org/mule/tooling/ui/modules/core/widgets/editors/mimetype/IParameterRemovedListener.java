/*
 * Event-bus handler told which ParameterComposite was removed.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.mimetype;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IParameterRemovedListener extends IEventHandler {
    void onParameterRemoved(ParameterComposite target);
}
