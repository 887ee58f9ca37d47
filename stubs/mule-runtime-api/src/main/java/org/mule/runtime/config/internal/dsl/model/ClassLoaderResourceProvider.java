// Stand-in for outside code: org.mule.runtime.config.internal.dsl.model.ClassLoaderResourceProvider, with the members its callers use.
package org.mule.runtime.config.internal.dsl.model;

public class ClassLoaderResourceProvider {
}
