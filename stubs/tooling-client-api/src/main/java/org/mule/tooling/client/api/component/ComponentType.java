// Stand-in for outside code: org.mule.tooling.client.api.component.ComponentType, with the members its callers use.
package org.mule.tooling.client.api.component;

public class ComponentType {
}
