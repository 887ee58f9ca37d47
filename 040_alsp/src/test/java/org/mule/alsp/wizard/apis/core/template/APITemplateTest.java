/*
 * Covers APITemplate's two writeTo targets, a java.io Writer and an Eclipse IFile, using one
 * template built from fixed text in setup. For a Writer the text must appear verbatim. For a file,
 * the tests stub exists() to steer the call either to create when the file is absent or to
 * setContents with KEEP_HISTORY when it is present, then decode the captured stream as UTF-8 and
 * compare it. Failures from either target, an IOException from the writer or a CoreException from
 * create, must be absorbed so that writeTo returns normally.
 */
package org.mule.alsp.wizard.apis.core.template;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;

public class APITemplateTest {

  private APITemplate template;

  @Before
  public void setup() {
    this.template = new APITemplate("a test template");
  }

  @Test
  public void mustWriteTemplateToAWriter() throws Exception {
    Writer destination = new StringWriter();

    this.template.writeTo(destination);

    Assert.assertEquals("a test template", destination.toString());
  }

  @Test
  public void mustHandleErrorsWritingToAWriterAndContinueNormally() throws Exception {
    Writer mockDestination = Mockito.mock(Writer.class);
    // Only write(String) is stubbed to throw; if writeTo wrote through another overload, the stub
    // would not fire and the error path would go unexercised.
    Mockito.doThrow(new IOException("failure")).when(mockDestination).write(ArgumentMatchers.anyString());

    this.template.writeTo(mockDestination);
    //no exception thrown from here
  }

  @Test
  public void mustWriteTemplateToANonExistentFile() throws Exception {
    IFile mockFile = Mockito.mock(IFile.class);
    ArgumentCaptor<InputStream> valueCapture = ArgumentCaptor.forClass(InputStream.class);
    Mockito.when(mockFile.exists()).thenReturn(false);
    // The captor fills only if create receives true as the force flag and a null monitor; with any
    // other arguments getValue below would fail.
    Mockito.doNothing().when(mockFile).create(valueCapture.capture(), ArgumentMatchers.eq(true), ArgumentMatchers.isNull());

    this.template.writeTo(mockFile);

    String contentSentToWriteInFile = IOUtils.toString(valueCapture.getValue(), StandardCharsets.UTF_8);
    Assert.assertEquals("a test template", contentSentToWriteInFile);
    Mockito.verify(mockFile, Mockito.times(1)).create(ArgumentMatchers.any(), ArgumentMatchers.anyBoolean(), ArgumentMatchers.any());
  }

  @Test
  public void mustWriteTemplateToAnExistentFileAndKeepPreviousContentsInHistory() throws Exception {
    IFile mockFile = Mockito.mock(IFile.class);
    ArgumentCaptor<InputStream> valueCapture = ArgumentCaptor.forClass(InputStream.class);
    Mockito.when(mockFile.exists()).thenReturn(true);
    // Likewise, the stream is captured only when setContents receives IFile.KEEP_HISTORY as its
    // flag.
    Mockito.doNothing().when(mockFile).setContents(valueCapture.capture(), ArgumentMatchers.eq(IFile.KEEP_HISTORY), ArgumentMatchers.any());

    this.template.writeTo(mockFile);

    String contentSentToWriteInFile = IOUtils.toString(valueCapture.getValue(), StandardCharsets.UTF_8);
    Assert.assertEquals("a test template", contentSentToWriteInFile);
    Mockito.verify(mockFile, Mockito.times(1)).setContents(ArgumentMatchers.any(InputStream.class), ArgumentMatchers.anyInt(), ArgumentMatchers.any());
  }

  @Test
  public void mustHandleErrorsWritingToAFileAndContinueNormally() throws Exception {
    IFile mockFile = Mockito.mock(IFile.class);
    Mockito.when(mockFile.exists()).thenReturn(false);
    // Status.CANCEL_STATUS supplies a ready-made IStatus for building the CoreException.
    Mockito.doThrow(new CoreException(Status.CANCEL_STATUS)).when(mockFile).create(ArgumentMatchers.any(), ArgumentMatchers.anyBoolean(), ArgumentMatchers.any());

    this.template.writeTo(mockFile);
    //no exception thrown from here
  }

}
