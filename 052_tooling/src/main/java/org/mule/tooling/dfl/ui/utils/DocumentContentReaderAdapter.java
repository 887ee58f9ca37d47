/*
 * Exposes an Eclipse text document as a content reader, returning the document's full current text
 * each time content is requested.
 */
package org.mule.tooling.dfl.ui.utils;

import org.eclipse.jface.text.IDocument;
import org.mule.tooling.utils.IContentReader;

/**
 * Adapts an {@link IDocument} to a {@link org.mule.tooling.utils.IContentReader}.
 */
public class DocumentContentReaderAdapter implements IContentReader {

  private final IDocument document;

  public DocumentContentReaderAdapter(IDocument document) {
    this.document = document;
  }

  @Override
  public String getContent() {
    return document.get();
  }

}
