/*
 * Exercises the Eclipse-side language client with Mockito. Spies replace getWorkbench and
 * getWindows so that startListener and init run without a real workbench, and verifications check
 * which methods were reached. Other tests cover command registration and the handoff of telemetry
 * events to an injected TelemetryManager. One test only checks that a stubbed getUUID returns a
 * UUID.
 */
package org.mule.alsp.protocol.client;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.times;

import java.util.UUID;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.json.JSONObject;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.alsp.dummies.DummyALSLanguageClient;
import org.mule.alsp.telemetry.TelemetryManager;

public class ALSLanguageClientTest {

  private static final String WORKSPACE_EXECUTE_COMMAND = "workspace/executeCommand";

  @Test
  public void shouldExecute() {

    // Only the stub is exercised here; a mock does not run the dummy's own getUUID, so this checks
    // the Mockito wiring rather than client logic.
    DummyALSLanguageClient mock = Mockito.mock(DummyALSLanguageClient.class);
    Mockito.doReturn(UUID.randomUUID()).when(mock).getUUID();
    UUID id = mock.getUUID();
    assertThat(id, instanceOf(UUID.class));
  }

  @Test
  public void shouldExecuteGetCommand() {
    UUID id = UUID.randomUUID();

    DummyALSLanguageClient mock = Mockito.spy(new DummyALSLanguageClient());
    // Registering commands under an id is expected to build a registration whose id is that UUID's
    // string form.
    mock.registerCommands(id, new String[] {WORKSPACE_EXECUTE_COMMAND});
    assertEquals(id.toString(), mock.getRegistration().getId());

  }

  /**
   * startListener must skip addListeners entirely when getWindows yields null.
   */
  @Test
  public void shouldReturn_WhenWindowsIsNull() {
    DummyALSLanguageClient dummy = new DummyALSLanguageClient();
    DummyALSLanguageClient spy = Mockito.spy(dummy);
    IWorkbench workbench = Mockito.mock(IWorkbench.class);

    IWorkbenchWindow[] windows = null;
    // doReturn(...).when(spy) stubs without calling the real method, which would otherwise reach
    // for a live workbench while the stub is being set up.
    Mockito.doReturn(workbench).when(spy).getWorkbench();
    Mockito.doReturn(windows).when(spy).getWindows();
    spy.startListener();
    Mockito.verify(spy, times(0)).addListeners(windows);
  }

  @Test
  public void shouldInvokeAddListeners_whenWindowsIsNotNull() {
    DummyALSLanguageClient dummy = new DummyALSLanguageClient();
    DummyALSLanguageClient spy = Mockito.spy(dummy);
    IWorkbench workbench = Mockito.mock(IWorkbench.class);

    IWorkbenchWindow window = Mockito.mock(IWorkbenchWindow.class);
    IWorkbenchWindow[] windows = {window};

    IEditorPart text = Mockito.mock(IEditorPart.class);
    IEditorReference ref = Mockito.mock(IEditorReference.class);
    IWorkbenchPage page = Mockito.mock(IWorkbenchPage.class);
    IEditorReference[] refs = {ref};

    Mockito.doReturn(workbench).when(spy).getWorkbench();
    Mockito.doReturn(windows).when(spy).getWindows();

    // The window and page mocks are given an active page, an active editor and one editor
    // reference, so calls on them return objects instead of Mockito's default null.
    Mockito.doReturn(page).when(window).getActivePage();
    Mockito.doReturn(text).when(page).getActiveEditor();
    Mockito.doReturn(refs).when(page).getEditorReferences();

    spy.startListener();
    // The same array returned by getWindows must reach addListeners exactly once.
    Mockito.verify(spy, times(1)).addListeners(windows);
  }

  @Test
  public void shouldInitializeClass() {

    ALSLanguageClient dummy = new ALSLanguageClient();
    ALSLanguageClient spy = Mockito.spy(dummy);
    IWorkbench workbench = Mockito.mock(IWorkbench.class);

    IWorkbenchWindow window = Mockito.mock(IWorkbenchWindow.class);
    IWorkbenchWindow[] windows = {window};

    IEditorPart text = Mockito.mock(IEditorPart.class);
    IEditorReference ref = Mockito.mock(IEditorReference.class);
    IWorkbenchPage page = Mockito.mock(IWorkbenchPage.class);
    IEditorReference[] refs = {ref};

    Mockito.doReturn(workbench).when(spy).getWorkbench();
    Mockito.doReturn(windows).when(spy).getWindows();

    Mockito.doReturn(page).when(window).getActivePage();
    Mockito.doReturn(text).when(page).getActiveEditor();
    Mockito.doReturn(refs).when(page).getEditorReferences();

    // init on the real ALSLanguageClient class is expected to start the listener exactly once.
    spy.init();

    Mockito.verify(spy, times(1)).startListener();
  }
  
  @Test
  public void testHandleTelemetryEvent() {
    TelemetryManager mockedTelemetryManager = Mockito.mock(TelemetryManager.class);
    // The TelemetryManager is injected through the constructor so the test can observe where
    // telemetryEvent sends the JSON object.
    ALSLanguageClient dummy = new ALSLanguageClient(mockedTelemetryManager);
    ALSLanguageClient spy = Mockito.spy(dummy);
  
    JSONObject jsonObject = new JSONObject();
    spy.telemetryEvent(jsonObject);
  
    // The same JSONObject instance must reach handleTelemetryMessage exactly once.
    Mockito.verify(mockedTelemetryManager, times(1)).handleTelemetryMessage(jsonObject);
  }
}
