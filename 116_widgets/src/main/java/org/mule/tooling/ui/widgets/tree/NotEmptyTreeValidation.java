/*
 * Reports an error through the logger when the tree has no checked element, and an ok message
 * otherwise, passing the same code to both calls; the tree's checked elements are read from its
 * model.
 */
package org.mule.tooling.ui.widgets.tree;

import org.apache.commons.lang.ArrayUtils;
import org.mule.tooling.ui.widgets.dialog.IEditorMessageLogger;

public class NotEmptyTreeValidation implements ITreeSelectionValidation
{

    private static final int EMPTY_CHECKED = 3;
    private String name;
    private IEditorMessageLogger logger;
    private SelectAllFilteredTree<?> tree;

    public NotEmptyTreeValidation(SelectAllFilteredTree<?> tree,String name, IEditorMessageLogger logger)
    {
        this.tree = tree;
        this.name = name;
        this.logger = logger;
    }

    @Override
    public void validateSelection()
    {
        // isEmpty is true for both a null and a zero-length array.
        if (ArrayUtils.isEmpty(tree.getCheckedElements()))
        {
            logger.errorMessage(tree,name + " no element was checked.", EMPTY_CHECKED);
        }
        else
        {
            logger.okMessage(tree, EMPTY_CHECKED);
        }
    }
}
