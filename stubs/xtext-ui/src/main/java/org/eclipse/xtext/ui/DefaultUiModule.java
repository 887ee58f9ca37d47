// Stand-in for Xtext UI's org.eclipse.xtext.ui.DefaultUiModule: the editor bindings a language's UI module starts from
// (its own bind methods override these by name): the plug-in, the document partitioner, the token scanner. Everything
// else the editor injects is either bound by the language's module or made by Guice on demand.
package org.eclipse.xtext.ui;

import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.service.AbstractGenericModule;
import org.eclipse.xtext.ui.editor.model.DocumentPartitioner;
import org.eclipse.xtext.ui.editor.syntaxcoloring.TokenScanner;

import com.google.inject.Binder;

public class DefaultUiModule extends AbstractGenericModule {

  private final AbstractUIPlugin plugin;

  public DefaultUiModule(AbstractUIPlugin plugin) {
    this.plugin = plugin;
  }

  public void configurePlugin(Binder binder) {
    if (plugin != null) {
      binder.bind(AbstractUIPlugin.class).toInstance(plugin);
    }
  }

  public Class<? extends IDocumentPartitioner> bindIDocumentPartitioner() {
    return DocumentPartitioner.class;
  }

  public Class<? extends ITokenScanner> bindITokenScanner() {
    return TokenScanner.class;
  }
}
