// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionFlow, with the members its callers use.
package org.mule.tooling.client.api.introspection;

public class IntrospectionFlow {
}
