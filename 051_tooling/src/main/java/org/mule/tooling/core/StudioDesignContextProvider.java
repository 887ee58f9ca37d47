/*
 * Hands out the design context for the calling thread: a per-thread context when one is installed
 * in the ThreadLocal, otherwise the single default context created with the provider.
 * createLocalThread refuses to overwrite an existing thread context, so nested callers must empty
 * the slot first, as the runner does. A context's dispose calls back into remove.
 */
package org.mule.tooling.core;

import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;

public class StudioDesignContextProvider {
    private StudioDesignContext defaultContext = new StudioDesignContext(this);
    private ThreadLocal<StudioDesignContext> localContext = new ThreadLocal<>();

    public synchronized StudioDesignContext getContext() {
        StudioDesignContext studioDesignContext = getLocalThreadContext();
        if (studioDesignContext == null) {
            return defaultContext;
        }
        return studioDesignContext;
    }

    public StudioDesignContext getDefaultContext() {
        return defaultContext;
    }

    public synchronized StudioDesignContext createLocalThread(IMuleProject muleProject, EditingScope editingScope) {
        StudioDesignContext studioDesignContext = getLocalThreadContext();
        if (studioDesignContext != null) {
            throw new IllegalStateException("A context for the given thread already existed");
        }
        studioDesignContext = new StudioDesignContext(this);
        setLocalThreadContext(studioDesignContext);
        studioDesignContext.updateContext(muleProject, editingScope);
        return studioDesignContext;
    }

    void setLocalThreadContext(StudioDesignContext studioDesignContext) {
        localContext.set(studioDesignContext);
    }

    StudioDesignContext getLocalThreadContext() {
        return localContext.get();
    }

    /**
     * The argument is not consulted; the calling thread's slot is cleared whichever context is
     * passed.
     */
    void remove(StudioDesignContext studioDesignContext) {
        localContext.remove();
    }
}
