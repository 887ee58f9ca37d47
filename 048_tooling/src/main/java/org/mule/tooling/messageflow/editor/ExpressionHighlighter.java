/*
 * Adds highlighting for expressions inside an XML configuration shown in a structured text viewer.
 * Each time the viewer rebuilds a text presentation, the code takes read access to the DOM model
 * of the viewer's document and gathers the elements that overlap the repainted region. For every
 * attribute value and text child that starts inside that region, it asks a highlighter loaded from
 * an extension point for style ranges and merges them into the presentation. The nested notifier
 * wraps another XML model notifier, forwards every event to it, and tracks the smallest start and
 * largest end offset of the elements touched during one change batch.
 */
package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextPresentationListener;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.document.XMLModelNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ExpressionHighlighter implements ITextPresentationListener {

  private final StructuredTextViewer sourceViewer;
  /**
   * Set during the first presentation pass; guards a one-time request for the model notifier.
   */
  private boolean inited;
  private MultiPageMessageFlowEditor editor;
  /**
   * Loaded from the extension point in the constructor; receives the runtime version before each
   * pass and returns style ranges for attribute values and text nodes.
   */
  private IExpressionHighligherImpl highlighter;

  ExpressionHighlighter(StructuredTextViewer sourceViewer, MultiPageMessageFlowEditor multiPageMessageFlowEditor) {
    this.sourceViewer = sourceViewer;
    IExtensionRegistry reg = Platform.getExtensionRegistry();
    // Each registered contribution is created in turn and each success overwrites the field, so
    // with several registrations the last one created successfully is kept; a failed creation is
    // logged and the loop moves on.
    for (IConfigurationElement e : reg.getConfigurationElementsFor("org.mule.tooling.messageflow.highlighter")) {
      try {
        highlighter = (IExpressionHighligherImpl) e.createExecutableExtension("class");
      } catch (CoreException e1) {
        MuleCorePlugin.getLog().log(e1.getStatus());
      }
    }
    this.editor = multiPageMessageFlowEditor;
  }

  @Override
  public void applyTextPresentation(final TextPresentation textPresentation) {
    // The highlighting body runs through StudioDesignContextRunner together with the editor's Mule
    // project, which is passed as the second argument.
    StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

      @Override
      public Void call() throws Exception {
        IStructuredDocument document = (IStructuredDocument) sourceViewer.getDocument();
        // Read access taken here must be given back; the finally block below releases it once the
        // presentation is built.
        IDOMModel domModel = (IDOMModel) StructuredModelManager.getModelManager().getExistingModelForRead(document);
        // Can't do anything when there is no model.
        if (domModel == null) {
          return null;
        }
        IDOMDocument xmlDoc = domModel.getDocument();
        Element element = xmlDoc.getDocumentElement();

        // Set on every pass rather than once, so the highlighter follows whatever runtime version
        // the editor reports now.
        highlighter.setVersion(editor.getRuntimeVersion());
        if (!inited) {
          inited = true;

          domModel.getModelNotifier();
        }

        try {
          IRegion coverage = textPresentation.getCoverage();

          // Collect the elements within the coverage area first, then highlight them.
          ArrayList<IDOMElement> elements = new ArrayList<IDOMElement>();
          // Parents are added before their children, so elements are styled in document order.
          gatherElements(element, coverage, elements);
          for (IDOMElement e : elements) {
            NamedNodeMap attrs = e.getAttributes();
            for (int j = 0; j < attrs.getLength(); ++j) {
              Node attr = attrs.item(j);
              if (attr instanceof IDOMAttr) {
                IDOMAttr domAttr = (IDOMAttr) attr;

                // Only attribute values starting inside the coverage area are highlighted.
                int start = ((IDOMAttr) domAttr).getValueRegionStartOffset();
                // The value start must fall in the half-open range from offset to offset plus
                // length: with offset 100 and length 50, starts 100 to 149 are styled and 150 is
                // skipped, so only the pass whose region holds a value's start styles it.
                if (start < coverage.getOffset() || start >= coverage.getOffset() + coverage.getLength()) {
                  continue;
                }

                String value = domAttr.getValueRegionText();
                // An attribute with no value region yields no styles.
                if (value == null) {
                  continue;
                }

                if (domAttr.getName().equals("expression")) {

                }

                // A null result means there is nothing to style; otherwise each range is merged,
                // combining with styles already in the presentation instead of replacing them.
                StyleRange[] ranges = highlighter.highlightAttributeValue(e, domAttr);
                if (ranges != null) {
                  for (StyleRange sr : ranges) {
                    textPresentation.mergeStyleRange(sr);
                  }
                }
              }
              if (attr instanceof IDOMText) {
                IDOMText text = (IDOMText) attr;
                int start = text.getStartOffset();
                if (start < coverage.getOffset() || start >= coverage.getOffset() + coverage.getLength()) {
                  continue;
                }
                StyleRange[] ranges = highlighter.highlightTextValue(e, text);
                if (ranges != null) {
                  for (StyleRange sr : ranges) {
                    textPresentation.mergeStyleRange(sr);
                  }

                }
              }
            }
            // Text children get the same start-offset test as attribute values; child elements are
            // not visited here because gatherElements already put them in the list.
            NodeList childs = e.getChildNodes();
            for (int j = 0; j < childs.getLength(); ++j) {
              Node child = childs.item(j);
              if (child instanceof IDOMText) {
                IDOMText text = (IDOMText) child;
                int start = text.getStartOffset();
                if (start < coverage.getOffset() || start >= coverage.getOffset() + coverage.getLength()) {
                  continue;
                }
                StyleRange[] ranges = highlighter.highlightTextValue(e, text);
                if (ranges != null) {
                  for (StyleRange sr : ranges) {
                    textPresentation.mergeStyleRange(sr);
                  }
                }
              }
            }
          }
        } finally {
          // Runs after normal completion and after exceptions thrown while highlighting, giving
          // back the read access taken above.
          domModel.releaseFromRead();
        }
        return null;
      }
    }, editor.getMuleProject());
  }

  /**
   * Adds the element and, recursively, each descendant element whose offsets overlap the region,
   * with both bounds inclusive: for offset 100 and length 50, an element from 20 to 90 is dropped,
   * one ending exactly at 100 or starting at 150 is kept, and one starting at 151 is dropped,
   * together with its whole subtree.
   */
  private void gatherElements(Element e, IRegion coverage, ArrayList<IDOMElement> elements) {
    IDOMElement element = (IDOMElement) e;
    // A document without a root element arrives here as null and leaves the list empty.
    if (element == null) {
      return;
    }

    if (coverage == null) {
      return;
    }
    int start = coverage.getOffset();
    int nodeStart = element.getStartOffset();
    int nodeEnd = element.getEndOffset();
    if (nodeEnd < start) {
      // Node exists before the coverage area.
      return;
    }
    if (nodeStart > start + coverage.getLength()) {
      // Node exists after the coverage area.
      return;
    }

    NodeList children = element.getChildNodes();

    elements.add(element);

    for (int i = 0; i < children.getLength(); ++i) {
      Node elementNode = children.item(i);
      if (elementNode instanceof IDOMElement) {
        gatherElements((Element) elementNode, coverage, elements);
      }
    }
  }

  // Monitors the model for changes.
  private static final class ExpressionHighlighterXMLModelNotifier implements XMLModelNotifier {

    private final XMLModelNotifier modelNotifier;
    private final IStructuredDocument document;
    /**
     * Smallest element start offset recorded since the last beginChanging call.
     */
    private int min;
    /**
     * Largest element end offset recorded since the last beginChanging call; min is below max only
     * once an element has been recorded.
     */
    private int max;
    /**
     * True while a runnable posted by the else branch of endChanging is pending; that runnable
     * clears it, so that branch queues at most one at a time.
     */
    protected boolean scheduled;

    private ExpressionHighlighterXMLModelNotifier(XMLModelNotifier notifier, IStructuredDocument document) {
      modelNotifier = notifier;
      this.document = document;
    }

    /**
     * Every notification is forwarded to the wrapped notifier; the tag, child and attribute
     * replacement events also widen the tracked range.
     */
    @Override
    public void valueChanged(Node node) {
      modelNotifier.valueChanged(node);
    }

    @Override
    public void structureChanged(Node node) {
      modelNotifier.structureChanged(node);
    }

    @Override
    public void startTagChanged(Element element) {
      modelNotifier.startTagChanged(element);
      updateMinMax(element);
    }

    @Override
    public void propertyChanged(Node node) {
      modelNotifier.propertyChanged(node);
    }

    @Override
    public boolean isChanging() {
      return modelNotifier.isChanging();
    }

    @Override
    public boolean hasChanged() {
      return modelNotifier.hasChanged();
    }

    @Override
    public void endTagChanged(Element element) {
      modelNotifier.endTagChanged(element);
      updateMinMax(element);
    }

    @Override
    public void endChanging() {
      modelNotifier.endChanging();
      // Holds only when at least one element was recorded since beginChanging.
      if (min < max) {
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
          }

        });
      } else {
        final Runnable r = new Runnable() {
          @Override
          public void run() {
            scheduled = false;
          }
        };
        // Skips posting while an earlier runnable is still waiting on the display thread.
        if (!scheduled) {
          scheduled = true;
          Display.getDefault().asyncExec(r);
        }
      }
    }

    @Override
    public void editableChanged(Node node) {
      modelNotifier.editableChanged(node);
    }

    @Override
    public void childReplaced(Node oldParent, Node newChild, Node oldChild) {
      // Both the inserted and the removed element widen the range before the event is forwarded.
      if (newChild instanceof IDOMElement) {
        updateMinMax((Element) newChild);
      }
      if (oldChild instanceof IDOMElement) {
        updateMinMax((Element) oldChild);
      }
      modelNotifier.childReplaced(oldParent, newChild, oldChild);
    }

    @Override
    public void cancelPending() {
      modelNotifier.cancelPending();
    }

    @Override
    public void beginChanging(boolean newModel) {
      // Resets the range for a new batch: min starts at the document length and max at zero, so
      // with a 500-character document, one element from 120 to 180 gives min 120 and max 180.
      min = document.getLength();
      max = 0;
      modelNotifier.beginChanging(newModel);
    }

    @Override
    public void beginChanging() {
      min = document.getLength();
      max = 0;
      modelNotifier.beginChanging();
    }

    @Override
    public void attrReplaced(Element element, Attr newAttr, Attr oldAttr) {
      updateMinMax(element);
      modelNotifier.attrReplaced(element, newAttr, oldAttr);
    }

    /**
     * Widens the range to cover the element: with min 120 and max 180, an element from 90 to 150
     * gives min 90 and max 180.
     */
    protected void updateMinMax(Element element) {
      IDOMElement e = (IDOMElement) element;
      min = Math.min(min, e.getStartOffset());
      max = Math.max(max, e.getEndOffset());
    }

  }
}
