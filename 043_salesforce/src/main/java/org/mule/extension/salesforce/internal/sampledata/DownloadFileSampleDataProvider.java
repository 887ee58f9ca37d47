/*
 * Returns a fixed sample BinaryFile without contacting Salesforce: the bytes of the word binary
 * are written to a new temporary file, which is exposed as a repeatable stream inside a BinaryFile
 * carrying PDF metadata.
 */
package org.mule.extension.salesforce.internal.sampledata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.mule.extension.salesforce.api.citizen.BinaryFile;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.runtime.core.api.util.FileUtils;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;
import org.mule.sdk.api.streaming.bytes.ImmutableFileRepeatableInputStream;

public class DownloadFileSampleDataProvider implements SampleDataProvider<BinaryFile, Void> {

  @Override
  public String getId() {
    return this.getClass().getSimpleName();
  }

  @Override
  public Result<BinaryFile, Void> getSample() {
    try {
      // A null suffix makes createTempFile use .tmp, and each call creates a new file.
      File fileContent = File.createTempFile("temporal", null);
      FileUtils.copyStreamToFile(new ByteArrayInputStream("binary".getBytes()), fileContent);
      return Result.<BinaryFile, Void>builder()
          .output(new BinaryFile(new ImmutableFileRepeatableInputStream(fileContent, false), "application/pdf", "pdf", "1234",
                                 "my_pdf"))
          .build();
    } catch (IOException e) {
      // I/O failures become an unchecked ModuleException with INVALID_RESPONSE, which is why
      // getSample declares no checked exception.
      throw new ModuleException("Unable to build sample data response", SalesforceErrorType.INVALID_RESPONSE, e);
    }
  }
}
