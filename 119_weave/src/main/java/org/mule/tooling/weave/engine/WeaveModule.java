/*
 * Gives an engine module's reader and writer options, keyed by name.
 */
package org.mule.tooling.weave.engine;

import java.util.Map;

public interface WeaveModule {

    Map<String, ModuleOption> getReaderOptions();

    Map<String, ModuleOption> getWriterOptions();
}
