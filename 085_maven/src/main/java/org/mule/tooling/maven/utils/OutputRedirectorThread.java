/*
 * Copies text line by line from an input stream to an output stream on its own thread, then
 * signals completion through a callback.
 */
package org.mule.tooling.maven.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class OutputRedirectorThread extends Thread
{

    private InputStream inputStream;
    private OutputStream outputStream;
    private Runnable callback;

    public OutputRedirectorThread(InputStream inputStream, OutputStream outputStream, Runnable callback) {
        super("OutputRedirectorThread");
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.callback = callback;
    }

    @Override
    public void run() {

        BufferedReader br = null;
        PrintWriter pw = null;

        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            pw = new PrintWriter(outputStream);

            // Read and print the streams
            String line = null;
            // Each line is flushed at once; the interrupt flag is checked only after a line
            // arrives, so a blocked readLine is not ended by interrupt.
            while ((line = br.readLine()) != null && !this.isInterrupted()) {
                pw.println(line);
                pw.flush();
            }

        } catch (IOException e) {
            return;
        } finally {
            // Runs on every exit: end of stream, interrupt, or a read error.
            callback.run();
        }
    }

}
