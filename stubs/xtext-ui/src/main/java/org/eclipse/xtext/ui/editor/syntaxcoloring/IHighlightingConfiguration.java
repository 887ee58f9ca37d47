// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.syntaxcoloring.IHighlightingConfiguration: the language's
// named text styles.
package org.eclipse.xtext.ui.editor.syntaxcoloring;

public interface IHighlightingConfiguration {

  void configure(IHighlightingConfigurationAcceptor acceptor);
}
