/*
 * Routes image lookups to one two-level image cache per registered Studio theme, using the current
 * theme's cache or, failing that, the default theme's. Registration works the other way: each put
 * writes into every theme cache. The default theme gets the image as given, while other themes get
 * a themed variant of its path when that file exists in the caller's bundle. The constructor must
 * create the caches before loadDefaultImages runs, because put only touches caches already in the
 * map. getPluginId and getPath return null; bundle and path belong to each theme cache.
 */
package org.mule.tooling.core.module;

import com.google.common.base.Optional;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.module.TwoLevelsImageRegistry.ImageBuilder;
import org.mule.tooling.core.module.TwoLevelsImageRegistry.ImageDescriptorBuilder;
import org.mule.tooling.ui.widgets.util.StudioTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class IconManager implements IIconsCache {

  public static final String SMALL_UNKNOWN_IMAGE_ID = "org.mule.tooling.unknown.small";
  public static final String LARGE_UNKNOWN_IMAGE_ID = "org.mule.tooling.unknown.large";
  public static final String SMALL_UNKNOWN_CIRCLE_ID = "org.mule.tooling.unknown.small.circle";
  public static final String LARGE_UNKNOWN_CIRCLE_ID = "org.mule.tooling.unknown.large.circle";
  private static final String ORG_MULE_TOOLING_CORE = "org.mule.tooling.core";
  /**
   * Maps each theme id to that theme's cache; entries are added only in the constructor.
   */
  Map<String,IIconsCache> iconsCache;

  public IconManager() {
    iconsCache = new HashMap<String,IIconsCache>();
    Map<String, StudioTheme> studioThemes = ThemeUtils.getRegisteredIconProviders();
    for (StudioTheme theme : studioThemes.values()) {
      // Keyed by theme id so that getProperCache can find the cache from the current or default
      // theme id reported by ThemeUtils.
      iconsCache.put(theme.getThemeId(), new TwoLevelsImageRegistry(theme.getPlugin(), theme.getBasePath()));
    }
    loadDefaultImages();
  }

  private void loadDefaultImages() {
    // Each placeholder uses the same string for both key levels, so a later put with one of these
    // second-level keys only adds a link to it.
    put(SMALL_UNKNOWN_IMAGE_ID, SMALL_UNKNOWN_IMAGE_ID,
        new TwoLevelsImageRegistry.ImageDescriptorBuilder(ORG_MULE_TOOLING_CORE, "icons/UnknownNode-24x16.png"));
    put(LARGE_UNKNOWN_IMAGE_ID, LARGE_UNKNOWN_IMAGE_ID,
        new TwoLevelsImageRegistry.ImageDescriptorBuilder(ORG_MULE_TOOLING_CORE, "icons/UnknownNode-48x32.png"));
    put(SMALL_UNKNOWN_CIRCLE_ID, SMALL_UNKNOWN_CIRCLE_ID,
        new TwoLevelsImageRegistry.ImageDescriptorBuilder(ORG_MULE_TOOLING_CORE, "icons/UnknownNode-Small-Circle.png"));
    put(LARGE_UNKNOWN_CIRCLE_ID, LARGE_UNKNOWN_CIRCLE_ID,
        new TwoLevelsImageRegistry.ImageDescriptorBuilder(ORG_MULE_TOOLING_CORE, "icons/UnknownNode-Large-Circle.png"));
  }

  private IIconsCache getProperCache() {
    Optional<IIconsCache> iconCache = Optional.fromNullable(iconsCache.get(ThemeUtils.getCurrentThemeId()));
    if (!iconCache.isPresent()) {
      iconCache = Optional.fromNullable(iconsCache.get(ThemeUtils.getDefaultThemeId()));
    }
    // If neither the current nor the default theme has a cache, Guava's Optional.get throws
    // IllegalStateException instead of returning null.
    return iconCache.get();
  }

  @Override
  public boolean containsKey(String key) {
    return getProperCache().containsKey(key);
  }

  @Override
  public boolean containsSecondLevelKey(String secondLevelKey) {
    return getProperCache().containsSecondLevelKey(secondLevelKey);
  }

  @Override
  public ImageDescriptor getDescriptor(String key) {
    return getProperCache().getDescriptor(key);
  }

  @Override
  public Image get(String key) {
    return getProperCache().get(key);
  }

  /**
   * Registers the image in every theme cache that does not contain the key yet; if the second level key is already
   * present there, only a link to the existing image is added.
   */
  @Override
  public void put(String key, String secondLevelKey, ImageDescriptorBuilder descriptor) {
    for (Map.Entry<String,IIconsCache> cacheEntry : iconsCache.entrySet()) {
      IIconsCache currentCache = cacheEntry.getValue();
      if (!currentCache.containsKey(key)) {
        if (!currentCache.containsSecondLevelKey(secondLevelKey)) {
          ImageDescriptorBuilder descriptorBuilder = null;
          // The default theme keeps the caller's bundle and path untouched.
          if (cacheEntry.getKey().equals(ThemeUtils.getDefaultThemeId())) {
            descriptorBuilder = descriptor;
          } else {
            // The current theme derives a themed path from the original one, and that path is
            // first looked for in the caller's bundle.
            String imageThemeRelativePath = ThemeUtils.getCurrentTheme().getImageThemeRelativePath(descriptor.getPath());
            if (fileExists(descriptor.getBundle(), imageThemeRelativePath)) {
              descriptorBuilder = new ImageDescriptorBuilder(descriptor.getBundle(), imageThemeRelativePath);
            } else {
              // Without a themed file, the cache's own plugin id is paired with the original path,
              // so the image comes from the theme's bundle instead of the caller's.
              descriptorBuilder = new ImageDescriptorBuilder(cacheEntry.getValue().getPluginId(), descriptor.getPath());
            }
          }
          cacheEntry.getValue().put(key, secondLevelKey, descriptorBuilder);
        } else {
          // An image already sits under this second-level key, so only the new first-level key is
          // linked and no second image is built.
          currentCache.linkInFirstLevelCache(key, secondLevelKey);
        }
      }
    }
  }

  /**
   * Registers the image in every theme cache that does not contain the key yet; if the second level key is already
   * present there, only a link to the existing image is added.
   */
  @Override
  public void put(String key, String secondLevelKey, ImageBuilder descriptor) {
    for (Map.Entry<String,IIconsCache> cacheEntry : iconsCache.entrySet()) {
      IIconsCache currentCache = cacheEntry.getValue();
      // A cache that already holds the key is skipped, so a repeated put never replaces an
      // existing image.
      if (!currentCache.containsKey(key)) {
        if (!currentCache.containsSecondLevelKey(secondLevelKey)) {
          ImageBuilder descriptorBuilder = null;
          if (cacheEntry.getKey().equals(ThemeUtils.getDefaultThemeId())) {
            descriptorBuilder = descriptor;
          } else {
            String imageThemeRelativePath =
                ThemeUtils.getCurrentTheme().getImageThemeRelativePath(descriptor.getBasePath());
            // Same themed-path lookup as the descriptor variant, but each result is wrapped in an
            // ImageBuilder around a new ImageDescriptorBuilder.
            if (fileExists(descriptor.getPluginId(), imageThemeRelativePath)) {
              descriptorBuilder =
                  new ImageBuilder(new ImageDescriptorBuilder(descriptor.getPluginId(), imageThemeRelativePath));
            } else {
              descriptorBuilder =
                  new ImageBuilder(new ImageDescriptorBuilder(cacheEntry.getValue().getPluginId(), descriptor.getBasePath()));
            }
          }
          cacheEntry.getValue().put(key, secondLevelKey, descriptorBuilder);
        } else {
          currentCache.linkInFirstLevelCache(key, secondLevelKey);
        }
      }
    }
  }

  private boolean fileExists(String bundleId, String path) {
    // FileLocator.find returns null when the path is absent from the bundle, which makes this
    // method return false.
    URL url = FileLocator.find(Platform.getBundle(bundleId), new Path(path), new HashMap<String, String>());
    if (url != null) {
      return true;
    }
    return false;
  }

  @Override
  public void linkInFirstLevelCache(String key, String secondLevelKey) {
    // Links only in the active cache, unlike put, which works on every theme cache.
    getProperCache().linkInFirstLevelCache(key, secondLevelKey);
  }

  @Override
  public String getPluginId() {
    return null;
  }

  @Override
  public String getPath() {
    return null;
  }
}
