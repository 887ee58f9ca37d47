/*
 * Builds Runnables that close a fixed group of resources each time they run.
 */
package org.mule.tooling.maven.utils;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

public class RunnableUtils
{

    public static Runnable newRunnableClosing(final Closeable... closeables)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                for (Closeable closeable : closeables)
                {
                    // closeQuietly skips null entries and swallows IOExceptions, so one failing
                    // close does not stop the others.
                    IOUtils.closeQuietly(closeable);
                }
            }
        };
    }

}
