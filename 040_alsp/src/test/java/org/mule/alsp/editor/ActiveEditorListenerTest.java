/*
 * Tests how ActiveEditorListener reacts when a workbench part becomes active, using Mockito mocks
 * and spies wired up by the runner. On the partActivated path, the listener fetches the text
 * editor through getTextEditor and then reads that editor's input. The tests stub each step to
 * return null or a mock, then count how often each step was called to see where the method stops.
 * Every test first sets the initialized flag on the plugin's default instance to true. The last
 * two tests replace partActivated with an answer that throws a checked exception.
 */
package org.mule.alsp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.ui.IWorkbenchPartReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.dummies.DummyEditor;
import org.mule.alsp.dummies.DummyEditorInput;
import org.mule.alsp.dummies.DummyFile;
import org.mule.alsp.dummies.DummyIEditiorPartReference;
import org.mule.alsp.dummies.DummyWorkbenchPartReference;

@RunWith(MockitoJUnitRunner.class)
public class ActiveEditorListenerTest {

	@Mock
	DummyEditor textEditor;
	@Mock
	DummyEditorInput editorInput;
	@Mock
	DummyFile file;
	@Mock
	LanguageServer ls;
	@Mock
	Command command;
	CompletableFuture<LanguageServer> future = new CompletableFuture<>();
	List<CompletableFuture<LanguageServer>> list = new ArrayList<>();

	@Before
	public void before() {
		// Runs before every test, so partActivated always sees the plugin's initialized flag set
		// to true.
		ALSPlugin.getDefault().setAlsInitialized(true);
	}

	@Test
	public void shouldInitializeDidFocusParam() {
		// Round-trips a URI and a version through the parameter object's setters and getters.
		ActiveEditorListener.DidFocusParams dfp = new ActiveEditorListener.DidFocusParams();
		dfp.setUri("www.onet.pl");
		dfp.setVersion(1);
		assertEquals("www.onet.pl", dfp.getUri());
		assertTrue(1 == dfp.getVersion());
	}

	@Test
	public void shouldIgnoreElementsOfNotGenericEditor() {
		IWorkbenchPartReference mock = new DummyWorkbenchPartReference();
		ActiveEditorListener ael = new ActiveEditorListener();
		ActiveEditorListener spy = spy(ael);
		ael.partActivated(mock);
		verify(spy, never()).getTextEditor();
	}

	@Test
	public void shouldIgnoreElementsOfNotGenericEditor_withNullEditor() {
		IWorkbenchPartReference mock = new DummyIEditiorPartReference();
		ActiveEditorListener ael = new ActiveEditorListener();
		ActiveEditorListener spy = spy(ael);
		// doReturn is used on the spy so stubbing does not call the real getTextEditor;
		// partActivated then receives a null editor.
		doReturn(null).when(spy).getTextEditor();
		spy.partActivated(mock);
		// Exactly one editor lookup shows the method got past the part check and then stopped on
		// the null editor.
		verify(spy, times(1)).getTextEditor();
		verify(textEditor, times(0)).getEditorInput();
	}

	@Test
	public void shouldIgnoreElementsOfNotGenericEditor_withNullEditorAndNullEditorInput() {
		IWorkbenchPartReference mock = new DummyIEditiorPartReference();
		ActiveEditorListener ael = new ActiveEditorListener();
		ActiveEditorListener spy = spy(ael);
		doReturn(textEditor).when(spy).getTextEditor();
		// The editor is found but has no input, so the method must stop after its first
		// getEditorInput call.
		doReturn(null).when(textEditor).getEditorInput();
		spy.partActivated(mock);
		verify(spy, times(1)).getTextEditor();
		verify(textEditor, times(1)).getEditorInput();
	}

	@Test
	public void shouldExecuteCommand() {
		IWorkbenchPartReference mock = new DummyIEditiorPartReference();
		// A full mock: every method returns a default unless stubbed, and only partActivated is
		// switched to real code below.
		ActiveEditorListener spy = mock(ActiveEditorListener.class);
		doReturn(textEditor).when(spy).getTextEditor();
		doReturn(editorInput).when(textEditor).getEditorInput();
		// The input reports a path and adapts to the mocked IFile, so partActivated can go past
		// its null checks.
		doReturn(new Path("test")).when(editorInput).getPath();
		doReturn(file).when(editorInput).getAdapter(IFile.class);
		list.add(future);
		doCallRealMethod().when(spy).partActivated(mock);
		spy.partActivated(mock);
		verify(spy, times(1)).getTextEditor();
		// Two reads of the editor input are expected, meaning the real partActivated asks the
		// editor for its input twice on this path.
		verify(textEditor, times(2)).getEditorInput();
	}

	@Test
	public void partActivatedShouldInvokeEmptyMethods() {
		IWorkbenchPartReference mock = new DummyIEditiorPartReference();
		ActiveEditorListener spy = mock(ActiveEditorListener.class);
		IWorkbenchPartReference partRef = Mockito.mock(IWorkbenchPartReference.class);
		doReturn(textEditor).when(spy).getTextEditor();
		doReturn(editorInput).when(textEditor).getEditorInput();
		doReturn(new Path("test")).when(editorInput).getPath();
		doReturn(file).when(editorInput).getAdapter(IFile.class);
		list.add(future);
		doCallRealMethod().when(spy).partActivated(mock);
		spy.partActivated(mock);
		// These listener callbacks go to the mock's default answers and run no real code, so the
		// counts below still come only from partActivated.
		spy.partBroughtToTop(partRef);
		spy.partClosed(partRef);
		spy.partDeactivated(partRef);
		spy.partOpened(partRef);
		spy.partHidden(partRef);
		spy.partVisible(partRef);
		spy.partInputChanged(partRef);
		verify(spy, times(1)).getTextEditor();
		verify(textEditor, times(2)).getEditorInput();
	}

	@Test(expected = InterruptedException.class)
	public void partActivatedShouldThrowInterruptedException() {
		IWorkbenchPartReference mock = new DummyIEditiorPartReference();
		ActiveEditorListener spy = mock(ActiveEditorListener.class);
		// The answer throws the checked InterruptedException straight out of partActivated, which
		// the expected attribute of the test requires.
		doAnswer(invocation -> {throw new InterruptedException();}).when(spy).partActivated(mock);
		spy.partActivated(mock);
		verify(spy, times(1)).getTextEditor();
		verify(textEditor, times(2)).getEditorInput();
	}

	@Test(expected = ExecutionException.class)
	public void partActivatedShouldExecutionException() {
		IWorkbenchPartReference mock = new DummyIEditiorPartReference();
		ActiveEditorListener spy = mock(ActiveEditorListener.class);
		// Same pattern as above, with ExecutionException thrown directly from the stubbed
		// partActivated.
		doAnswer(invocation -> {throw new ExecutionException("test", null);}).when(spy).partActivated(mock);
		spy.partActivated(mock);
		verify(spy, times(1)).getTextEditor();
		verify(textEditor, times(2)).getEditorInput();
	}
}
