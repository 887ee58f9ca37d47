/*
 * Redirects System.out, System.err and the system properties to per-thread values, with a
 * reference count. The first get creates the shared instance and installs its thread-local streams
 * and properties into System. Every get gives the calling thread new print streams over the given
 * outputs and a copy of the original properties, then increments the count. dispose clears the
 * calling thread's values; when the count reaches zero, it puts the streams and properties back
 * into System and drops the instance.
 */
package org.mule.tooling.utils.lang;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadLocalSystem {

  private static volatile ThreadLocalSystem instance;
  /**
   * Also used as the monitor for get and dispose, so creating the instance, installing it and
   * changing the count happen as one step.
   */
  private static final AtomicInteger userCount = new AtomicInteger(0);

  private final ThreadLocalPrintStream threadLocalOut;
  private final ThreadLocalPrintStream threadLocalErr;
  private final Properties originalProperties;
  private final ThreadLocalProperties threadLocalProperties;

  private ThreadLocalSystem() {
    this.threadLocalOut = new ThreadLocalPrintStream(System.out);
    this.threadLocalErr = new ThreadLocalPrintStream(System.err);
    this.originalProperties = System.getProperties();
    this.threadLocalProperties = new ThreadLocalProperties(originalProperties);
  }

  /**
   * Each call must be matched by one dispose, or the count never returns to zero and System keeps
   * the thread-local streams.
   */
  public static ThreadLocalSystem get(OutputStream out, OutputStream err) {
    synchronized (userCount) {
      ThreadLocalSystem tlSystem = instance;
      if (tlSystem == null) {
        tlSystem = new ThreadLocalSystem();
        tlSystem.initialize(out, err);

        // The System streams are captured in the constructor before being replaced here, so they
        // become the defaults for threads without their own stream.
        System.setOut(tlSystem.getOut());
        System.setErr(tlSystem.getErr());
        System.setProperties(tlSystem.getProperties());

        instance = tlSystem;
      } else {
        tlSystem.initialize(out, err);
      }

      userCount.incrementAndGet();
      return tlSystem;
    }
  }

  private void initialize(OutputStream out, OutputStream err) {
    getOut().set(new PrintStream(out));
    getErr().set(new PrintStream(err));

    // Copying the entries means this caller's changes to its properties never modify
    // originalProperties.
    Properties propertiesCopy = new Properties();
    propertiesCopy.putAll(originalProperties);
    getProperties().set(propertiesCopy);
  }

  public void dispose() {
    synchronized (userCount) {
      getOut().dispose();
      getErr().dispose();
      getProperties().dispose();

      int users = userCount.decrementAndGet();
      if (users == 0) {
        // The disposes above cleared this thread's stream, so get returns the default stream,
        // which is the System.out captured at creation.
        System.setOut(getOut().get());
        System.setErr(getErr().get());
        System.setProperties(getProperties().get());

        instance = null;
      }
    }
  }

  public ThreadLocalPrintStream getOut() {
    return threadLocalOut;
  }

  public ThreadLocalPrintStream getErr() {
    return threadLocalErr;
  }

  public ThreadLocalProperties getProperties() {
    return threadLocalProperties;
  }
}
