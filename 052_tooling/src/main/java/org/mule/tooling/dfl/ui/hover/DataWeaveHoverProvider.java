/*
 * Builds the hover popup for DataWeave editors by asking the DataWeave language service about the
 * hovered offset and turning its answer into HTML. The element-based overload returns a provider
 * whose getInfo calls the viewer-based getHoverInfo, wraps the HTML with the page prolog and
 * epilog, and hands it to the Xtext browser control. When the service has nothing for the offset,
 * both paths return null, so no popup is shown.
 */
package org.mule.tooling.dfl.ui.hover;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider;
import org.eclipse.xtext.ui.editor.hover.html.DefaultEObjectHoverProvider;
import org.eclipse.xtext.ui.editor.hover.html.XtextBrowserInformationControlInput;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.dfl.ui.utils.XtextDocumentUtils;
import org.mule.weave.v2.hover.HoverMessage;

import scala.Option;

public class DataWeaveHoverProvider extends DefaultEObjectHoverProvider {

  /**
   * Resolves the document URI, uses it to pick the project's language service instance and the
   * current DataSense provider, then queries the hover at the region's start offset. The result is
   * Markdown, for example "**Result Type**: ```String```", then a "----" rule and the docs when
   * they exist, converted to HTML by toHtml.
   */
  public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
    // A null viewer or region yields null, which getInfo treats as no hover.
    if (textViewer == null || hoverRegion == null) {
      return null;
    }
    IDocument document = textViewer.getDocument();
    URI uri = XtextDocumentUtils.getURI((IXtextDocument) textViewer.getDocument());
    final DataWeaveLanguageService instance = DataWeaveLanguageService.getInstance(DataSenseHolder.getProject(uri.toString()));
    Option<HoverMessage> hover = instance.hover(uri.toString(), document, hoverRegion.getOffset(), DataSenseHolder.getCurrentDataSenseProvider(uri.toString()));
    if (hover.isDefined()) {
      HoverMessage hoverMessage = hover.get();
      // The two flags passed to toString control how the result type is printed.
      String text = "**Result Type**: ```" + hoverMessage.resultType().toString(false, true) + "```";
      Option<String> markdownDocs = hoverMessage.markdownDocs();
      // Docs are optional, so the type line alone is used when none are defined.
      if (markdownDocs.isDefined()) {
        text = text + "\n\n----\n\n" + (String) markdownDocs.get();
      }
      return DataWeaveLanguageService.toHtml(text);
    }
    return null;
  }

  @Override
  public IEObjectHoverProvider.IInformationControlCreatorProvider getHoverInfo(EObject element, final ITextViewer viewer, final IRegion region) {
    // The anonymous provider does the hover work lazily in getInfo, while the control creators
    // come from this outer provider.
    return new IEObjectHoverProvider.IInformationControlCreatorProvider2()
    {
      public IInformationControlCreator getHoverControlCreator() {
        return DataWeaveHoverProvider.this.getHoverControlCreator();
      }

      // The viewer-based overload computes the HTML from the viewer and region; the hovered
      // element is used only as the input's element.
      public Object getInfo() {
        String html = getHoverInfo( viewer, region );
        if (html != null) {
          StringBuffer buffer = new StringBuffer(html);
          // The stylesheet prolog goes at offset 0, before the body, and the epilog closes the
          // page.
          HTMLPrinter.insertPageProlog(buffer, 0, getStyleSheet());
          HTMLPrinter.addPageEpilog(buffer);
          html = buffer.toString();
          return new XtextBrowserInformationControlInput(null, element, html, getLabelProvider());
        } else {
          return null;
        }
      }

      public IInformationControlCreator getInformationPresenterControlCreator() {
        return DataWeaveHoverProvider.this.getInformationPresenterControlCreator();
      }
    };
  }

}
