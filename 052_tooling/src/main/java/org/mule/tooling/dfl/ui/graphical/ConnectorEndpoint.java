/*
 * Value object pairing a left and a right tree item, with equality and hashing over both items so
 * that equal pairs hash alike.
 */
package org.mule.tooling.dfl.ui.graphical;

import org.eclipse.swt.widgets.TreeItem;

public class ConnectorEndpoint
{
    private TreeItem leftTreeItem;
    private TreeItem rightTreeItem;

    public ConnectorEndpoint(TreeItem leftTreeItem, TreeItem rightTreeItem)
    {
        this.leftTreeItem = leftTreeItem;
        this.rightTreeItem = rightTreeItem;
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier fold with 0 for a null item; order counts, so (a, b) and
        // (b, a) usually get different hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((leftTreeItem == null) ? 0 : leftTreeItem.hashCode());
        result = prime * result + ((rightTreeItem == null) ? 0 : rightTreeItem.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals a plain
        // ConnectorEndpoint.
        if (getClass() != obj.getClass())
            return false;
        ConnectorEndpoint other = (ConnectorEndpoint) obj;
        if (leftTreeItem == null)
        {
            if (other.leftTreeItem != null)
                return false;
        }
        else if (!leftTreeItem.equals(other.leftTreeItem))
            return false;
        if (rightTreeItem == null)
        {
            if (other.rightTreeItem != null)
                return false;
        }
        else if (!rightTreeItem.equals(other.rightTreeItem))
            return false;
        return true;
    }
}
