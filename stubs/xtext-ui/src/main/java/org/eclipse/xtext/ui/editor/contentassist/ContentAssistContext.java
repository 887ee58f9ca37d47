// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext: where content assist was
// asked for: the viewer, its document and parsed resource, the offset and the prefix typed before it.
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

public class ContentAssistContext {

  private final ITextViewer viewer;
  private final XtextResource resource;
  private final int offset;
  private final String prefix;
  private final PrefixMatcher matcher;

  public ContentAssistContext(ITextViewer viewer, XtextResource resource, int offset, String prefix,
                              PrefixMatcher matcher) {
    this.viewer = viewer;
    this.resource = resource;
    this.offset = offset;
    this.prefix = prefix;
    this.matcher = matcher;
  }

  public ITextViewer getViewer() {
    return viewer;
  }

  public IXtextDocument getDocument() {
    return (IXtextDocument) viewer.getDocument();
  }

  public XtextResource getResource() {
    return resource;
  }

  public int getOffset() {
    return offset;
  }

  public String getPrefix() {
    return prefix;
  }

  public PrefixMatcher getMatcher() {
    return matcher;
  }

  /**
   * The region comes from the offset and prefix here: offset 10 with prefix "ab" gives offset 8
   * and length 2. Xtext's context returns the replace region its factory computed instead.
   */
  public Region getReplaceRegion() {
    return new Region(offset - prefix.length(), prefix.length());
  }

  public interface Factory {
    ContentAssistContext[] create(ITextViewer viewer, int offset, XtextResource resource);
  }
}
