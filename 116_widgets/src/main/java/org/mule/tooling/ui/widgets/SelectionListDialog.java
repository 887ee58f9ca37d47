/*
 * A dialog that lists the elements given to `setElements` in a single-selection list, drawn by the
 * label provider passed at construction. `setElements` and `setTooltip` must be called before the
 * dialog area is created, because `createListArea` reads both at that point to size the list and
 * set its tooltip. When OK is pressed, `computeResult` stores the selected element as a
 * one-element result.
 */
package org.mule.tooling.ui.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class SelectionListDialog extends SelectionStatusDialog
{
    private ListViewer possibilities;
    private IBaseLabelProvider labelProvider;
    private String tooltip;
    /**
     * Starts as an empty list so the list area can be built even if `setElements` is never called.
     */
    private List<?> content;

    public SelectionListDialog(Shell parent, IBaseLabelProvider labelProvider)
    {
        super(parent);
        if (labelProvider == null)
            throw new IllegalArgumentException("SelectionListDialog#labelProvider cannot be null");
        this.labelProvider = labelProvider;
        this.content = new ArrayList<>();
        this.tooltip = null;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The message area is created before the list, so it appears above it.
        Composite contents = (Composite) super.createDialogArea(parent);
        createMessageArea(contents);
        this.possibilities = createListArea(contents);
        return parent;
    }

    private ListViewer createListArea(Composite contents)
    {
        ListViewer possibilities = new ListViewer(contents, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
        GridData data = new GridData();
        // Leaves room for every element plus five extra lines. For example, 3 elements give a
        // height of 8 lines.
        data.heightHint = convertHeightInCharsToPixels(content.size() + 5);
        data.grabExcessVerticalSpace = true;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        possibilities.getControl().setLayoutData(data);
        if (tooltip != null)
            possibilities.getControl().setToolTipText(tooltip);
        // The content provider accepts only a `List` input and hands its elements to the viewer as
        // an array. Any other input type throws.
        possibilities.setContentProvider(new IStructuredContentProvider()
        {
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }

            @Override
            public Object[] getElements(Object inputElement)
            {
                if (!(inputElement instanceof List<?>))
                {
                    throw new IllegalArgumentException("SelectionDialog should receive List as content");
                }
                List<?> elements = (List<?>) inputElement;
                return elements.toArray(new Object[elements.size()]);
            }

            @Override
            public void dispose()
            {
            }
        });
        possibilities.setLabelProvider(labelProvider);
        possibilities.setInput(content);
        return possibilities;
    }

    /**
     * Called by `SelectionStatusDialog` when OK is pressed. With nothing selected, `setResult` is
     * not called and the previous result stays.
     */
    protected void computeResult()
    {
        IStructuredSelection selection = (IStructuredSelection) possibilities.getSelection();
        if (!selection.isEmpty())
        {
            Object selectedElement = selection.getFirstElement();
            List<Object> result = new ArrayList<>();
            result.add(selectedElement);
            setResult(result);
        }
    }

    public void setElements(List<?> content)
    {
        if (content == null)
            throw new IllegalArgumentException("SelectionListDialog#content cannot be null");
        // Keeps the caller's list itself rather than a copy, and a null list is rejected.
        this.content = content;
    }

    public void setTooltip(String tooltip)
    {
        // Null leaves the list without a tooltip.
        this.tooltip = tooltip;
    }


}
