/*
 * Serves a fixed list of error items, given at construction, to consumers of IErrorListProvider
 * such as ErrorListDialog.
 */
package org.mule.tooling.ui.widgets.errors;

import java.util.List;

public class DefaultErrorListProvider implements IErrorListProvider {
    private final List<ErrorItem> issues;

    public DefaultErrorListProvider(List<ErrorItem> issues) {
        this.issues = issues;
    }

    @Override
    public List<ErrorItem> getIssues() {
        // Returns the very list given to the constructor, so later changes to that list show
        // through.
        return issues;
    }
}
