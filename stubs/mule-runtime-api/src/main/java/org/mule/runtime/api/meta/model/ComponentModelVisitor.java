// Stand-in for outside code: org.mule.runtime.api.meta.model.ComponentModelVisitor, with the members its callers use.
package org.mule.runtime.api.meta.model;

public class ComponentModelVisitor {
}
