// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.syntaxcoloring.IHighlightingConfigurationAcceptor.
package org.eclipse.xtext.ui.editor.syntaxcoloring;

import org.eclipse.xtext.ui.editor.utils.TextStyle;

public interface IHighlightingConfigurationAcceptor {

  void acceptDefaultHighlighting(String id, String name, TextStyle style);
}
