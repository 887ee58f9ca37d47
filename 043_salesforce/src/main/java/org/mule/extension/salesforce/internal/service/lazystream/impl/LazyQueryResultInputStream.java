package org.mule.extension.salesforce.internal.service.lazystream.impl;

import java.io.IOException;
import java.io.InputStream;

import org.mule.extension.salesforce.internal.connection.pooling.BulkConnectionPool;

import com.sforce.async.AsyncApiException;
import com.sforce.async.BulkConnection;

/**
 * One result page of a Bulk API query batch, requested only when it is first read. Closing the stream returns the
 * connection to its pool (checking a connection in twice is harmless, so pages may share one connection).
 */
public class LazyQueryResultInputStream extends InputStream {

  private final BulkConnectionPool bulkConnectionPool;
  private final BulkConnection bulkConnection;
  private final String jobId;
  private final String batchId;
  private final String resultId;
  private InputStream delegate;

  public LazyQueryResultInputStream(BulkConnectionPool bulkConnectionPool, BulkConnection bulkConnection, String jobId,
                                    String batchId, String resultId) {
    this.bulkConnectionPool = bulkConnectionPool;
    this.bulkConnection = bulkConnection;
    this.jobId = jobId;
    this.batchId = batchId;
    this.resultId = resultId;
  }

  private InputStream delegate() throws IOException {
    if (delegate == null) {
      try {
        delegate = bulkConnection.getQueryResultStream(jobId, batchId, resultId);
      } catch (AsyncApiException e) {
        throw new IOException(e.getExceptionMessage(), e);
      }
    }
    return delegate;
  }

  @Override
  public int read() throws IOException {
    return delegate().read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return delegate().read(b, off, len);
  }

  @Override
  public void close() throws IOException {
    try {
      if (delegate != null) {
        delegate.close();
      }
    } finally {
      bulkConnectionPool.checkIn(bulkConnection);
    }
  }
}
