/*
 * Holds up to four overlay icons, one per corner of a figure, and returns them by position, either
 * singly or wrapped in a one-element list. The fields are set only by the four-argument
 * constructor. The no-argument constructor leaves every corner null.
 */
package org.mule.tooling.messageflow.figuredecorator;

import java.util.Collections;
import java.util.List;

public class DefaultFigureDecorator implements IFigureDecorator {

    private OverlayIcon bottomLeft;
    private OverlayIcon topLeft;
    private OverlayIcon topRight;
    private OverlayIcon bottomRight;

    public DefaultFigureDecorator(OverlayIcon bottomLeft, OverlayIcon topLeft, OverlayIcon topRight, OverlayIcon bottomRight) {
        this.bottomLeft = bottomLeft;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
    }

    public DefaultFigureDecorator() {}

    /**
     * OUTSIDE has no icon here and returns null. A corner that was never set also returns null, so
     * null is a normal answer, not an error.
     */
    @Override
    public OverlayIcon getOverlay(FigureDecoratorPosition pos) {
        switch (pos) {
            case BOTTOM_LEFT:
                return bottomLeft;
            case BOTTOM_RIGHT:
                return bottomRight;
            case TOP_LEFT:
                return topLeft;
            case TOP_RIGHT:
                return topRight;
            case OUTSIDE:
                return null;
            default:
                throw new RuntimeException("Invalid figure decorator position");
        }
    }


    /**
     * Unlike getOverlay, OUTSIDE has no case here, so it falls to the default branch and throws.
     * An unset corner still comes back as a list holding a single null.
     */
    @Override
    public List<OverlayIcon> getOverlayList(FigureDecoratorPosition pos) {

        switch (pos) {
            case BOTTOM_LEFT:
                return Collections.singletonList(bottomLeft);
            case BOTTOM_RIGHT:
                return Collections.singletonList(bottomRight);
            case TOP_LEFT:
                return Collections.singletonList(topLeft);
            case TOP_RIGHT:
                return Collections.singletonList(topRight);
            default:
                throw new RuntimeException("Invalid figure decorator position");
        }
    }
}
