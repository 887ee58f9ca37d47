/*
 * Wraps another tool bar manager so that what one part of the code contributes through it can
 * later be taken back without touching items others put on the same tool bar. Every call is
 * forwarded to the wrapped manager. The adding calls also record the contribution item in a list,
 * and the removing calls drop it from that list. For the action overloads the wrapped manager
 * builds the item itself, so it is looked up among the wrapped manager's items after the add.
 * dispose walks that list, and a second dispose finds it empty.
 */
package org.mule.tooling.ui.widgets.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManagerOverrides;
import org.eclipse.jface.action.IToolBarManager;

/**
 * A tool bar manager that hands every call on to the one it wraps and remembers the items added through it, so that
 * dispose takes exactly those items off the wrapped tool bar and disposes them (a view's shared tool bar keeps the
 * rest).
 */
public class DisposableToolbarManager implements IToolBarManager {

    private final IToolBarManager delegate;
    /**
     * Items contributed through this manager, in the order they were added.
     */
    private final List<IContributionItem> added = new ArrayList<>();

    public DisposableToolbarManager(IToolBarManager delegate) {
        this.delegate = delegate;
    }

    /**
     * Removes the items added through this manager from the wrapped one and disposes them.
     */
    public void dispose() {
        // Each item is taken off the wrapped manager before it is disposed, so the tool bar never
        // keeps an item whose widgets are gone.
        for (IContributionItem item : added) {
            delegate.remove(item);
            item.dispose();
        }
        // Clearing the list means a later dispose leaves the tool bar's items alone; update(true)
        // forces the wrapped tool bar to rebuild its widgets without the removed items.
        added.clear();
        delegate.update(true);
    }

    private IContributionItem remember(IContributionItem item) {
        added.add(item);
        return item;
    }

    /**
     * Matches by identity of the action and returns the first ActionContributionItem holding it,
     * or null when no item wraps it.
     */
    private IContributionItem itemOf(IAction action) {
        for (IContributionItem item : delegate.getItems()) {
            if (item instanceof org.eclipse.jface.action.ActionContributionItem
                    && ((org.eclipse.jface.action.ActionContributionItem) item).getAction() == action) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void add(IAction action) {
        delegate.add(action);
        // The item is looked up only after the add because the wrapped manager creates it; when
        // none is found nothing is remembered, and dispose will not remove that action.
        IContributionItem item = itemOf(action);
        if (item != null) {
            remember(item);
        }
    }

    @Override
    public void add(IContributionItem item) {
        // remember returns its argument, so the item is recorded before the wrapped manager sees
        // it.
        delegate.add(remember(item));
    }

    @Override
    public void appendToGroup(String groupName, IAction action) {
        delegate.appendToGroup(groupName, action);
        IContributionItem item = itemOf(action);
        if (item != null) {
            remember(item);
        }
    }

    @Override
    public void appendToGroup(String groupName, IContributionItem item) {
        delegate.appendToGroup(groupName, remember(item));
    }

    @Override
    public IContributionItem find(String id) {
        return delegate.find(id);
    }

    @Override
    public IContributionItem[] getItems() {
        return delegate.getItems();
    }

    @Override
    public IContributionManagerOverrides getOverrides() {
        return delegate.getOverrides();
    }

    @Override
    public void insertAfter(String id, IAction action) {
        delegate.insertAfter(id, action);
        IContributionItem item = itemOf(action);
        if (item != null) {
            remember(item);
        }
    }

    @Override
    public void insertAfter(String id, IContributionItem item) {
        delegate.insertAfter(id, remember(item));
    }

    @Override
    public void insertBefore(String id, IAction action) {
        delegate.insertBefore(id, action);
        IContributionItem item = itemOf(action);
        if (item != null) {
            remember(item);
        }
    }

    @Override
    public void insertBefore(String id, IContributionItem item) {
        delegate.insertBefore(id, remember(item));
    }

    @Override
    public boolean isDirty() {
        return delegate.isDirty();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void markDirty() {
        delegate.markDirty();
    }

    @Override
    public void prependToGroup(String groupName, IAction action) {
        delegate.prependToGroup(groupName, action);
        IContributionItem item = itemOf(action);
        if (item != null) {
            remember(item);
        }
    }

    @Override
    public void prependToGroup(String groupName, IContributionItem item) {
        delegate.prependToGroup(groupName, remember(item));
    }

    @Override
    public IContributionItem remove(String id) {
        // An item removed here is no longer in the list, so dispose will not dispose it.
        IContributionItem item = delegate.remove(id);
        added.remove(item);
        return item;
    }

    @Override
    public IContributionItem remove(IContributionItem item) {
        added.remove(item);
        return delegate.remove(item);
    }

    @Override
    public void removeAll() {
        // The list is cleared because the wrapped removeAll takes every item off, including those
        // added by others.
        added.clear();
        delegate.removeAll();
    }

    @Override
    public void update(boolean force) {
        delegate.update(force);
    }
}
