/*
 * Receives per-file upload and download events, with a byte count per chunk and the total length
 * when a download starts.
 */
package org.mule.tooling.remotecodesign;

import java.nio.file.Path;

public interface RemoteCodesignProgressListener {
    void uploadStarted(Path file);

    void uploadProgress(Path file, int read);

    void uploadEnded(Path file);

    void downloadProgress(Path file, int read);

    void downloadStarted(Path file, long length);

    void downloadEnded(Path file);
}
