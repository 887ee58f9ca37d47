// Stand-in for outside code: org.mule.runtime.config.spring.dsl.model.DslElementModelFactory, with the members its callers use.
package org.mule.runtime.config.spring.dsl.model;

public interface DslElementModelFactory {
}
