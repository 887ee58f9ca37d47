// Stand-in for outside code: org.mule.runtime.config.spring.dsl.processor.ConfigLine, with the members its callers use.
package org.mule.runtime.config.spring.dsl.processor;

public interface ConfigLine {
}
