// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionMulePlugin, with the members its callers use.
package org.mule.tooling.client.api.introspection;

public class IntrospectionMulePlugin {
}
