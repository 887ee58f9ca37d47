package org.mule.tooling.core.event;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Implemented by handlers of OnXmlDocumentEditedEvent, which supplies both arguments.
 */
public interface XMLDocumentEditedListener extends IEventHandler {

    /**
     * Called when the configuration xml document is changed
     */
    void onXmlDocumentEdited(IMuleProject muleProject, IFile configFile);
}
