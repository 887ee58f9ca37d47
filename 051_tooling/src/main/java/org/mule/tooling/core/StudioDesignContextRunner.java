/*
 * Runs a callable with a project and editing scope installed as the calling thread's design
 * context, then reinstates whatever thread context was there before. Each entry point follows one
 * sequence: save the current thread context, empty the slot and create a fresh context
 * (preRunWithMuleProject), run the call, then in a finally block dispose the fresh context and put
 * the saved one back (postRunWithMuleProject). Variants differ in how failures surface: silent
 * ones go through SilentRunner, ThrowingCoreException ones pass CoreException through and wrap
 * everything else, and the UI ones run on the SWT display thread.
 */
package org.mule.tooling.core;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.SilentRunner;

public class StudioDesignContextRunner {

    /**
     * Without an explicit scope, the temporary context inherits the scope of the thread's current
     * context, or of the default context when the thread has none; only the project changes.
     */
    public static <T> T runSilentWithMuleProject(Callable<T> call, IMuleProject muleProject, T defaultReturn) {
        StudioDesignContext localThreadContext = MuleCorePlugin.getContextProvider().getLocalThreadContext();
        StudioDesignContext context = preRunWithMuleProject(muleProject, localThreadContext);
        try {
            return SilentRunner.run(call, defaultReturn);
        } finally {
            postRunWithMuleProject(localThreadContext, context);
        }
    }

    /**
     * dispose empties the calling thread's slot before the saved context is reinstalled; when no
     * context existed beforehand the slot stays empty, so getContext falls back to the default
     * context.
     */
    private static void postRunWithMuleProject(StudioDesignContext localThreadContext, StudioDesignContext context) {
        context.dispose();
        if (localThreadContext != null) {
            MuleCorePlugin.getContextProvider().setLocalThreadContext(localThreadContext);
        }
    }

    private static StudioDesignContext preRunWithMuleProject(IMuleProject muleProject, StudioDesignContext localThreadContext) {
        // Example: if the thread already runs under a non-APP scope, the nested call keeps that
        // scope with the new project; with no thread context, the default context's scope is used.
        return preRunWithMuleProject(muleProject, Optional.ofNullable(localThreadContext).orElse(MuleCorePlugin.getContextProvider().getDefaultContext()).getEditingScope(), localThreadContext);
    }

    private static StudioDesignContext preRunWithMuleProject(IMuleProject muleProject, EditingScope editingScope, StudioDesignContext localThreadContext) {
        // The slot must be emptied first because createLocalThread throws IllegalStateException
        // when the thread already has a context; the saved context object is restored later by the
        // caller.
        MuleCorePlugin.getContextProvider().remove(localThreadContext);
        StudioDesignContext context = MuleCorePlugin.createLocalThreadDesignContext(muleProject, editingScope);
        return context;
    }

    /**
     * Adapts a void callable by returning null, so it shares the Callable<Void> overload.
     */
    public static void runSilentWithMuleProject(final SilentRunner.VoidCallable call, IMuleProject muleProject) {
        runSilentWithMuleProject(() -> {
            call.call();
            return null;
        }, muleProject);
    }

    public static void runSilentWithMuleProject(Callable<Void> call, IMuleProject muleProject) {
        runSilentWithMuleProject(call, muleProject, null);
    }

    /**
     * Executes the provided callable logic in the UI thread synchronously
     *
     * @param call Callable Logic to run during UI section
     * @param muleProject focused mule project
     */
    public static void runSilentWithMuleProjectInUI(Callable<Void> call, IMuleProject muleProject) {
       // Delegates unchanged to the syncExec variant, so the caller blocks until the UI thread has
       // run the call.
       syncExecSilentWithMuleProjectInUI(call, muleProject);
    }

    /**
     * Executes the provided callable logic in the UI thread synchronously
     *
     * @param call Callable Logic to run during UI section
     * @param muleProject focused mule project
     */
    public static void syncExecSilentWithMuleProjectInUI(Callable<Void> call, IMuleProject muleProject) {
        // The context is installed in the display thread's slot, not the caller's, so the
        // inherited scope is whatever that UI thread currently has.
        Display.getDefault().syncExec(() -> {
            runSilentWithMuleProject(call, muleProject, null);
        });
    }

    /**
     * Executes the provided callable logic in the UI thread asynchronously
     *
     * @param call Callable Logic to run during UI section
     * @param muleProject focused mule project
     */
    public static void asyncExecSilentWithMuleProjectInUI(Callable<Void> call, IMuleProject muleProject) {
        // asyncExec returns at once; as with the sync variant, the scope is taken from the display
        // thread's context when the runnable runs.
        Display.getDefault().asyncExec(() -> {
            runSilentWithMuleProject(call, muleProject, null);
        });
    }

    /**
     * MuleRuntime.create runs inside the outer SilentRunner call, so its exceptions go to
     * SilentRunner as well.
     */
    public static void runSilentWithProject(final Callable<Void> call, IProject project) {
        SilentRunner.run(() -> {
            IMuleProject muleProject = MuleRuntime.create(project);
            runSilentWithMuleProject(call, muleProject, null);
            return null;
        }, null);

    }

