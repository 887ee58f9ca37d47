// Stand-in for outside code: org.mule.runtime.module.extension.internal.loader.java.JavaExtensionModelLoader, with the members its callers use.
package org.mule.runtime.module.extension.internal.loader.java;

public class JavaExtensionModelLoader {
}
