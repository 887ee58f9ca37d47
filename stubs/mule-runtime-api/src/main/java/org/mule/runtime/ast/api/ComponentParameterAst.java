// Stand-in for outside code: org.mule.runtime.ast.api.ComponentParameterAst, with the members its callers use.
package org.mule.runtime.ast.api;

public class ComponentParameterAst {
}
