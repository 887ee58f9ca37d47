/*
 * Receives notifications from the ALS server. Project file lists are ignored. Each serialization
 * result is turned into an APIModelChangeEvent that holds the serialized text and the document
 * URI, and the event goes to every listener registered with the shared
 * APIModelChangeListenerManager.
 */
package org.mule.alsp.protocol.client;

import java.io.StringWriter;

import org.mule.alsp.extensions.modelchange.APIModelChangeEvent;
import org.mule.alsp.extensions.modelchange.APIModelChangeListenerManager;
import org.garletia.als.server.feature.serialization.SerializationResult;
import org.garletia.als.server.feature.workspace.FilesInProjectParams;
import org.garletia.als.server.protocol.client.AlsLanguageClient;

public class ALSNotificationsClient implements AlsLanguageClient<StringWriter> {
	@Override
	public void notifyProjectFiles(FilesInProjectParams params) {
	}

	@Override
	public void notifySerialization(SerializationResult<StringWriter> params) {
		final Object model = params.model();
		// The model is cast to StringWriter, matching the class's type parameter, and its text
		// becomes the event's content.
		final APIModelChangeEvent event = new APIModelChangeEvent(((StringWriter) model).toString(), params.uri());
		APIModelChangeListenerManager.instance().notifyModelChangesToRegisteredListeners(event);
	}
}
