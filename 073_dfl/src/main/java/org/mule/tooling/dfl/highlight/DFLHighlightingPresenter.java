/*
 * Gives Xtext's highlighting presenter a full uninstall, built on a viewer reference it keeps
 * itself. Install records the viewer before delegating to the superclass. Uninstall then cancels,
 * detaches the listeners, releases the document, and invalidates the presentation. It resets state
 * through reflective calls to private superclass methods, then clears both its own reference and
 * the superclass's field. Uninstall only does teardown after install has run.
 */
package org.mule.tooling.dfl.highlight;

import com.google.common.base.Throwables;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.ui.editor.XtextPresentationReconciler;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.syntaxcoloring.HighlightingPresenter;
import org.mule.tooling.utils.reflect.ReflectionUtils;

/**
 * Keeps its own reference to the source viewer so that uninstalling can clean up
 * the superclass's private state through reflection.
 */
public class DFLHighlightingPresenter extends HighlightingPresenter
{

    /**
     * Set in install and cleared in uninstall. Null means not installed, so uninstall then only
     * cancels.
     */
    private XtextSourceViewer copied_fSourceViewer;

    @Override
    public void install(XtextSourceViewer sourceViewer, XtextPresentationReconciler backgroundPresentationReconciler)
    {
        copied_fSourceViewer = sourceViewer;
        super.install(sourceViewer, backgroundPresentationReconciler);
    }

    @Override
    public void uninstall()
    {
        // Cancellation is applied even when no viewer is installed.
        setCanceled(true);
        if (copied_fSourceViewer != null)
        {
            copied_fSourceViewer.removeTextPresentationListener(this);
            releaseDocument(copied_fSourceViewer.getDocument());

            // Covers offsets 0 to the document length so the viewer recomputes presentation for
            // the whole text.
            invalidateTextPresentation();
            resetState();

            copied_fSourceViewer.removeTextInputListener(this);
            // The local copy and the superclass's private fSourceViewer are both nulled, so a
            // second uninstall skips this block.
            copied_fSourceViewer = null;
            set("fSourceViewer", null);
        }
    }

    private void set(String fieldName, Object value)
    {
        // The field is looked up on HighlightingPresenter, where it is declared, rather than on
        // this subclass. It is made accessible because it is private there.
        Field field = ReflectionUtils.searchFieldByName(HighlightingPresenter.class, fieldName);
        field.setAccessible(true);
        try
        {
            field.set(this, value);
        }
        catch (Throwable e)
        {
            Throwables.propagate(e);
        }
    }

    private void invalidateTextPresentation()
    {
        copied_fSourceViewer.invalidateTextPresentation(0, copied_fSourceViewer.getDocument().getLength());
    }

    private void releaseDocument(IDocument document)
    {
        invoke("releaseDocument", document);
    }

    private void resetState()
    {
        invoke("resetState");
    }

    private void invoke(String methodName, Object... params)
    {
        try
        {
            // Methods are matched by name and argument count only. For example, releaseDocument
            // resolves with one parameter and resetState with zero. Any reflection failure is
            // rethrown unchecked by Throwables.propagate.
            Method method = ReflectionUtils.searchMethod(HighlightingPresenter.class, methodName, params.length);
            method.setAccessible(true);
            method.invoke(this, params);
        }
        catch (Throwable e)
        {
            Throwables.propagate(e);
        }
    }
}
