// Stand-in for outside code: org.mule.runtime.api.dsl.DslResolvingContext, with the members its callers use.
package org.mule.runtime.api.dsl;

public interface DslResolvingContext {
}
