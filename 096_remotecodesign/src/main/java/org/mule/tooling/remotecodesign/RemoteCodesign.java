/*
 * Sends the input file to a code-signing service as a multipart HTTP POST and saves the response
 * body as the output file. Progress reaches the listener through two stream wrappers. One wraps
 * the request body and counts bytes as the file part is written. The other wraps the response
 * stream and counts bytes as they are read. Upload events fire while the request is sent, and
 * download events fire afterwards.
 */
package org.mule.tooling.remotecodesign;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class RemoteCodesign {
    private final Path input;
    private final Path output;
    private final URI codesignServiceUri;
    private final RemoteCodesignProgressListener progressListener;

    public RemoteCodesign(Path input, Path output, URI codesignServiceUri, RemoteCodesignProgressListener progressListener) {
        this.input = input;
        this.output = output;
        this.codesignServiceUri = codesignServiceUri;
        this.progressListener = progressListener;
    }

    /**
     * Try-with-resources closes the client, the response and the content stream, innermost first,
     * even when a step throws.
     */
    public void execute() throws IOException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost request = new HttpPost(codesignServiceUri);
            request.setEntity(MultipartEntityBuilder.create()
                    .addPart("file", new InputFileBody())
                    .build());
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                try (InputStream content = response.getEntity().getContent()) {
                    // Reports the number of bytes read while the signed file is downloaded
                    FilterInputStream inputStream = new FilterInputStream(content) {
                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            int result = super.read(b, off, len);
                            // read returns -1 at end of stream, so only positive counts are passed
                            // on, and a zero-length read reports nothing.
                            if (result > 0) {
                                progressListener.downloadProgress(output, result);
                            }
                            return result;
                        }
                    };
                    // The entity length is -1 when the server sends no length, so listeners must
                    // handle an unknown total.
                    progressListener.downloadStarted(output, response.getEntity().getContentLength());
                    // REPLACE_EXISTING overwrites an earlier output; without it the copy would
                    // fail if the file already exists.
                    Files.copy(inputStream, output, StandardCopyOption.REPLACE_EXISTING);
                    // Not reached if the copy throws, so this event means the whole body was
                    // written.
                    progressListener.downloadEnded(output);
                }
            }
        }
    }

    // File part that reports upload progress while it is written to the request
    private class InputFileBody extends FileBody {
        InputFileBody() {
            super(input.toFile());
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            progressListener.uploadStarted(input);
            FilterOutputStream filterOutputStream = new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    super.write(b, off, len);
                    // Counted only after the write returns, so bytes from a failed write are not
                    // reported.
                    progressListener.uploadProgress(input, len);
                }
            };
            // FileBody writes the file contents into the wrapper, so each chunk passes through the
            // counting write above.
            super.writeTo(filterOutputStream);
            progressListener.uploadEnded(input);
        }
    }
}
