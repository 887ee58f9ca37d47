package org.mule.tooling.weave.internal.engine;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.tooling.weave.engine.WeaveModule;
import org.mule.weave.v2.lang.ModuleOptionsAPI;
import org.mule.weave.v2.module.DataFormat;

import scala.collection.JavaConverters;

/**
 * Adapts a DataWeave {@link DataFormat} to a {@link WeaveModule}.
 */
public class RuntimeWeaveModule implements WeaveModule {

    private DataFormat dataFormat;

    public static RuntimeWeaveModule from(DataFormat dataFormat) {
        return new RuntimeWeaveModule(dataFormat);
    }

    private RuntimeWeaveModule(DataFormat dataFormat) {
        this.dataFormat = dataFormat;
    }


    @Override
    public Map<String, ModuleOption> getReaderOptions() {
         return transform(this.dataFormat.readerOptions());
    }

    @Override
    public Map<String, ModuleOption> getWriterOptions() {
        return transform(this.dataFormat.writerOptions());
    }

    /**
     * The result keys come from ModuleOption::getName, not from the Scala map keys. If two
     * converted options have the same name, Collectors.toMap throws IllegalStateException. Each
     * value goes from the runtime option to a map through ModuleOptionsAPI.optionToMap, and then
     * into ModuleOption.from.
     */
    private Map<String, ModuleOption> transform(scala.collection.immutable.Map<String, org.mule.weave.v2.module.option.ModuleOption> options) {
        final Set<Map.Entry<String, org.mule.weave.v2.module.option.ModuleOption>> entrySet = JavaConverters.mapAsJavaMap(options).entrySet();
        return entrySet.stream().
                map(e -> ModuleOption.from(ModuleOptionsAPI.optionToMap(e.getValue()))).
                collect(Collectors.toMap(ModuleOption::getName, Function.identity()));
    }
}
