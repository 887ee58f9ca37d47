// Stand-in for outside code: the Eclipse LSP client (lsp4e), the servers contributed to it.
package org.eclipse.lsp4e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

/**
 * The servers of extension point org.eclipse.lsp4e.languageServer: "server" elements (id, class = a
 * StreamConnectionProvider, clientImpl = a LanguageClientImpl) and "contentTypeMapping" elements (contentType, id).
 * One running wrapper per server.
 */
final class LanguageServersRegistry {

  static final String EXTENSION_POINT = "org.eclipse.lsp4e.languageServer";

  private static final Map<String, LanguageServerWrapper> WRAPPERS = new HashMap<>();

  private LanguageServersRegistry() {
  }

  /** The wrappers of the servers mapped to one of the content types (or to a base type of one). */
  static synchronized List<LanguageServerWrapper> wrappersFor(List<IContentType> contentTypes) {
    List<LanguageServerWrapper> result = new ArrayList<>();
    if (!Platform.isRunning()) {
      return result;
    }
    IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
    for (IConfigurationElement mapping : elements) {
      if (!"contentTypeMapping".equals(mapping.getName()) || !matches(mapping.getAttribute("contentType"), contentTypes)) {
        continue;
      }
      String id = mapping.getAttribute("id");
      for (IConfigurationElement server : elements) {
        if ("server".equals(server.getName()) && id.equals(server.getAttribute("id"))) {
          LanguageServerWrapper wrapper = WRAPPERS.computeIfAbsent(id, k -> new LanguageServerWrapper(server));
          if (!result.contains(wrapper)) {
            result.add(wrapper);
          }
        }
      }
    }
    return result;
  }

  private static boolean matches(String contentTypeId, List<IContentType> contentTypes) {
    IContentType mapped = Platform.getContentTypeManager().getContentType(contentTypeId);
    return mapped != null && contentTypes.stream().anyMatch(type -> type.isKindOf(mapped));
  }
}
