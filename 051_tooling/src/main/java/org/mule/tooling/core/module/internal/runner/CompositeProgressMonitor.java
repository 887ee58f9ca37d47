/*
 * Fans each progress call out to all appended monitors. It records every call except worked so
 * that a monitor appended later gets the same calls replayed, followed by the accumulated work.
 * Cancellation spreads in two ways: isCanceled marks every monitor once any one of them is
 * cancelled, and cancelling a CancellingProgressMonitor cancels all the others. A monitor appended
 * after cancellation is only cancelled and never added.
 */
package org.mule.tooling.core.module.internal.runner;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.module.runner.CancellingProgressMonitor;

public class CompositeProgressMonitor implements IProgressMonitor {

    /**
     * Calls recorded in order, such as beginTask, subTask, internalWorked, setCanceled and done,
     * used to bring late monitors up to date.
     */
    private List<Consumer<IProgressMonitor>> actions;
    /**
     * Running total of worked units. It is replayed as a single worked call instead of being
     * recorded call by call.
     */
    private int currentWorked;
    private List<IProgressMonitor> monitors = Collections.synchronizedList(new LinkedList<>());

    public CompositeProgressMonitor() {
        actions = Collections.synchronizedList(new LinkedList<>());
        currentWorked = 0;
    }

    /**
     * A late monitor is caught up first by replaying the recorded calls, then by one worked call
     * for the total. Example: after beginTask("x",10), worked(3) and worked(2), a new monitor
     * receives beginTask("x",10) and then worked(5).
     */
    public void append(IProgressMonitor monitor) {
        if (!this.isCanceled()) {
            this.monitors.add(monitor);
            if (monitor instanceof CancellingProgressMonitor) {
                CancellingProgressMonitor cancellingProgressMonitor = (CancellingProgressMonitor) monitor;
                cancellingProgressMonitor.addCancelListener((b) -> {
                    if (b) {
                        monitors.stream().filter(m -> m != cancellingProgressMonitor).forEach(m -> m.setCanceled(b));
                    }
                });
            }
            this.actions.forEach(a -> a.accept(monitor));
            monitor.worked(currentWorked);
        }else{
            monitor.setCanceled(true);
        }
    }

    private void dispatch(Consumer<IProgressMonitor> consumer, boolean recordAction) {
        if (recordAction) {
            this.actions.add(consumer);
        }
        this.monitors.forEach(consumer);
    }

    private void dispatch(Consumer<IProgressMonitor> consumer) {
        this.dispatch(consumer, true);
    }

    @Override
    public void beginTask(String name, int totalWork) {
        this.dispatch((m) -> m.beginTask(name, totalWork));
    }

    @Override
    public void done() {
        this.dispatch((m) -> m.done());
    }

    @Override
    public void internalWorked(double work) {
        this.dispatch((m) -> m.internalWorked(work));
    }

    /**
     * Has a side effect: if any monitor is cancelled, every monitor not yet cancelled is set
     * cancelled before the result is returned.
     */
    @Override
    public boolean isCanceled() {
        boolean cancelled = monitors.stream().anyMatch(m -> m.isCanceled());
        if(cancelled){
            monitors.stream().filter(m -> !m.isCanceled()).forEach(m -> m.setCanceled(true));
        }
        return cancelled;
    }

    @Override
    public void setCanceled(boolean value) {
        this.dispatch((m) -> m.setCanceled(value));
    }

    @Override
    public void setTaskName(String name) {
        this.dispatch((m) -> m.setTaskName(name));
    }

    @Override
    public void subTask(String name) {
        this.dispatch((m) -> m.subTask(name));
    }

    @Override
    public void worked(int work) {
        // Only the total is kept, so replay sends one summed call and the recorded actions list
        // does not grow with each work step.
        this.currentWorked += work;
        this.dispatch((m) -> m.worked(work), false);
    }

}
