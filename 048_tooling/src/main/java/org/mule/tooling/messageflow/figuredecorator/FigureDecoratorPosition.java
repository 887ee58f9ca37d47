/*
 * The places an overlay can take: the four corners of a figure, or OUTSIDE.
 */
package org.mule.tooling.messageflow.figuredecorator;

public enum FigureDecoratorPosition {
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP_LEFT,
        TOP_RIGHT,
        OUTSIDE;
}