    /**
     * Exceptions from the call propagate unchanged; the finally block still restores the previous
     * thread context.
     */
    public static <T> T runWithMuleProject(Callable<T> call, IMuleProject muleProject) throws Exception {
        StudioDesignContext localThreadContext = MuleCorePlugin.getContextProvider().getLocalThreadContext();
        StudioDesignContext context = preRunWithMuleProject(muleProject, localThreadContext);
        try {
            return call.call();
        } finally {
            postRunWithMuleProject(localThreadContext, context);
        }
    }

    /**
     * Unlike the project-only variants, the given scope replaces the inherited one.
     */
    public static <T> T runWithContext(Callable<T> call, IMuleProject muleProject, EditingScope editingScope) throws Exception {
        StudioDesignContext localThreadContext = MuleCorePlugin.getContextProvider().getLocalThreadContext();
        StudioDesignContext context = preRunWithMuleProject(muleProject, editingScope, localThreadContext);

        try {
            return call.call();
        } finally {
            postRunWithMuleProject(localThreadContext, context);
        }
    }

    public static void runSilentWithContext(Callable<Void> call, IMuleProject muleProject, EditingScope editingScope) {
        SilentRunner.run(() -> {
            runWithContext(call, muleProject, editingScope);
            return null;
        }, null);
    }

    /**
     * Executes the provided callable logic in the UI thread synchronously
     *
     * @param call Callable Logic to run during UI section
     * @param muleProject focused mule project
     * @param editingScope focused tooling context logic
     */
    @Deprecated
    public static void runSilentWithContextInUI(Callable<Void> call, IMuleProject muleProject, EditingScope editingScope) {
        syncExecSilentWithContextInUI(call, muleProject, editingScope);
    }

    /**
     * Executes the provided callable logic in the UI thread synchronously
     *
     * @param call Callable Logic to run during UI section
     * @param muleProject focused mule project
     * @param editingScope focused tooling context logic
     */
    public static void syncExecSilentWithContextInUI(Callable<Void> call, IMuleProject muleProject, EditingScope editingScope) {
        Display.getDefault().syncExec(() -> {
            runSilentWithContext(call, muleProject, editingScope);
        });
    }

    /**
     * Executes the provided callable logic in the UI thread asynchronously
     *
     * @param call Callable Logic to run during UI section
     * @param muleProject focused mule project
     * @param editingScope focused tooling context logic
     */
    public static void asyncExecSilentWithContextInUI(Callable<Void> call, IMuleProject muleProject, EditingScope editingScope) {
        Display.getDefault().asyncExec(() -> {
            runSilentWithContext(call, muleProject, editingScope);
        });
    }

    public static <T> T runWithProjectThrowingCoreException(Callable<T> call, IProject project) throws CoreException {
        StudioDesignContext localThreadContext = MuleCorePlugin.getContextProvider().getLocalThreadContext();
        // MuleRuntime.create is evaluated before the slot is touched, so if it throws, the
        // thread's context is left as it was.
        StudioDesignContext context = preRunWithMuleProject(MuleRuntime.create(project), localThreadContext);
        try {
            return call.call();
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            postRunWithMuleProject(localThreadContext, context);
        }
    }

    public static <T> T runWithContextThrowingCoreException(Callable<T> call, IMuleProject project, EditingScope scope) throws CoreException {
        StudioDesignContext localThreadContext = MuleCorePlugin.getContextProvider().getLocalThreadContext();
        StudioDesignContext context = preRunWithMuleProject(project, scope, localThreadContext);
        try {
            return call.call();
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            postRunWithMuleProject(localThreadContext, context);
        }
    }

    public static void runWithMuleProjectThrowingCoreException(SilentRunner.VoidCallable call, IMuleProject muleProject) throws CoreException {
        // Void adapter that returns null so the generic overload can be reused.
        runWithMuleProjectThrowingCoreException(() -> {
            call.call();
            return null;
        }, muleProject);
    }

    public static <T> T runWithMuleProjectThrowingCoreException(Callable<T> call, IMuleProject muleProject) throws CoreException {
        StudioDesignContext localThreadContext = MuleCorePlugin.getContextProvider().getLocalThreadContext();
        StudioDesignContext context = preRunWithMuleProject(muleProject, localThreadContext);
        try {
            return call.call();
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            postRunWithMuleProject(localThreadContext, context);
        }
    }

    /**
     * Returns the call's result through SilentRunner; the Callable<Void> overload of this name
     * does not use it and goes through runWithContext instead.
     */
    public static <T> T runSilentWithContext(Callable<T> callable, IMuleProject muleProject, EditingScope editingScope, T defaultReturn) {
        StudioDesignContext localThreadContext = MuleCorePlugin.getContextProvider().getLocalThreadContext();
        StudioDesignContext context = preRunWithMuleProject(muleProject, editingScope, localThreadContext);
        try {
            return SilentRunner.run(callable, defaultReturn);
        } finally {
            postRunWithMuleProject(localThreadContext, context);
        }
    }
}
