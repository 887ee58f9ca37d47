// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.model.XtextDocument: a platform Document bound to an
// XtextResource. The resource is parsed again from the text when it is read after a change, a validation job set on
// the document runs again shortly after each change, and a modification of the model is written back as text
// through Xtext's serializer.
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

public class XtextDocument extends Document implements IXtextDocument {

  /** Delay before the validation job runs after a change, as the editor's reconciler waits. */
  private static final long VALIDATION_DELAY = 500;

  private XtextResource resource;
  private boolean stale = true;
  private Job validationJob;

  public XtextDocument() {
    addDocumentListener(new IDocumentListener() {

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {}

      @Override
      public void documentChanged(DocumentEvent event) {
        stale = true;
        Job job = validationJob;
        if (job != null) {
          job.cancel();
          job.schedule(VALIDATION_DELAY);
        }
      }
    });
  }

  public void setInput(XtextResource resource) {
    this.resource = resource;
    this.stale = true;
  }

  public URI getResourceURI() {
    return resource == null ? null : resource.getURI();
  }

  public void setValidationJob(Job validationJob) {
    this.validationJob = validationJob;
  }

  public Job getValidationJob() {
    return validationJob;
  }

  /** The resource, parsed again from the current text when the text changed since the last parse. */
  private synchronized XtextResource current() {
    if (resource != null && stale) {
      try {
        resource.reparse(get());
      } catch (java.io.IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
      stale = false;
    }
    return resource;
  }

  @Override
  public <T> T readOnly(IUnitOfWork<T, XtextResource> work) {
    synchronized (this) {
      try {
        return work.exec(current());
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public <T> T modify(IUnitOfWork<T, XtextResource> work) {
    T result;
    String text;
    synchronized (this) {
      XtextResource state = current();
      if (state == null) {
        return readOnly(work);
      }
      boolean tracking = state.isTrackingModification();
      state.setTrackingModification(true);
      state.setModified(false);
      try {
        result = work.exec(state);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      boolean changed = state.isModified();
      state.setTrackingModification(tracking);
      if (!changed || state.getContents().isEmpty()) {
        return result;
      }
      ISerializer serializer = state.getResourceServiceProvider().get(ISerializer.class);
      text = serializer.serialize(state.getContents().get(0));
    }
    set(text);
    return result;
  }
}
