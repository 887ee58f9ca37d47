/*
 * Builds an SWT text editor for a single Mule expression: a JFace SourceViewer set up with syntax
 * colouring, content assist, hover text and background validation. createPartControl creates the
 * viewer, so it must run before the accessors and the validation methods, which all reach through
 * it. Each line is coloured through doHighlight, which delegates to HighlighterImpl. After an
 * edit, the reconciler passes the whole text to doRevalidate, which clears the annotation model,
 * refills it through doValidateExpression and repaints. The paint listener then draws a red
 * squiggle under every annotation, and the hovers show its message. Subclasses adjust behaviour
 * through getStyle, getEvaluator and the completion hooks.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions.ui;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.expressions.MuleExpressionProcessor;
import org.mule.tooling.ui.modules.core.widgets.expressions.MuleExpressionValidator;

public class ExpressionWidget {

	/**
	 * Null until createPartControl runs.
	 */
	protected SourceViewer sv;

	/**
	 * The context supplies the project for validation and the version for highlighting.
	 */
	public ExpressionWidget(AttributeContext context) {
		super();
		this.context = context;
	}

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.BORDER);
		FillLayout layout = new FillLayout();
		layout.marginWidth=0;
		container.setLayout(layout);
		// A zero-width vertical ruler gives the viewer an annotation model without showing a ruler
		// column; problems are drawn as squiggles in the text instead.
		sv = new SourceViewer(container, new VerticalRuler(0), getStyle());
		// Starts empty; the AnnotationModel stores validation problems, and the hovers and the
		// paint listener read them back from it.
		sv.setDocument(new Document(""), new AnnotationModel());
		sv.getTextWidget().addLineStyleListener(new LineStyleListener() {

			@Override
			public void lineGetStyle(LineStyleEvent event) {
				// Colours are computed from the line's own text, so offsets in the returned ranges
				// start at 0 for the line's first character.
				StyleRange[] highlightInsideExpresssion = doHighlight(event);
				if (highlightInsideExpresssion != null) {
					// Merging through a TextPresentation resolves ranges that overlap, such as a
					// number inside a block's background, into one list the widget accepts.
					TextPresentation ps = new TextPresentation();
					for (int i = 0; i < highlightInsideExpresssion.length; i++) {
						ps.mergeStyleRange(highlightInsideExpresssion[i]);
					}
					Iterator allStyleRangeIterator = ps.getAllStyleRangeIterator();
					ArrayList<StyleRange> styleList = new ArrayList<StyleRange>();
					while (allStyleRangeIterator.hasNext()) {
						StyleRange si = (StyleRange) allStyleRangeIterator.next();
						styleList.add(si);

					}
					event.styles = styleList.toArray(new StyleRange[styleList.size()]);
					for (int i = 0; i < highlightInsideExpresssion.length; i++) {
						highlightInsideExpresssion[i].start += event.lineOffset;
					}
				}

			}
		});
		SourceViewerConfiguration configuration = new SourceViewerConfiguration() {

			// Hovering over the text shows the message of the first annotation whose position
			// contains the pointer offset; both methods scan the same model in the same order, so
			// the region and the message match.
			public ITextHover getTextHover(org.eclipse.jface.text.source.ISourceViewer sourceViewer, String contentType) {
				return new ITextHover() {

					@Override
					public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
						Iterator<?> annotationIterator = sv.getVisualAnnotationModel().getAnnotationIterator();
						while (annotationIterator.hasNext()) {
							Annotation ann = (Annotation) annotationIterator.next();

							Position position = sv.getVisualAnnotationModel().getPosition(ann);
							if (position.includes(offset)) {
								return new Region(position.offset, position.length);
							}
						}
						return null;
					}

					@Override
					public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
						Iterator<?> annotationIterator = sv.getVisualAnnotationModel().getAnnotationIterator();
						while (annotationIterator.hasNext()) {
							Annotation ann = (Annotation) annotationIterator.next();

							Position position = sv.getVisualAnnotationModel().getPosition(ann);
							// The region came from getHoverRegion, so its start offset finds the
							// same annotation again.
							if (position.includes(hoverRegion.getOffset())) {
								return ann.getText();
							}
						}
						return null;
					}
				};
			}

			// Created in an instance initializer, so the listener and the processor are attached
			// before sv.configure asks for the assistant.
			ContentAssistant assistent = new ContentAssistant();
			{
				assistent.addCompletionListener(new ICompletionListener() {

					@Override
					public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
					}

					@Override
					public void assistSessionStarted(ContentAssistEvent event) {
						// Notifies subclasses through the empty hooks at the end of the class.
						completionStarted();

					}

					@Override
					public void assistSessionEnded(ContentAssistEvent event) {
						completionFinished();

					}
				});
				// Registered for the default partition type, the only partition in a plain
				// Document with no partitioner, so it applies everywhere in the text.
				assistent.setContentAssistProcessor(new IContentAssistProcessor() {

					@Override
					public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
						String text = viewer.getDocument().get();
						ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
						// Both the prefix up to the caret and the full text are passed, together
						// with the subclass's evaluator.
						new MuleExpressionProcessor(context, sv).addExpressionProposals(sv, result, offset, null, text
								.substring(0, offset), 1, text, getEvaluator());
						return result.toArray(new ICompletionProposal[result.size()]);
					}

					@Override
					public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
						return new IContextInformation[0];
					}

					@Override
					public char[] getCompletionProposalAutoActivationCharacters() {
						// Typing any of these characters opens proposals without pressing Ctrl.
						return new char[] { '$', '.', ':' };
					}

					@Override
					public char[] getContextInformationAutoActivationCharacters() {
						return new char[] { '$', '.', ':' };
					}

					@Override
					public String getErrorMessage() {
						return null;
					}

					@Override
					public IContextInformationValidator getContextInformationValidator() {
						return null;
					}
				}, "__dftl_partition_content_type");
			}

			public IContentAssistant getContentAssistant(org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
				return assistent;
			};

			public IReconciler getReconciler(org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
				// The false flag makes the reconciler non-incremental, and both reconcile variants
				// ignore the region and revalidate the full text. The reconciler calls them off
				// the UI thread, which is why doRevalidate repaints through syncExec.
				return new MonoReconciler(new IReconcilingStrategy() {

					@Override
					public void setDocument(IDocument document) {
					}

					@Override
					public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
						String txt = sv.getDocument().get();
						process(txt);

					}

					private void process(final String txt) {
						doRevalidate(txt);
					}

					@Override
					public void reconcile(IRegion partition) {
						String txt = sv.getDocument().get();
						process(txt);
					}
				}, false);
			};

			public org.eclipse.jface.text.source.IAnnotationHover getAnnotationHover(
					org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
				return new IAnnotationHover() {

					@Override
					public String getHoverInfo(org.eclipse.jface.text.source.ISourceViewer sourceViewer, int lineNumber) {
						// The ruler hover returns fixed text regardless of the line.
						return "Some error";
					}
				};
			};
		};

		sv.getTextWidget().addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Pressing Ctrl opens the content assist proposals
				if (e.keyCode == SWT.CTRL) {
					// Works only once sv.configure below has installed the content assistant.
					sv.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
					return;
				}
			}
		});
		sv.getTextWidget().addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Runs on every repaint of the text widget and draws all current annotations;
				// passing a non-null gc makes the strategy draw rather than request a redraw.
				SquigglesStrategy squigglesStrategy = new SquigglesStrategy();
				IAnnotationModel annotationModel = sv.getVisualAnnotationModel();
				Iterator<?> annotationIterator = annotationModel.getAnnotationIterator();
				while (annotationIterator.hasNext()) {
					Annotation ann = (Annotation) annotationIterator.next();

					final Position position = annotationModel.getPosition(ann);

					squigglesStrategy.draw(ann, e.gc, sv.getTextWidget(), position.offset, position.length, Display
							.getCurrent().getSystemColor(SWT.COLOR_RED));
				}
			}
		});
		// Configuring last installs the hover, assistant and reconciler; the redraw paints any
		// annotations already present.
		sv.configure(configuration);
		sv.getTextWidget().redraw();
	}

	/**
	 * SWT.WRAP wraps long expressions onto several lines; subclasses may return other viewer
	 * styles.
	 */
	public int getStyle() {
		return SWT.WRAP;
	}

	protected void doValidateExpression(String text) {
		IProblemReporter iProblemReporter = new IProblemReporter() {

			@Override
			public void accept(int severity, int start, int end, String message, int number) {
				// Each reported problem becomes an annotation whose position is derived from start
				// and end: start 3 and end 5 give offset 2 and length 3, covering offsets 2 to 4.
				Annotation annotation = new Annotation(true);
				annotation.setText(message);
				sv.getVisualAnnotationModel().addAnnotation(annotation, new Position(start - 1, end - start + 1));
			}

		};
		// Validates against the project from the attribute context, using the subclass's
		// evaluator.
		new MuleExpressionValidator(iProblemReporter, 0).validate(null, context.getProject().getProject(), text, null,
				getEvaluator());
		return;
	}

	/**
	 * Null by default; subclasses may name an evaluator, which is passed to both proposals and
	 * validation.
	 */
	protected String getEvaluator() {
		return null;
	}

	private AttributeContext context;

	/**
	 * Draws a zigzag in the given colour under an annotated range, with points every 2 pixels
	 * alternating between two heights.
	 */
	public static class SquigglesStrategy implements AnnotationPainter.IDrawingStrategy {

		@Override
		public void draw(Annotation annotation, GC gc, StyledText textWidget, final int offset, final int length,
				Color color) {
			if (gc != null) {
				if (length < 1)
					return;
				Point left = textWidget.getLocationAtOffset(offset);
				Point right = textWidget.getLocationAtOffset(offset + length);
				// Text bounds replace the x values from getLocationAtOffset, so the line spans the
				// drawn glyphs of the range, its last character included; the y values still come
				// from getLocationAtOffset.
				Rectangle textBounds = textWidget.getTextBounds(offset, offset + length - 1);
				left.x = textBounds.x;
				right.x = textBounds.x + textBounds.width;
				int[] polyline = computePolyline(left, right, textWidget.getBaseline(offset), textWidget.getLineHeight(offset));
				gc.setLineWidth(0);
				gc.setLineStyle(SWT.LINE_SOLID);
				gc.setForeground(color);
				gc.drawPolyline(polyline);
			} else {
				// A null gc asks for the range to be repainted instead, which clears a squiggle
				// drawn earlier.
				textWidget.redrawRange(offset, length, true);
			}
		}

		/**
		 * Returns interleaved x,y pairs: 2*peaks+1 points every 2 pixels, then a final point at
		 * right.x - 1 or just after the last peak, whichever is smaller. For a width of 10 from x
		 * 0: peaks is 2, the points fall at x 0, 2, 4, 6 and 8, and the array holds 10 ints.
		 */
		private int[] computePolyline(Point left, Point right, int baseline, int lineHeight) {
			int peaks = (right.x - left.x) / 4;
			// Ranges narrower than 4 but wider than 2 pixels still get one peak.
			if (peaks == 0 && (right.x - left.x) > 2) {
				peaks = 1;
			}
			int leftX = left.x;

			int pointSize = 2 * peaks + 1;
			int length = pointSize * 2;

			// When right lies left of left, the width is negative; for example, -8 gives peaks -2
			// and length -6, so an empty polyline is returned.
			if (length < 0)
				return new int[0];

			int[] coordinates = new int[length];
			// One pixel below the baseline, capped at lineHeight - 3 so that the other points, 2
			// pixels lower, stay inside the line.
			int bottom = left.y + Math.min(baseline + 1, lineHeight - 2 - 1);
			int top = bottom + 2;

			for (int i = 0; i < peaks; i++) {
				int index = 4 * i;
				coordinates[index] = leftX + 4 * i;
				coordinates[index + 1] = top;
				coordinates[index + 2] = coordinates[index] + 2;
				coordinates[index + 3] = bottom;
			}
			coordinates[length - 2] = Math.min(Math.max(0, right.x - 1), left.x + 4 * peaks);
			coordinates[length - 1] = top;

			return coordinates;
		}
	}

	/**
	 * Returns the bordered container rather than the text widget, so layout data set by callers
	 * applies to the whole editor.
	 */
	public Control getControl() {
		return sv.getControl().getParent();
	}

	public void setText(String txt) {
		// Replacing the document text triggers the reconciler, which revalidates the new text.
		sv.getDocument().set(txt);
	}

	public String getText() {
		return sv.getDocument().get();
	}

	protected StyleRange[] doHighlight(LineStyleEvent event) {
		// A new highlighter per line picks up the context's current version.
		HighlighterImpl highlighterImpl = new HighlighterImpl(context.getVersion());
		StyleRange[] highlightInsideExpresssion = highlighterImpl.highlightInsideExpresssion(0, event.lineText);
		return highlightInsideExpresssion;
	}

	protected void doRevalidate(final String txt) {
		AnnotationModel am = (AnnotationModel) sv.getVisualAnnotationModel();
		// Clearing first means the model holds only problems found in this text.
		am.removeAllAnnotations();
		doValidateExpression(txt);
		// The reconciler calls this method off the UI thread, so the repaint runs synchronously on
		// the display thread; the null check covers a viewer whose widget is gone.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				StyledText textWidget = sv.getTextWidget();
				if (textWidget != null) {
					textWidget.redraw();
				}

			}
		});

	}

	/**
	 * Validates the current text again and repaints it, as the reconciler does after an edit; for
	 * changes outside the text that alter its meaning.
	 */
	public void reconcile() {
		doRevalidate(getText());
	}

	public Control getTextWidget() {
		return sv.getTextWidget();
	}

	/**
	 * Called when a content-assist session opens and closes; empty here, for subclasses to
	 * override.
	 */
	protected void completionStarted() {
	}

	protected void completionFinished() {
	}

}
