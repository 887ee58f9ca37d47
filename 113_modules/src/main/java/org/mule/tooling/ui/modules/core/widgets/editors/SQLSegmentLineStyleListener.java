/*
 * Styles each StyledText line by running a fresh SQLHighlighter built with the default
 * constructor, so XML characters are never greyed.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;

public class SQLSegmentLineStyleListener implements LineStyleListener {
  public void lineGetStyle ( LineStyleEvent event ) {
    String lineText = event.lineText;
    int lineOffset = event.lineOffset;

    event.styles = new SQLHighlighter().highlight( lineText, lineOffset );
  }
}
