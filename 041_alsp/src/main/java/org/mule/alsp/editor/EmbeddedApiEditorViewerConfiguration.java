package org.mule.alsp.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.mule.alsp.format.NewLineAutoEdit;
import org.mule.alsp.format.TabsToSpacesConverterAutoEdit;

/**
 * The embedded editor edits as the API editor does: tabs typed become spaces and a new line keeps
 * the indentation, for the editor's content type.
 */
public class EmbeddedApiEditorViewerConfiguration extends TextSourceViewerConfiguration {

  private final String contentTypeId;

  public EmbeddedApiEditorViewerConfiguration(String contentTypeId, IPreferenceStore preferenceStore) {
    super(preferenceStore);
    this.contentTypeId = contentTypeId;
  }

  @Override
  public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
    return new IAutoEditStrategy[] { new TabsToSpacesConverterAutoEdit(), new NewLineAutoEdit() };
  }

  public String getContentTypeId() {
    return contentTypeId;
  }
}
