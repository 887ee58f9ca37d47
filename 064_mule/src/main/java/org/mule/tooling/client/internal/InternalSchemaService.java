package org.mule.tooling.client.internal;

import java.io.File;
import java.util.Optional;

/**
 * Gives the XML schema a plug-in carries in its jar, for the plug-ins whose schema is not made from their extension
 * model.
 */
public interface InternalSchemaService {

  Optional<String> getSchema(File plugin);
}
