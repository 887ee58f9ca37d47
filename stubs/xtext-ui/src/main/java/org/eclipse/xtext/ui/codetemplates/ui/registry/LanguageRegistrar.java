// Stand-in for Xtext UI's org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistrar: registers the injector's
// language with the code templates registry when it is made.
package org.eclipse.xtext.ui.codetemplates.ui.registry;

import org.eclipse.xtext.Constants;

import com.google.inject.Inject;
import com.google.inject.name.Named;

public class LanguageRegistrar {

  @Inject
  public void register(LanguageRegistry registry, @Named(Constants.LANGUAGE_NAME) String languageName) {
    registry.register(languageName);
  }
}
