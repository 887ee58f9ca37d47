// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration: the platform's text source
// viewer configuration with the language's content assist, hyperlinks, hover, reconciler and formatter from the injector.
package org.eclipse.xtext.ui.editor;

import java.util.Arrays;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.contentassist.IContentAssistantFactory;
import org.eclipse.xtext.ui.editor.contentassist.XtextContentAssistProcessor;
import org.eclipse.xtext.ui.editor.formatting.IContentFormatterFactory;
import org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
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

  @Inject(optional = true)
  private IContentFormatterFactory contentFormatterFactory;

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
    class Hover implements ITextHover, org.eclipse.jface.text.ITextHoverExtension, org.eclipse.jface.text.ITextHoverExtension2 {

      private IEObjectHoverProvider.IInformationControlCreatorProvider last;

      @Override
      public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
        // The element is passed as null in this stub, whereas Xtext's hover first finds the model
        // element under the hover offset and hands it to the hover provider, so a provider used
        // with this stub must cope with a null element.
        last = hoverProvider.getHoverInfo(null, textViewer, hoverRegion);
        return last == null ? null : last.getInfo();
      }

      @Override
      public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
        Object value = getHoverInfo2(textViewer, hoverRegion);
        return value == null ? null : value.toString();
      }

      @Override
      public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        // A zero-length region at the offset in this stub, whereas Xtext's hover region spans the
        // text of the model element found at that offset.
        return new org.eclipse.jface.text.Region(offset, 0);
      }

      /** The provider's control for what it gave last (an HTML control), else the platform's plain one. */
      @Override
      public org.eclipse.jface.text.IInformationControlCreator getHoverControlCreator() {
        return last != null ? last.getHoverControlCreator() : null;
      }
    }
    return new Hover();
  }

  @Override
  public IReconciler getReconciler(ISourceViewer sourceViewer) {
    return reconciler;
  }

  /** The language's formatter, made for the document the viewer holds when it formats. */
  @Override
  public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
    if (contentFormatterFactory == null) {
      return super.getContentFormatter(sourceViewer);
    }
    return new IContentFormatter() {

      @Override
      public void format(IDocument document, IRegion region) {
        if (document instanceof IXtextDocument) {
          contentFormatterFactory.createConfiguredFormatter((IXtextDocument) document).format(document, region);
        }
      }

      @Override
      public IFormattingStrategy getFormattingStrategy(String contentType) {
        return null;
      }
    };
  }
}
