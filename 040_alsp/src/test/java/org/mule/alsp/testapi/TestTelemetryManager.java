/*
 * Collects telemetry events in per-key blocking queues so tests can wait for an operation to
 * report. The event processor appends each event to the queue for its key and wakes every thread
 * waiting on that queue. tryGetEvent builds a probe event with only URI and message type to get
 * the same key, then either takes the next event or waits and peeks. The timing and telemetry
 * switches are kept per thread and also passed to the superclass.
 */
package org.mule.alsp.testapi;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.mule.alsp.telemetry.TelemetryEvent;
import org.mule.alsp.telemetry.TelemetryManager;
import org.mule.alsp.telemetry.TelemetryMessageTypes;

public class TestTelemetryManager extends TelemetryManager {

    /**
     * Queues are never removed, so an event left unread stays there for the next lookup with the
     * same key.
     */
    private final Map<String, BlockingQueue<TelemetryEvent>> endEvents = new ConcurrentHashMap<>();
    private static final ThreadLocal<Boolean> threadsafeTimingsEnabled = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> threadsafeTelemetryEnabled = new ThreadLocal<>();

    public TestTelemetryManager() {
        super(null);
        // notifyAll wakes callers of tryGetEvent blocked in wait mode on this key's queue.
        eventProcessor = (event) -> {
            if (TestApi.isVerbose()) {
                System.out.println("Processing " + event.getMessageType().name() + " for " + event.getUri());
            }
            if (!endEvents.containsKey(event.key())) {
                BlockingQueue<TelemetryEvent> queue = new LinkedBlockingQueue<>();
                endEvents.put(event.key(), queue);
            }
            endEvents.get(event.key()).add(event);
            BlockingQueue<TelemetryEvent> eventQueue = endEvents.get(event.key());
            synchronized (eventQueue) {
                eventQueue.notifyAll();
            }
            if (TestApi.isVerbose()) {
                System.out.println("Processed " + event.getMessageType().name() + " for " + event.getUri());
            }
            return true;
        };
        // Copies the superclass values into the constructing thread's flags only; other threads
        // read false until they set their own.
        setTimingsEnabled(super.isTimingsEnabled());
        setTelemetryEnabled(super.isTelemetryEnabled());
    }

    public Map<String, BlockingQueue<TelemetryEvent>> getEvents() {
        return endEvents;
    }

    public TelemetryEvent tryGetEvent(String id, long timeLimit,
            TelemetryMessageTypes messageType, boolean poll) throws InterruptedException {
        // Create (or find) the queue which records ended operations

        // Fuzzy the event to find with an empty test event with just the
        // uri and message type
        final TelemetryEvent expected = new TelemetryEvent();
        expected.setUri(id);
        expected.setMessageType(messageType);
        TelemetryEvent actual;
        final String key = expected.key();

        Map<String, BlockingQueue<TelemetryEvent>> events = getEvents();
        if (!events.containsKey(key)) {
            events.put(key, new LinkedBlockingQueue<>());
        }

        actual = null;

        BlockingQueue<TelemetryEvent> queue = events.get(expected.key());
        if (poll) {
            // Waits at least 5000 ms: timeLimit 2000 gives 7000 ms, timeLimit -10000 gives 5000
            // ms; the event is removed, and null comes back on timeout.
            actual = queue.poll(Math.max(5000,
                    timeLimit + 5000),
                    TimeUnit.MILLISECONDS);
        } else {
            synchronized (queue) {
                // Always waits for the next notify or the timeout, even if an event is already
                // queued; peek then returns the head without removing it, or null if the queue is
                // empty.
                queue.wait(Math.max(5000,
                        timeLimit + 5000));
            }
            actual = queue.peek();
        }
        return actual;
    }

    @Override
    public void setTimingsEnabled(boolean timingsEnabled) {
        threadsafeTimingsEnabled.set(timingsEnabled);
        super.setTimingsEnabled(timingsEnabled);
    }

    @Override
    public boolean isTimingsEnabled() {
        // An unset flag on this thread reads false.
        Boolean is = threadsafeTimingsEnabled.get();
        return is != null ? is.booleanValue() : false;
    }

    @Override
    public boolean isTelemetryEnabled() {
        Boolean is = threadsafeTelemetryEnabled.get();
        return is != null ? is.booleanValue() : false;
    }

    @Override
    public void setTelemetryEnabled(boolean telemetryEnabled) {
        threadsafeTelemetryEnabled.set(telemetryEnabled);
        super.setTelemetryEnabled(telemetryEnabled);
    }

    public void removeTimingsEnabled() {
        threadsafeTimingsEnabled.remove();
    }

    public void removeTelemetryEnabled() {
        threadsafeTelemetryEnabled.remove();
    }
}
