// Stand-in for outside code: org.mule.runtime.api.meta.model.util.ExtensionWalker, with the members its callers use.
package org.mule.runtime.api.meta.model.util;

public class ExtensionWalker {
}
