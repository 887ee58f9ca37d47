/*
 * Lays out a RequestResponseFigure by centring its request child at the top of the client area and
 * its response child at the bottom. The preferred height adds the two children's
 * calculateDistanceToMiddleY values and a configurable gap, and the preferred width is the wider
 * child's preferred width. The layout casts its container, so it can only be installed on a
 * RequestResponseFigure.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.mule.tooling.messageflow.layout.FlowDimensionsCalculator;

public class RequestResponseLayout extends AbstractLayout {

    private int requestResponseDistance = 0;

    @Override
    public void layout(IFigure f) {
        Dimension size = f.getSize();
        Point offset = f.getClientArea().getLocation();

        // A figure with no width or height has not been sized yet, so nothing is placed.
        if (size.width == 0 || size.height == 0) {
            return;
        }

        RequestResponseFigure reqresp = (RequestResponseFigure) f;

        Dimension reqSize = reqresp.getRequestFigure().getPreferredSize();

        // Centres horizontally: a 200-wide figure with an 80-wide request gives reqx = 100 - 40 =
        // 60.
        int reqx = size.width / 2 - reqSize.width / 2;
        Rectangle reqBounds = new Rectangle(reqx, 0, reqSize.width, reqSize.height);
        // The bounds are computed from zero and then shifted by the client area origin, so insets
        // and the figure's own location are respected.
        reqBounds.translate(offset);
        reqresp.getRequestFigure().setBounds(reqBounds);

        Dimension respSize = reqresp.getResponseFigure().getPreferredSize();

        int respx = (size.width / 2) - (respSize.width / 2);
        // Aligns the response's bottom edge with the figure's bottom edge. In a 300-high figure, a
        // 40-high response starts at y = 260.
        int respy = size.height - respSize.height;
        Rectangle respBounds = new Rectangle(respx, respy, respSize.width, respSize.height);
        respBounds.translate(offset);
        reqresp.getResponseFigure().setBounds(respBounds);

    }


    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        RequestResponseFigure reqresp = (RequestResponseFigure) container;

        IFigure requestFigure = reqresp.getRequestFigure();
        int requestMiddle = FlowDimensionsCalculator.calculateDistanceToMiddleY(requestFigure);
        IFigure responseFigure = reqresp.getResponseFigure();
        int responseMiddle = FlowDimensionsCalculator.calculateDistanceToMiddleY(responseFigure);

        int totHeight = requestMiddle + getRequestResponseDistance() + responseMiddle;
        // The width and height hints are ignored.
        int totWidth = Math.max(requestFigure.getPreferredSize().width, responseFigure.getPreferredSize().width);
        return new Dimension(totWidth, totHeight);
    }


    public int getRequestResponseDistance() {
        return requestResponseDistance;
    }


    public void setRequestResponseDistance(int requestResponseDistance) {
        this.requestResponseDistance = requestResponseDistance;
        // Invalidates so the cached preferred size is recomputed with the new distance.
        invalidate();
    }
}
