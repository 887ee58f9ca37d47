/*
 * A PrintStream that sends each call to a stream chosen per thread. A thread that has never called
 * set uses the default stream given at construction. dispose drops the thread's choice, so later
 * calls from that thread fall back to the default. printf, format and append return the delegate,
 * not this wrapper.
 */
package org.mule.tooling.utils.lang;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

import org.apache.commons.io.output.NullOutputStream;

public class ThreadLocalPrintStream extends PrintStream {

  private final ThreadLocal<PrintStream> streams;

  public ThreadLocalPrintStream(PrintStream defaultStream) {
    // The superclass stream is a null sink, so output that reaches PrintStream's own methods
    // instead of an override is discarded.
    super(new NullOutputStream());
    // The supplier yields defaultStream for any thread without its own value.
    streams = InheritableThreadLocal.withInitial(() -> defaultStream);
  }

  /**
   * Affects only the calling thread. Other threads keep their own stream or the default.
   */
  public void set(PrintStream stream) {
    streams.set(stream);
  }

  public PrintStream get() {
    return streams.get();
  }

  /**
   * Removing the value makes the next get on this thread return defaultStream again.
   */
  public void dispose() {
    streams.remove();
  }

  @Override
  public String toString() {
    return "ThreadLocalPrintStream [streams=" + streams + "]";
  }

  @Override
  public void write(byte[] b) throws IOException {
    streams.get().write(b);
  }

  @Override
  public void flush() {
    streams.get().flush();
  }

  @Override
  public void close() {
    // Closes the current thread's stream, which is the shared default stream if the thread never
    // called set.
    streams.get().close();
  }

  @Override
  public boolean checkError() {
    return streams.get().checkError();
  }

  @Override
  public void write(int b) {
    streams.get().write(b);
  }

  @Override
  public void write(byte[] buf, int off, int len) {
    streams.get().write(buf, off, len);
  }

  @Override
  public void print(boolean b) {
    streams.get().print(b);
  }

  @Override
  public void print(char c) {
    streams.get().print(c);
  }

  @Override
  public void print(int i) {
    streams.get().print(i);
  }

  @Override
  public void print(long l) {
    streams.get().print(l);
  }

  @Override
  public void print(float f) {
    streams.get().print(f);
  }

  @Override
  public void print(double d) {
    streams.get().print(d);
  }

  @Override
  public void print(char[] s) {
    streams.get().print(s);
  }

  @Override
  public void print(String s) {
    streams.get().print(s);
  }

  @Override
  public void print(Object obj) {
    streams.get().print(obj);
  }

  @Override
  public void println() {
    streams.get().println();
  }

  @Override
  public void println(boolean x) {
    streams.get().println(x);
  }

  @Override
  public void println(char x) {
    streams.get().println(x);
  }

  @Override
  public void println(int x) {
    streams.get().println(x);
  }

  @Override
  public void println(long x) {
    streams.get().println(x);
  }

  @Override
  public void println(float x) {
    streams.get().println(x);
  }

  @Override
  public void println(double x) {
    streams.get().println(x);
  }

  @Override
  public void println(char[] x) {
    streams.get().println(x);
  }

  @Override
  public void println(String x) {
    streams.get().println(x);
  }

  @Override
  public void println(Object x) {
    streams.get().println(x);
  }

  /**
   * Returns the thread's stream rather than this wrapper, so chained calls go straight to that
   * stream.
   */
  @Override
  public PrintStream printf(String format, Object... args) {
    return streams.get().printf(format, args);
  }

  @Override
  public PrintStream printf(Locale l, String format, Object... args) {
    return streams.get().printf(l, format, args);
  }

  @Override
  public PrintStream format(String format, Object... args) {
    return streams.get().format(format, args);
  }

  @Override
  public PrintStream format(Locale l, String format, Object... args) {
    return streams.get().format(l, format, args);
  }

  @Override
  public PrintStream append(CharSequence csq) {
    return streams.get().append(csq);
  }

  @Override
  public PrintStream append(CharSequence csq, int start, int end) {
    return streams.get().append(csq, start, end);
  }

  @Override
  public PrintStream append(char c) {
    return streams.get().append(c);
  }

}
