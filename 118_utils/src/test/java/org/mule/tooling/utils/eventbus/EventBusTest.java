/*
 * Exercises EventBus dispatch in four ways. Types created from the same id are one instance.
 * Listeners run from the lowest priority number up. An event fired from inside a handler is
 * delivered only after the current event reaches every listener. A throwing handler does not stop
 * the others, and a listener removed by reference or by its registration handle gets nothing more.
 */
package org.mule.tooling.utils.eventbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventBusTest {

    interface Listener extends IEventHandler {
        void on(String message);
    }

    /**
     * EventType.id returns one instance per id, so MESSAGE and MESSAGE_AGAIN are the same object,
     * as the first test asserts.
     */
    static final EventType<Listener> MESSAGE = EventType.id("TEST_MESSAGE");
    // a second constant declared elsewhere under the same id
    static final EventType<Listener> MESSAGE_AGAIN = EventType.<Listener>id("TEST_MESSAGE");

    /**
     * An event that carries a string; dispatch hands its text to each Listener registered for
     * MESSAGE.
     */
    static class Message implements IEvent<Listener> {
        final String text;

        Message(String text) {
            this.text = text;
        }

        @Override
        public EventType<Listener> getAssociatedType() {
            return MESSAGE;
        }

        @Override
        public void dispatch(Listener handler) {
            handler.on(text);
        }
    }

    @Test
    void dispatchesByPriorityToListenersOfTheSameId() {
        EventBus bus = new EventBus();
        List<String> received = new ArrayList<>();
        // This listener is registered first, but its priority of 10 makes it run after the one
        // with -5.
        bus.registerListener(MESSAGE_AGAIN, m -> received.add("late:" + m), 10);
        bus.registerListener(MESSAGE, m -> received.add("early:" + m), -5);
        // This listener is under another id, so the MESSAGE event must not reach it.
        bus.registerListener(EventType.<Listener>id("OTHER"), m -> received.add("other:" + m));

        bus.fireEvent(new Message("a"));

        assertSame(MESSAGE, MESSAGE_AGAIN);
        assertEquals(List.of("early:a", "late:a"), received);
    }

    @Test
    void eventsFiredByAHandlerRunAfterTheCurrentOne() {
        EventBus bus = new EventBus();
        List<String> received = new ArrayList<>();
        // On "outer" this handler fires a nested event. The expected order shows that the nested
        // event is delivered only after "second" has seen "outer".
        bus.registerListener(MESSAGE, m -> {
            received.add("first:" + m);
            if (m.equals("outer")) {
                bus.fireEvent(new Message("inner"));
            }
        }, 0);
        bus.registerListener(MESSAGE, m -> received.add("second:" + m), 1);

        bus.fireEvent(new Message("outer"));

        assertEquals(List.of("first:outer", "second:outer", "first:inner", "second:inner"), received);
    }

    @Test
    void failingHandlerDoesNotStopOthersAndUnregisteredOnesGetNothing() {
        EventBus bus = new EventBus();
        List<String> received = new ArrayList<>();
        Listener removed = m -> received.add("removed:" + m);
        // This handler throws on every event, and the expected result shows the bus carries on
        // with the remaining listeners.
        bus.registerListener(MESSAGE, m -> {
            throw new IllegalStateException("boom");
        }, 0);
        bus.registerListener(MESSAGE, removed, 1);
        EventRegistrationHandler registration = bus.registerListener(MESSAGE, m -> received.add("kept:" + m), 2);

        // Removing the listener by reference here, and through the registration handle below, both
        // stop delivery: "removed" sees neither event and "kept" sees only "x".
        bus.unRegisterListener(MESSAGE, removed);
        bus.fireEvent(new Message("x"));
        registration.unregister();
        bus.fireEvent(new Message("y"));

        assertEquals(List.of("kept:x"), received);
    }
}
