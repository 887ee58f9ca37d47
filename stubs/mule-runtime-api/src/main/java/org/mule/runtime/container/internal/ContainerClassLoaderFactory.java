// Stand-in for outside code: org.mule.runtime.container.internal.ContainerClassLoaderFactory, with the members its callers use.
package org.mule.runtime.container.internal;

public class ContainerClassLoaderFactory {
}
