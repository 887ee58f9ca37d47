/*
 * Flattens a draw2d figure tree into a list, each figure placed before all of its descendants.
 */
package org.mule.tooling.messageflow.util;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.IFigure;

public class GetAllFigureChildren implements Function<IFigure, List<IFigure>> {

  @Override
  public List<IFigure> apply(IFigure input) {

    // Recurses through transformAndConcat with a new instance per level; for A with children B
    // (holding C) and D the result is A, B, C, D. A null child list yields just the figure.
    if (input.getChildren() != null) {
      FluentIterable<? extends IFigure> iterableChildren = FluentIterable.from(input.getChildren());
      List<IFigure> figureList = new ArrayList<IFigure>();
      figureList.add(input);
      figureList.addAll(iterableChildren.transformAndConcat(new GetAllFigureChildren()).toList());
      return figureList;
    } else {
      return Arrays.asList(input);
    }
  }

}
