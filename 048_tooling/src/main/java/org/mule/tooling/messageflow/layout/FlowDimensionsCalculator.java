/*
 * Computes vertical layout metrics for a row of flow figures. These are the request lane's height
 * and the offset of its icon middle, plus the response lane's height and middle when response
 * figures exist. calculate first finds the largest distance from a figure's top to its icon
 * middle, then sizes the request lane so every figure's middle lines up there, then sizes the
 * response lane. Last, it writes the gap between the two middles into every RequestResponseFigure.
 * One shared instance serves all callers, and it holds no fields.
 */
package org.mule.tooling.messageflow.layout;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWTException;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.figure.CommentFigure;
import org.mule.tooling.messageflow.figure.EndpointFigure;
import org.mule.tooling.messageflow.figure.IResponseFigure;
import org.mule.tooling.messageflow.figure.ParagraphTextFlowLabel;
import org.mule.tooling.messageflow.figure.PatternFigure;
import org.mule.tooling.messageflow.figure.RequestResponseFigure;
import org.mule.tooling.messageflow.figure.UnknownFigure;

public class FlowDimensionsCalculator {
	
	/**
	 * Vertical gap between the bottom of the request lane and the top of the response lane.
	 */
	public static final int REQ_RESP_SPACING = 25;

	/**
	 * Offset returned by calculateDistanceToMiddleY when measuring a figure throws an
	 * SWTException.
	 */
	private static final int DEFAULT_DISTANCE_TO_ICON_MIDDLE_Y = 26;
	private static final FlowDimensionsCalculator instance = new FlowDimensionsCalculator();

	public static FlowDimensionsCalculator getInstance() {
		return instance;
	}

	public FlowDimensions calculate(List<? extends IFigure> children) {
		final FlowDimensions dimensions = new FlowDimensions();
		int requestMiddle = calculateMaxDistanceToMiddleY(children);
		int requestHeight = calculateMaxRequestHeight(children, requestMiddle);
		int responseHeight = calculateMaxResponseHeight(children);
		// With requestHeight 60 and responseHeight 40, responseMiddle is 60+25+20=105; with
		// requestMiddle 26, each request-response figure then gets a distance of 79. When no
		// figure has a response part, responseMiddle stays 0.
		int responseMiddle = responseHeight > 0 ? requestHeight + REQ_RESP_SPACING + (responseHeight / 2) : 0;
		// This writes into the child figures, so calculate changes them as well as measuring them.
		setRequestResponseDistance(children, responseMiddle - requestMiddle);
		
		dimensions.setRequestHeight(requestHeight);
		dimensions.setResponseHeight(responseHeight);
		dimensions.setRequestMiddle(requestMiddle);
		dimensions.setResponseMiddle(responseMiddle);
		
		return dimensions;
	}
	
	/**
	 * Picks the figure with the largest calculateHeight; on ties it keeps the first, and if all
	 * heights are 0 it keeps the first child. It returns half the bounds height of that figure's
	 * second child when that child is a ParagraphTextFlowLabel, and 0 otherwise. The list must not
	 * be empty.
	 */
	public int calculateMaxTextMiddle(List<? extends IFigure> children){
		
		int maxHeight=0;
		int middleTextMaxHeight=0;
		IFigure figureMaxHeight = children.get(0);
		ParagraphTextFlowLabel text;
		
		for (IFigure child : children) {
			if( maxHeight<calculateHeight(child) ){
				maxHeight = calculateHeight(child);
				figureMaxHeight = child;
			}
		}
		
		if( (figureMaxHeight.getChildren().size()>1) && (figureMaxHeight.getChildren().get(1) instanceof ParagraphTextFlowLabel ) ){
			text = (ParagraphTextFlowLabel) figureMaxHeight.getChildren().get(1);
			middleTextMaxHeight = text.getBounds().height/2;
		}
					
		return middleTextMaxHeight;
	}
	
	/**
	 * Measures whole figures, not icons. For pattern, unknown, comment and endpoint figures it
	 * takes half the preferred height plus the top inset. Request-response figures use their
	 * request part, and any other figure uses half its preferred height. An SWTException leaves 0.
	 */
	public static int calculateHeight(IFigure figure){
		
		int height=0;
		int figureHeight;
		int figureTopInset=0;
		
		try {
			if(figure instanceof PatternFigure || figure instanceof UnknownFigure || 
			   figure instanceof CommentFigure || figure instanceof EndpointFigure){
				figureHeight = (figure.getPreferredSize()).height;
				figureTopInset = figure.getInsets().top;
				height = (figureHeight/2)+ figureTopInset;
			}else if(figure instanceof RequestResponseFigure){
				RequestResponseFigure reqres = (RequestResponseFigure) figure;
				height = calculateHeight(reqres.getRequestFigure());
			}else{
				height = figure.getPreferredSize().height/2;
			}	
		} catch (SWTException e) {
			e.printStackTrace();
		}
		return height;
	}

