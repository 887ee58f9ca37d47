// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.DslElementSyntax, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl;

public class DslElementSyntax {
}
