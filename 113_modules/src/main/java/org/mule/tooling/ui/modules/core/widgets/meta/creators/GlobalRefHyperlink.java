/*
 * Hyperlink for a global reference in a text editor. It reports the stored offset and length as
 * its region and the full string as its text. When opened, it selects and reveals the attribute
 * node's value in the active editor. The editor is looked up through the workbench at open time,
 * so open depends on there being an active window, page and editor.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

class GlobalRefHyperlink implements IHyperlink {

  final AttributeReader.GlobalRefHyperlinkProvider provider;
  private final int offset;
  private final int lengthCompletion;
  private final String fullString;
  private final IDocumentAttributeNode node;

  GlobalRefHyperlink(AttributeReader.GlobalRefHyperlinkProvider provider, int offset, int lengthCompletion, String fullString, IDocumentAttributeNode node) {
    this.provider = provider;
    this.offset = offset;
    this.lengthCompletion = lengthCompletion;
    this.fullString = fullString;
    this.node = node;
  }

  @Override
  public IRegion getHyperlinkRegion() {
    // The region spans lengthCompletion characters starting at offset, which need not match the
    // node's value span that open selects.
    return new Region(offset, lengthCompletion);
  }

  @Override
  public String getTypeLabel() {
    return "global reference";
  }

  @Override
  public String getHyperlinkText() {
    return fullString;
  }

  @Override
  public void open() {
    final IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    // The active editor is adapted to ITextEditor so that selection also works for editors that
    // expose a text editor only through an adapter.
    final ITextEditor adapter = (ITextEditor) activeEditor.getAdapter(ITextEditor.class);
    // The selection uses the node's own value offset and length, not the hyperlink region.
    adapter.selectAndReveal(node.getValueOffset(), node.getValueLength());
  }
}
