// Stand-in for outside code: org.mule.runtime.api.meta.type.TypeCatalog, with the members its callers use.
package org.mule.runtime.api.meta.type;

public interface TypeCatalog {
}
