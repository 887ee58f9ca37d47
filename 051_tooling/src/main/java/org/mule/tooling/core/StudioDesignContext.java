/*
 * Holds the project and editing scope that design-time code reads as its current context. The
 * project is held only through a weak reference, and clearing resets the scope to APP.
 * updateContext clears before it sets, which is what lets setMuleProject accept a new project.
 * dispose asks the provider to empty the calling thread's slot, then clears.
 */
package org.mule.tooling.core;

import java.lang.ref.WeakReference;

import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;

public class StudioDesignContext {
    protected WeakReference<IMuleProject> muleProjectRef;
    private StudioDesignContextProvider studioDesignContextProvider;
    private EditingScope editingScope = EditingScope.APP;


    public StudioDesignContext(StudioDesignContextProvider studioDesignContextProvider) {
        this.studioDesignContextProvider = studioDesignContextProvider;
    }

    public synchronized void updateContext(IMuleProject muleProject, EditingScope editingContext) {
        clear();
        setMuleProject(muleProject);
        setEditingScope(editingContext);
    }

    private void setMuleProject(IMuleProject currentMuleProject) {
        // A second project is rejected only while the earlier one is still reachable; after
        // clear() or garbage collection, get() returns null and the new reference replaces it.
        if (muleProjectRef != null && muleProjectRef.get() != null) {
            throw new RuntimeException("muleProject was already set");
        }
        muleProjectRef = new WeakReference<>(currentMuleProject);
    }

    private void setEditingScope(EditingScope editionContext) {
        this.editingScope = editionContext;
    }

    public synchronized IMuleProject getMuleProject() {
        if (muleProjectRef != null) {
            return this.muleProjectRef.get();
        }
        return null;
    }

    public synchronized EditingScope getEditingScope() {
        return editingScope;
    }


    public synchronized void dispose() {
        this.studioDesignContextProvider.remove(this);
        clear();
    }

    private void clear() {
        if (this.muleProjectRef != null) {
            this.muleProjectRef.clear();
        }
        this.editingScope = EditingScope.APP;
    }
}
