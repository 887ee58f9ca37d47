/*
 * Shows error annotation messages as hover text, both over text in the editor and over lines in
 * the ruler. Both paths scan the annotation model and return the first ErrorAnnotation that
 * matches, or null when none does.
 */
package org.mule.tooling.ui.modules.core.autocomplete;

import java.util.Iterator;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

public class AnnotationHover implements IAnnotationHover, ITextHover {

	private IAnnotationModel annotationModel;

	public AnnotationHover(IAnnotationModel annotationModel) {
		this.annotationModel = annotationModel;
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		Iterator ite = annotationModel.getAnnotationIterator();
	    while(ite.hasNext()){
	        Object annotation = ite.next();
	        if (annotation instanceof ErrorAnnotation) {
	        	ErrorAnnotation errorAnnotation = (ErrorAnnotation) annotation;
	        	int offset = errorAnnotation.getPosition().getOffset();
	        	int length = errorAnnotation.getPosition().getLength();
	        	int regionPosition = hoverRegion.getOffset();
	        	// The comparisons are strict, so the first and last offsets of an annotation do
	        	// not match: with offset 10 and length 5, only hover offsets 11 to 14 show the
	        	// message.
	        	if(regionPosition > offset && regionPosition < (offset+length)){
	        		return errorAnnotation.getType() +": "+errorAnnotation.getText();
	        	}
			}
	    }
		return null;
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return null;
	}

	@Override
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		Iterator ite = annotationModel.getAnnotationIterator();
	    while(ite.hasNext()){
	        Object annotation = ite.next();
	        if (annotation instanceof ErrorAnnotation) {
	        	ErrorAnnotation errorAnnotation = (ErrorAnnotation) annotation;
	        	if(errorAnnotation.getLine() -1 == lineNumber){
	        		return errorAnnotation.getText();
	        	}
			}
	    }
		return null;
	}
}
