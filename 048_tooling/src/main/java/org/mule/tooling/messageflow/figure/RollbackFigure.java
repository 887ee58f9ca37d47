/*
 * Adds a second compartment to a scope figure, for the steps that run once redelivery is
 * exhausted. The compartment uses a GreedyFlowLayout and is appended after the scope's content
 * through addToSuper. It ends with a title bar border carrying its label.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.TitleBarBorder;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class RollbackFigure extends ScopeFigure
{
    private Figure redeliveryFigure = new Figure();


    public RollbackFigure(MessageFlowEntity scope, boolean allowEdit)
    {
        super(scope, allowEdit);
        // Add a new compartment for the 'redelivery exhausted' code
        GreedyFlowLayout layout = new GreedyFlowLayout(false);
        redeliveryFigure.setLayoutManager(layout);
        MarginBorder margin = new MarginBorder(5);
        redeliveryFigure.setBorder(margin);

        super.addToSuper(redeliveryFigure, null, -1);
        TitleBarBorder titleBorder = new TitleBarBorder();
        titleBorder.setLabel("Redelivery exhaused");
        // This title bar border takes the place of the margin border set above.
        redeliveryFigure.setBorder(titleBorder);

    }

}
