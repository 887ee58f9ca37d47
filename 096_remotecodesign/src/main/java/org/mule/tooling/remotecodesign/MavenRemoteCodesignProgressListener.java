/*
 * Sends progress messages to the Maven log given at construction, as info lines and as warnings
 * that carry their cause.
 */
package org.mule.tooling.remotecodesign;

import org.apache.maven.plugin.logging.Log;

public class MavenRemoteCodesignProgressListener extends SimpleRemoteCodesignProgressListener {
    private final Log log;

    public MavenRemoteCodesignProgressListener(Log log) {
        this.log = log;
    }

    @Override
    protected void info(String message) {
        log.info(message);
    }

    @Override
    protected void warn(String s, Throwable throwable) {
        log.warn(s, throwable);
    }
}
