// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import static java.lang.String.format;

import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.core.api.extension.ExtensionManager;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * An artifact's extensions, each modelled by the name, vendor and category of its {@link Extension}
 * annotation. The stand-in holds no licence of any kind (neither an enterprise nor an evaluation one):
 * an extension that {@link RequiresEnterpriseLicense requires an enterprise licence} is refused.
 */
public class StandInExtensionManager implements ExtensionManager {

  private final Map<String, ExtensionModel> extensions = new LinkedHashMap<>();

  void registerExtension(Class<?> type) {
    Extension extension = type.getAnnotation(Extension.class);
    if (extension == null) {
      throw new IllegalArgumentException(type.getName() + " is not an extension: it has no @Extension annotation");
    }
    RequiresEnterpriseLicense licence = type.getAnnotation(RequiresEnterpriseLicense.class);
    if (licence != null) {
      throw new IllegalStateException(format("Extension '%s' requires an enterprise licence%s and this runtime holds none: it is not loaded",
                                             extension.name(),
                                             licence.allowEvaluationLicense() ? " (or an evaluation licence)" : ""));
    }
    String version = type.getPackage().getImplementationVersion();
    extensions.put(extension.name(), new ExtensionModel() {

      @Override
      public String getName() {
        return extension.name();
      }

      @Override
      public String getVersion() {
        return version != null ? version : "";
      }

      @Override
      public String getVendor() {
        return extension.vendor();
      }

      @Override
      public Category getCategory() {
        return extension.category();
      }
    });
  }

  @Override
  public Set<ExtensionModel> getExtensions() {
    return new LinkedHashSet<>(extensions.values());
  }

  @Override
  public Optional<ExtensionModel> getExtension(String extensionName) {
    return Optional.ofNullable(extensions.get(extensionName));
  }
}
