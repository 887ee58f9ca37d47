/*
 * Keeps only the extensions whose contributing OSGi bundle is no newer than a ceiling version,
 * which defaults to the core plugin bundle's own version. For each extension, collect finds its
 * bundle through a map from extension object to its reading context. It then strips the bundle
 * version's qualifier and compares it with the ceiling. Kept extensions stay in their input order.
 */
package org.mule.tooling.core.extensionpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.features.ExtensionPointCollectorFeature;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class PluginVersionFiltered implements ExtensionPointCollectorFeature {

  /**
   * Inclusive upper bound. Any bundle whose qualifier-free version compares less than or equal to
   * it passes.
   */
  private final Version topVersion;

  /**
   * Reads the version of the core plugin's bundle, so the plugin context must already be available
   * when this is built.
   */
  public PluginVersionFiltered() {
    this(MuleCorePlugin.getContext().getBundle().getVersion());
  }

  public PluginVersionFiltered(Version topVersion) {
    this.topVersion = topVersion;
  }

  // This is needed since the found extensionBundleVersion could be something like 4.1.4.qualifier which would be
  // bigger than 4.1.4 for the sake of comparisson.
  private static Version versionWithoutQualifier(Version aVersion) {
    return new Version(aVersion.getMajor(), aVersion.getMinor(), aVersion.getMicro());
  }

  /**
   * Throws if an extension has no matching context or its context has no bundle, so one bad entry
   * fails the whole call. The readingContext argument is not used here.
   */
  public <T> List<T> collect(List<T> extensions, IExtensionReadingContext<T> readingContext,
                             List<DefaultExtensionContext<T>> contexts) {
    List<T> ret = new ArrayList<>(extensions.size());
    // Lookup goes by the extension's equals/hashCode. Collectors.toMap throws
    // IllegalStateException if two contexts hold equal extension objects.
    final Map<Object, DefaultExtensionContext<?>> contextsPerObject = getContextPerObject(contexts);
    for (T extension : extensions) {
      Bundle bundle = getBundle(extension, contextsPerObject);
      if (bundle == null) {
        throw new IllegalArgumentException("Extension " + extension + " has a null bundle, bundle must be provided");
      }
      Version version = bundle.getVersion();
      Version extensionBundleVersion = versionWithoutQualifier(version);
      // Example: with a ceiling of 4.1.4, a bundle at 4.1.4.qualifier becomes 4.1.4, compares
      // equal, and is kept; a bundle at 4.2.0 compares greater and is dropped.
      if (getTopVersion().compareTo(extensionBundleVersion) >= 0) {
        ret.add(extension);
      }
    }

    return ret;
  }

  private Bundle getBundle(Object extension, final Map<Object, DefaultExtensionContext<?>> contextsPerObject) {
    DefaultExtensionContext<?> defaultExtensionContext = contextsPerObject.get(extension);
    if (defaultExtensionContext == null) {
      throw new IllegalStateException("feature was provided an extension object that didn't have a corresponding context");
    }
    return defaultExtensionContext.getBundle();
  }

  private <T> Map<Object, DefaultExtensionContext<?>> getContextPerObject(List<DefaultExtensionContext<T>> contexts) {
    // Keys each context by the extension object it wraps and keeps the context itself as the
    // value.
    return contexts.stream().collect(Collectors.toMap(ctx -> ctx.getExtensionObject(), Function.identity()));
  }

  /**
   * Protected so subclasses can supply a different ceiling than the constructor-given one.
   */
  protected Version getTopVersion() {
    return topVersion;
  }
}
