// Stand-in for outside code: org.mule.runtime.extension.api.loader.ExtensionModelLoader, with the members its callers use.
package org.mule.runtime.extension.api.loader;

import java.util.Map;

import org.mule.runtime.api.meta.model.ExtensionModel;

/** Makes the extension model of a plug-in from its classes, as its descriptor's loader attributes say. */
public interface ExtensionModelLoader {

  /** The id a plug-in's descriptor names this loader by. */
  String getId();

  ExtensionModel loadExtensionModel(ClassLoader pluginClassLoader, Map<String, Object> attributes);
}
