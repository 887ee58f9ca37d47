// Stand-in for outside code: org.mule.tooling.client.api.artifact.ast.ComponentGenerationInformation, with the members its callers use.
package org.mule.tooling.client.api.artifact.ast;

public class ComponentGenerationInformation {
}
