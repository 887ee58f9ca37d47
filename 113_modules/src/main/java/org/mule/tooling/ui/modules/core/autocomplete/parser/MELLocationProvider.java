/*
 * Captures where the scanner's current token sits (column, token offset and token length) together
 * with the document, as a MELLocation.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import org.eclipse.jface.text.IDocument;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.MELScanner;

public class MELLocationProvider {
  private MELScanner scanner;
  private IDocument document;

  public MELLocationProvider(MELScanner scanner, IDocument document) {
    this.scanner = scanner;
    this.document = document;
  }

  /**
   * Reads the scanner's state at call time, so call it right after scanning the token of interest.
   */
  public MELLocation getLocation() {
    return new MELLocation(scanner.getColumn(), scanner.getTokenOffset(), scanner.getTokenLength(), document);
  }
}
