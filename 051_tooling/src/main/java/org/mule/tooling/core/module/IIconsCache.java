/*
 * Contract for an image cache with two key levels. Images are stored under a second-level key and
 * reached through first-level keys, and linkInFirstLevelCache points an extra first-level key at
 * an image already stored. Descriptors or image builders can be registered, and getPluginId names
 * the cache's bundle.
 */
package org.mule.tooling.core.module;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.module.TwoLevelsImageRegistry.ImageBuilder;
import org.mule.tooling.core.module.TwoLevelsImageRegistry.ImageDescriptorBuilder;

public interface IIconsCache {

	public abstract boolean containsKey(String key);

	public abstract boolean containsSecondLevelKey(String secondLevelKey);

	public abstract ImageDescriptor getDescriptor(String key);

	public abstract Image get(String key);

	public abstract void put(String key, String secondLevelKey, ImageDescriptorBuilder descriptor);

	public abstract void put(String key, String secondLevelKey, ImageBuilder descriptor);

	public abstract void linkInFirstLevelCache(String key, String secondLevelKey);

	public abstract String getPluginId();

	public abstract String getPath();

}
