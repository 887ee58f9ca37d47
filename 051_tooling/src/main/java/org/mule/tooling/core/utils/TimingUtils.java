/*
 * Measures how long suppliers take using System.nanoTime and prints the results, either once per
 * call through dumpTiming or accumulated over many calls in a Stats object. All printing goes
 * through dumpMessage. By default it prefixes the current thread and time, and it writes to
 * standard output when no printer is given.
 */
package org.mule.tooling.core.utils;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class TimingUtils {

    public static class Stats {

        /**
         * Counters are updated only by evaluate, and times are in nanoseconds.
         */
        private int invocations;
        private long totalTime;
        private String label;

        public Stats(String label) {
            this.label = label;
        }

        public <T> T evaluate(Supplier<T> computation) {
            return evaluate(computation, 500, null, null);
        }

        public <T> T evaluate(Supplier<T> computation, int multiple, Supplier<String> messageSupplier, Consumer<String> printer) {
            // The count is checked after it is incremented, so with the default multiple of 500 a
            // line is printed on the 500th, 1000th and later invocations.
            return evaluate(computation, () -> invocations % multiple == 0, messageSupplier, printer);
        }

        public <T> T evaluate(Supplier<T> computation, Supplier<Boolean> showTiming, Supplier<String> messageSupplier, Consumer<String> printer) {
            long before = System.nanoTime();
            T value = computation.get();
            long after = System.nanoTime();
            totalTime += after - before;
            invocations ++;
            if (showTiming.get()) {
                // A null message supplier falls back to toString. The identity formatter means
                // Stats lines carry no thread or time prefix.
                dumpMessage(Optional.ofNullable(messageSupplier).orElse(this::toString).get(), Function.identity(), printer);
            }
            return value;
        }

        public int getInvocations() {
            return invocations;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public double getAverage() {
            // With no invocations this is 0 divided by 0.0, which gives NaN rather than an
            // exception.
            return totalTime / (double) invocations;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return label + " - invocations: " + invocations + " - totalTime: " + totalTime + " - average: " + getAverage();
        }
    }

    public static <T> T dumpTiming(Supplier<T> computation, Supplier<String> messageSupplier, Consumer<String> printer) {
        long before = System.nanoTime();
        T value = computation.get();
        long after = System.nanoTime();
        dumpTiming(before, after, messageSupplier, printer);
        return value;
    }

    public static void dumpTiming(long before, long after, Supplier<String> messageSupplier, Consumer<String> printer) {
        dumpTiming(before, after, messageSupplier, TimingUtils::formatMessage, printer);
    }

    public static void dumpTiming(long before, long after, Supplier<String> messageSupplier, Function<String, String> formatter, Consumer<String> printer) {
        long delta = after - before;
        double inMillis = delta / 1000000d;
        StringBuffer indicator = new StringBuffer();
        // Appends one star per power of 1000 in the nanosecond delta. For example, 2,500,000 ns
        // prints 2.5ms with "***", while a zero delta prints no star.
        for (; delta > 0; delta /= 1000) {
            indicator.append("*");
        }
        String messageFormat = "{0}: {1} {2}";
        String message = MessageFormat.format(messageFormat, messageSupplier.get(), inMillis + "ms", indicator);
        dumpMessage(message, formatter, printer);
    }

    public static void dumpMessage(String message) {
        dumpMessage(message, null);
    }

    public static void dumpMessage(String message, Consumer<String> printer) {
        dumpMessage(message, TimingUtils::formatMessage, printer);
    }

    public static void dumpMessage(String message, Function<String, String> formatter, Consumer<String> printer) {
        String formattedMessage = formatter.apply(message);
        // A null printer means System.out.println is used.
        Optional.ofNullable(printer).orElse(System.out::println).accept(formattedMessage);
    }

    private static String formatMessage(String message) {
        // Puts the thread's toString and the local time before the message.
        return MessageFormat.format("{0}: {1} - {2}", Thread.currentThread(), LocalDateTime.now(), message);
    }
}
