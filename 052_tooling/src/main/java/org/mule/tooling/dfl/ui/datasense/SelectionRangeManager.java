/*
 * Holds one selection range in static fields shared by all instances, and hands it out only while
 * the graphical view is active; otherwise getCurrentRange returns SelectionRange.EMPTY.
 */
package org.mule.tooling.dfl.ui.datasense;

public class SelectionRangeManager
{

    private static SelectionRange currentRange;
    private static boolean inGraphicalView;

    public void setCurrentRange(int line, int offset, int lenght)
    {
        currentRange = new SelectionRange(line, offset, lenght);
    }

    public SelectionRange getCurrentRange()
    {
        if (inGraphicalView) {
            return currentRange;
        }
        else {
            return SelectionRange.EMPTY;
        }
    }

    public static void moveToGraphicalView()
    {
        inGraphicalView = true;
    }

    public static void moveToCodeView()
    {
        inGraphicalView = false;
    }
}
