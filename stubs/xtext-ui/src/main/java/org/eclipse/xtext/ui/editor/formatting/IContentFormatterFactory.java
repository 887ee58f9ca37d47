// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.formatting.IContentFormatterFactory: the viewer's formatter.
package org.eclipse.xtext.ui.editor.formatting;

import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

public interface IContentFormatterFactory {

  IContentFormatter createConfiguredFormatter(IXtextDocument document);
}
