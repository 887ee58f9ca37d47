// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.SubstitutionGroup, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

public class SubstitutionGroup {
}
