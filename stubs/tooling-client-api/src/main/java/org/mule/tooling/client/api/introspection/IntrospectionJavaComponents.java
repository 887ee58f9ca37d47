// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionJavaComponents, with the members its callers use.
package org.mule.tooling.client.api.introspection;

public class IntrospectionJavaComponents {
}
