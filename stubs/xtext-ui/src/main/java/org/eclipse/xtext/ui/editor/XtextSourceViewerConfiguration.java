// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration: the platform's text source
// viewer configuration with the language's content assist, hyperlinks, hover and reconciler from the injector.
package org.eclipse.xtext.ui.editor;

import java.util.Arrays;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.contentassist.IContentAssistantFactory;
import org.eclipse.xtext.ui.editor.contentassist.XtextContentAssistProcessor;
import org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider;
import org.eclipse.xtext.ui.editor.preferences.IPreferenceStoreAccess;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class XtextSourceViewerConfiguration extends TextSourceViewerConfiguration {

  @Inject
  private IContentAssistantFactory contentAssistantFactory;

  @Inject
  private Provider<XtextContentAssistProcessor> contentAssistProcessorProvider;

  @Inject(optional = true)
  private IHyperlinkDetector hyperlinkDetector;

  @Inject(optional = true)
  private IEObjectHoverProvider hoverProvider;

  @Inject(optional = true)
  private IReconciler reconciler;

  @Inject
  public void setPreferenceStoreAccess(IPreferenceStoreAccess preferenceStoreAccess) {
    fPreferenceStore = preferenceStoreAccess.getPreferenceStore();
  }

  @Override
  public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
    return contentAssistantFactory.createConfiguredAssistant(contentAssistProcessorProvider.get());
  }

  @Override
  public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
    IHyperlinkDetector[] detectors = super.getHyperlinkDetectors(sourceViewer);
    if (hyperlinkDetector == null) {
      return detectors;
    }
    if (detectors == null) {
      return new IHyperlinkDetector[] {hyperlinkDetector};
    }
    IHyperlinkDetector[] all = Arrays.copyOf(detectors, detectors.length + 1);
    all[detectors.length] = hyperlinkDetector;
    return all;
  }

  @Override
  public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
    if (hoverProvider == null) {
      return super.getTextHover(sourceViewer, contentType);
    }
    return new ITextHover() {

      @Override
      public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
        IEObjectHoverProvider.IInformationControlCreatorProvider info =
            hoverProvider.getHoverInfo(null, textViewer, hoverRegion);
        Object value = info == null ? null : info.getInfo();
        return value == null ? null : value.toString();
      }

      @Override
      public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        return new org.eclipse.jface.text.Region(offset, 0);
      }
    };
  }

  @Override
  public IReconciler getReconciler(ISourceViewer sourceViewer) {
    return reconciler;
  }
}
