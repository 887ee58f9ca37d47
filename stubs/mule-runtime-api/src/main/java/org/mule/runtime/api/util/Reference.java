// Stand-in for outside code: org.mule.runtime.api.util.Reference, with the members its callers use.
package org.mule.runtime.api.util;

public class Reference {
}
