// Stand-in for outside code: org.mule.runtime.api.metadata.FunctionParameter, with the members its callers use.
package org.mule.runtime.api.metadata;

public class FunctionParameter {
}
