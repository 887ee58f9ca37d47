/*
 * Notifies XMLDocumentEditedListener handlers that a project's configuration XML file was edited.
 * The project and file are fixed at construction, and dispatch forwards both to
 * onXmlDocumentEdited under the ON_XML_DOCUMENT_EDITED type.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class OnXmlDocumentEditedEvent implements IEvent<XMLDocumentEditedListener> {
    private final IMuleProject project;
    private final IFile configFile;

    public OnXmlDocumentEditedEvent(IMuleProject project, IFile configFile) {
        this.project = project;
        this.configFile = configFile;
    }

    @Override
    public EventType<XMLDocumentEditedListener> getAssociatedType() {
        return CoreEventTypes.ON_XML_DOCUMENT_EDITED;
    }

    @Override
    public void dispatch(XMLDocumentEditedListener handler) {
        handler.onXmlDocumentEdited(project, configFile);
    }

}
