/*
 * Holds one shared string constant, a dotted property name for a disk store path.
 */
package org.mule.tooling.tools.support;

public class Constants {

    public static final String TOOLING_PATH_PROPERTY = "tooling.client.ExtensionModelServiceCache.diskStore.path";
}