	private int calculateMaxDistanceToMiddleY(List<? extends IFigure> children) {
		int maxDistanceToMiddleY = 0;
		for (IFigure child : children) {
			// Response figures sit in the response lane, so they do not push the request middle
			// down.
			if (child instanceof IResponseFigure) {
				continue;
			}
			maxDistanceToMiddleY = Math.max(maxDistanceToMiddleY, calculateDistanceToMiddleY(child));
		}
		return maxDistanceToMiddleY;
	}

	private void setRequestResponseDistance(List<? extends IFigure> children, int distance) {
		List<RequestResponseFigure> reqs = CoreUtils.filterByType(children, RequestResponseFigure.class);
		for (RequestResponseFigure reqRes : reqs) {
			reqRes.setRequestResponseDistance(distance);
		}
	}

	private int calculateRequestHeight(IFigure figure, int requestMiddle) {
		Dimension childPref;
		int reqHeight;
		if (figure instanceof IResponseFigure) {
			reqHeight = 0;
		} else if (figure instanceof RequestResponseFigure) {
			RequestResponseFigure requestResponse = (RequestResponseFigure) figure;
			IFigure req = requestResponse.getRequestFigure();
			Dimension reqSize = req.getPreferredSize();
			// Only the request part counts, plus the request-response figure's own top and bottom
			// insets.
			reqHeight = reqSize.height + figure.getInsets().top + figure.getInsets().bottom;
		} else {
			childPref = figure.getPreferredSize();
			reqHeight = childPref.height;
		}
		// Adds the amount the figure is pushed down so its middle meets requestMiddle. For
		// example, a 50-high figure whose middle sits at 20 needs 50+26-20=56 under a
		// requestMiddle of 26.
		return reqHeight + requestMiddle - calculateDistanceToMiddleY(figure);
	}

	private int calculateMaxRequestHeight(List<? extends IFigure> children, int requestMiddle) {
		int maxHeight = 0;
		for (IFigure child : children) {
			int height = calculateRequestHeight(child, requestMiddle);
			maxHeight = Math.max(maxHeight, height);
		}
		return maxHeight;
	}

	private int calculateMaxResponseHeight(List<? extends IFigure> children) {
		int maxHeight = 0;
		for (IFigure child : children) {
			maxHeight = Math.max(maxHeight, calculateResponseHeight(child));
		}
		return maxHeight;
	}

	/**
	 * Response figures count fully, request-response figures count only their response part, and
	 * all others count 0. A maximum of 0 therefore means the row has no response lane.
	 */
	private int calculateResponseHeight(IFigure child) {
		Dimension childPref = child.getPreferredSize();
		int height;
		if (child instanceof IResponseFigure) {
			height = childPref.height;
		} else if (child instanceof RequestResponseFigure) {
			RequestResponseFigure requestResponse = (RequestResponseFigure) child;
			IFigure resp = requestResponse.getResponseFigure();
			Dimension respSize = resp.getPreferredSize();
			height = respSize.height;
		} else {
			height = 0;
		}
		return height;
	}
	
	/**
	 * Gives the distance from a figure's top to the vertical middle of its icon. For the four
	 * icon-bearing figure types, the first child is cast to ImageFigure, and half its height plus
	 * the top inset is the result; a 48-high icon under a 5-pixel inset gives 29. Request-response
	 * figures recurse into their request part, and other figures use half their preferred height.
	 */
	public static int calculateDistanceToMiddleY(IFigure figure) {
		int distanceToMiddleY;
		try {
			ImageFigure imageFigure;
			int iconHeight;
			int figureTopInset;
			
			if(figure instanceof PatternFigure || figure instanceof UnknownFigure || 
					   figure instanceof CommentFigure || figure instanceof EndpointFigure){
				imageFigure = (ImageFigure) figure.getChildren().get(0);
				iconHeight = (imageFigure.getPreferredSize()).height;
				figureTopInset = figure.getInsets().top;
				distanceToMiddleY  = (iconHeight/2)+figureTopInset;
			}else if(figure instanceof RequestResponseFigure){
				RequestResponseFigure reqres = (RequestResponseFigure) figure;
				distanceToMiddleY = calculateDistanceToMiddleY(reqres.getRequestFigure());	
			}else{
				distanceToMiddleY = figure.getPreferredSize().height/2;
			}	
		} catch (SWTException e) {
			e.printStackTrace();
			distanceToMiddleY =DEFAULT_DISTANCE_TO_ICON_MIDDLE_Y;
		}
		return distanceToMiddleY;
	}

}
