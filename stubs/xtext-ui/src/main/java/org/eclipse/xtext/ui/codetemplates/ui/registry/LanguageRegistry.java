// Stand-in for Xtext UI's org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistry: the languages whose code
// templates are known, by name.
package org.eclipse.xtext.ui.codetemplates.ui.registry;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LanguageRegistry {

  private final Set<String> languages = ConcurrentHashMap.newKeySet();

  public void register(String languageName) {
    languages.add(languageName);
  }

  public Set<String> getLanguages() {
    return Collections.unmodifiableSet(languages);
  }
}
