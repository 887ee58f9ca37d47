/*
 * Callback interface that implementers provide to be told of added history entries.
 */
package org.mule.tooling.ui.widgets.text;

public interface IHistoryItemAddedListener {

    /**
     * Receives the added entry's text; callers get nothing back.
     */
    public void onItemAdded(String script);
}
