// Stand-in for outside code: org.mule.runtime.module.tooling.internal.utils.ArtifactHelperUtils, with the members its callers use.
package org.mule.runtime.module.tooling.internal.utils;

public class ArtifactHelperUtils {
}
