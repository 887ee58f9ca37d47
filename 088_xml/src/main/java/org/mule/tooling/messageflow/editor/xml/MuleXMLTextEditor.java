package org.mule.tooling.messageflow.editor.xml;

import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.mule.tooling.messageflow.editor.EmptyEditorSite;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;

/**
 * XML source editor that uses its own viewer and a fixed viewer configuration.
 */
@SuppressWarnings("restriction")
public class MuleXMLTextEditor extends StructuredTextEditor {

  /**
   * This back pointer will be used to make changes on the editor so that we conserve a consistent state, for instance the
   * active editor.
   */
  private MultiPageMessageFlowEditor multiPageMessageFlowEditor;

  public MuleXMLTextEditor(MultiPageMessageFlowEditor multiPageMessageFlowEditor) {
    // The super method is called directly because this class's own override ignores every call.
    // This keeps the XML configuration fixed for the editor's lifetime.
    super.setSourceViewerConfiguration(new MuleXMLTextViewerConfiguration());
    this.multiPageMessageFlowEditor = multiPageMessageFlowEditor;
  }

  @Override
  protected StructuredTextViewer createStructedTextViewer(Composite parent, IVerticalRuler verticalRuler, int styles) {
    // The back pointer is passed on so that the viewer can reach the project's server definition
    // and root namespaces when text is pasted.
    return new MuleXMLTextViewer(parent, verticalRuler, getOverviewRuler(), isOverviewRulerVisible(), styles, multiPageMessageFlowEditor);
  }

  //Keeps the configuration set in the constructor
  @Override
  protected void setSourceViewerConfiguration(SourceViewerConfiguration config) {
  }

  @Override
  public void dispose() {
      // The superclass is disposed first, while the site and back pointer are still in place. Only
      // then are they released.
      super.dispose();
      // release the back pointer
      multiPageMessageFlowEditor = null;
      //This will prevent the current XML editor to keep a site when it gets disposed
      setSite(new EmptyEditorSite());
  }
}
