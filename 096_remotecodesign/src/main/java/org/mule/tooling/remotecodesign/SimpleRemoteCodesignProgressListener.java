package org.mule.tooling.remotecodesign;

import java.nio.file.Path;

/**
 * Adds up the per-chunk byte counts of one transfer and reports start and end as plain messages;
 * subclasses decide where the messages go.
 */
public abstract class SimpleRemoteCodesignProgressListener implements RemoteCodesignProgressListener {
    private long uploaded;
    private long downloaded;
    private long expectedDownload;

    protected abstract void info(String message);

    protected abstract void warn(String s, Throwable throwable);

    @Override
    public void uploadStarted(Path file) {
        uploaded = 0;
        info("Remote codesign: uploading " + file);
    }

    @Override
    public void uploadProgress(Path file, int read) {
        uploaded += read;
    }

    @Override
    public void uploadEnded(Path file) {
        info("Remote codesign: uploaded " + uploaded + " bytes of " + file);
    }

    @Override
    public void downloadStarted(Path file, long length) {
        downloaded = 0;
        expectedDownload = length;
        info("Remote codesign: downloading " + file + (length >= 0 ? " (" + length + " bytes)" : ""));
    }

    @Override
    public void downloadProgress(Path file, int read) {
        downloaded += read;
    }

    @Override
    public void downloadEnded(Path file) {
        // A negative length means the service did not announce one, so there is nothing to compare.
        if (expectedDownload >= 0 && downloaded != expectedDownload) {
            warn("Remote codesign: received " + downloaded + " bytes for " + file + " but the service announced " + expectedDownload, null);
        } else {
            info("Remote codesign: downloaded " + downloaded + " bytes to " + file);
        }
    }
}
