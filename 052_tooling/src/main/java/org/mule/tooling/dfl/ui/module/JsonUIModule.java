/*
 * Binds the JSON data format to the JSON viewer factory and keeps all other behavior from
 * WeaveUIModule.
 */
package org.mule.tooling.dfl.ui.module;

import org.mule.tooling.dfl.ui.viewers.JSONViewerFactory;
import org.mule.weave.v2.module.core.json.JsonDataFormat;

public class JsonUIModule extends WeaveUIModule {
    public JsonUIModule() {
        super(new JSONViewerFactory(), new JsonDataFormat());
    }
}
