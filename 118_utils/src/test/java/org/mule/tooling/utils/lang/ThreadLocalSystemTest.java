/*
 * Checks three things about ThreadLocalSystem: it redirects System.out into the given stream, it
 * gives the calling thread its own system properties that other threads cannot see, and dispose
 * puts the original stream and Properties object back.
 */
package org.mule.tooling.utils.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ThreadLocalSystemTest {

    @Test
    void outputAndPropertiesArePerThreadUntilDisposed() throws Exception {
        // These are kept so that, after dispose, the test can assert the very same stream and
        // Properties objects are back in place.
        PrintStream originalOut = System.out;
        Properties originalProperties = System.getProperties();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ThreadLocalSystem system = ThreadLocalSystem.get(out, new ByteArrayOutputStream());
        AtomicReference<String> seenByOtherThread = new AtomicReference<>("unset");
        try {
            system.getProperties().setProperty("tls.test", "mine");
            System.out.print("hello");
            System.out.flush();

            // Another thread reads the property while the override is active and sees null, not
            // "mine".
            Thread other = new Thread(() -> seenByOtherThread.set(System.getProperty("tls.test")));
            other.start();
            other.join();

            assertEquals("mine", System.getProperty("tls.test"));
        } finally {
            // This is in finally so that System.out and the properties are restored even when an
            // assertion fails.
            system.dispose();
        }

        assertNull(seenByOtherThread.get());
        assertEquals("hello", out.toString(StandardCharsets.UTF_8));
        assertSame(originalOut, System.out);
        assertSame(originalProperties, System.getProperties());
        // The property set through the thread's own copy never reached the real system properties.
        assertNull(System.getProperty("tls.test"));
    }
}
