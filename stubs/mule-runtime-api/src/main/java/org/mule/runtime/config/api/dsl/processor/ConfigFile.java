// Stand-in for outside code: org.mule.runtime.config.api.dsl.processor.ConfigFile, with the members its callers use.
package org.mule.runtime.config.api.dsl.processor;

public class ConfigFile {
}
