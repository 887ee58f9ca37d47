package org.mule.tooling.core.module;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The image cache of one theme (its plug-in and base path). Images are stored under a second-level key (the
 * image itself) and reached through first-level keys (what asks for it), so several keys can share one image.
 * Images are created on first use and kept.
 */
public class TwoLevelsImageRegistry implements IIconsCache {

  private final String pluginId;
  private final String path;
  private final Map<String, String> firstLevel = new HashMap<>();
  private final Map<String, ImageBuilder> secondLevel = new HashMap<>();

  public TwoLevelsImageRegistry(String pluginId, String path) {
    this.pluginId = pluginId;
    this.path = path;
  }

  @Override
  public synchronized boolean containsKey(String key) {
    return firstLevel.containsKey(key);
  }

  @Override
  public synchronized boolean containsSecondLevelKey(String secondLevelKey) {
    return secondLevel.containsKey(secondLevelKey);
  }

  @Override
  public synchronized ImageDescriptor getDescriptor(String key) {
    ImageBuilder builder = builderFor(key);
    return builder != null ? builder.getDescriptorBuilder().build() : null;
  }

  @Override
  public synchronized Image get(String key) {
    ImageBuilder builder = builderFor(key);
    return builder != null ? builder.build() : null;
  }

  @Override
  public synchronized void put(String key, String secondLevelKey, ImageDescriptorBuilder descriptor) {
    put(key, secondLevelKey, new ImageBuilder(descriptor));
  }

  @Override
  public synchronized void put(String key, String secondLevelKey, ImageBuilder descriptor) {
    secondLevel.putIfAbsent(secondLevelKey, descriptor);
    firstLevel.put(key, secondLevelKey);
  }

  @Override
  public synchronized void linkInFirstLevelCache(String key, String secondLevelKey) {
    firstLevel.put(key, secondLevelKey);
  }

  @Override
  public String getPluginId() {
    return pluginId;
  }

  @Override
  public String getPath() {
    return path;
  }

  private ImageBuilder builderFor(String key) {
    String secondLevelKey = firstLevel.get(key);
    return secondLevelKey != null ? secondLevel.get(secondLevelKey) : null;
  }

  /**
   * An image file of a plug-in.
   */
  public static class ImageDescriptorBuilder {

    private final String bundle;
    private final String path;

    public ImageDescriptorBuilder(String bundle, String path) {
      this.bundle = bundle;
      this.path = path;
    }

    public String getBundle() {
      return bundle;
    }

    public String getPath() {
      return path;
    }

    /**
     * Null when the plug-in or the file is missing.
     */
    public ImageDescriptor build() {
      return AbstractUIPlugin.imageDescriptorFromPlugin(bundle, path);
    }
  }

  /**
   * The image of a plug-in file, created once (on the display's thread) and then reused.
   */
  public static class ImageBuilder {

    private final ImageDescriptorBuilder descriptorBuilder;
    private Image image;

    public ImageBuilder(ImageDescriptorBuilder descriptorBuilder) {
      this.descriptorBuilder = descriptorBuilder;
    }

    public ImageDescriptorBuilder getDescriptorBuilder() {
      return descriptorBuilder;
    }

    public String getPluginId() {
      return descriptorBuilder.getBundle();
    }

    public String getBasePath() {
      return descriptorBuilder.getPath();
    }

    public synchronized Image build() {
      if (image == null || image.isDisposed()) {
        ImageDescriptor descriptor = descriptorBuilder.build();
        image = descriptor != null ? descriptor.createImage(false) : null;
      }
      return image;
    }
  }
}
