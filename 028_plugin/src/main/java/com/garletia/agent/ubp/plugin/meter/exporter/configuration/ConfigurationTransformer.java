/*
 * Names a function that maps one string-keyed configuration map to another.
 */
package com.garletia.agent.ubp.plugin.meter.exporter.configuration;

import java.util.Map;
import java.util.function.Function;

public interface ConfigurationTransformer extends Function<Map<String, String>, Map<String, String>> {

}
