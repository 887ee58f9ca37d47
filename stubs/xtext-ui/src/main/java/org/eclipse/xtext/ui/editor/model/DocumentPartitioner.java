// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.model.DocumentPartitioner: the document's partitioning; the
// stand-in keeps all text in the default partition.
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class DocumentPartitioner extends FastPartitioner {

  public DocumentPartitioner() {
    super(new RuleBasedPartitionScanner(), new String[] {IDocument.DEFAULT_CONTENT_TYPE});
  }
}
