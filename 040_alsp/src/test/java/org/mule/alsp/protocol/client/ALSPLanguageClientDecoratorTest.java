/*
 * Checks ALSPLanguageClientDecorator, which wraps a mocked lsp4j LanguageClient and passes client
 * calls on to it. Requests such as configuration, workspaceFolders and showMessageRequest are
 * expected to go straight through and hand back the wrapped client's result. telemetryEvent,
 * publishDiagnostics and showMessage filter or rewrite their arguments first. Mockito records
 * argument references, so a verification made after a later call sees each argument object's
 * current state.
 */
package org.mule.alsp.protocol.client;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.lsp4j.ConfigurationParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.UnregistrationParams;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.services.LanguageClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.garletia.lsp.feature.telemetry.TelemetryMessage;

@RunWith(MockitoJUnitRunner.class)
public class ALSPLanguageClientDecoratorTest {

    @Mock
    LanguageClient client;
    ALSPLanguageClientDecorator languageClient;

    @Before
    public void setUp() throws Exception {
        // A fresh decorator around each test's own mock keeps call counts from carrying over
        // between tests.
        languageClient = new ALSPLanguageClientDecorator(client);
    }

    @Test
    public void testConfiguration() throws InterruptedException, ExecutionException {
        ConfigurationParams configParams = new ConfigurationParams();
        List<Object> expectedList = new ArrayList<>();

        // The stubbed future completes with the very list created here, so the size check shows
        // the decorator's future yields the wrapped client's result.
        CompletableFuture<List<Object>> future = CompletableFuture.supplyAsync(() -> expectedList);
        doReturn(future).when(client).configuration(configParams);

        CompletableFuture<List<Object>> actual = languageClient.configuration(configParams);
        verify(client, times(1)).configuration(configParams);

        List<Object> actualList = actual.get();
        assertEquals(actualList.size(), expectedList.size());
    }

    @Test
    public void testRegisterCapability() {
        RegistrationParams params = new RegistrationParams();
        // registerCapability only has to be passed on once; the value of its future is not
        // checked.
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {});
        doReturn(future).when(client).registerCapability(params);

        languageClient.registerCapability(params);
        verify(client, times(1)).registerCapability(params);
    }

    @Test
    public void testWorkspaceFolders() throws InterruptedException, ExecutionException {
        List<WorkspaceFolder> expectedList = new ArrayList<>();

        CompletableFuture<List<WorkspaceFolder>> future = CompletableFuture.supplyAsync(() -> expectedList);
        doReturn(future).when(client).workspaceFolders();

        CompletableFuture<List<WorkspaceFolder>> actual = languageClient.workspaceFolders();
        verify(client, times(1)).workspaceFolders();

        List<WorkspaceFolder> actualList = actual.get();
        assertEquals(actualList.size(), expectedList.size());
    }

    @Test
    public void testUnregisterCapability() {
        UnregistrationParams params = new UnregistrationParams();
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {});
        doReturn(future).when(client).unregisterCapability(params);

        languageClient.unregisterCapability(params);
        verify(client, times(1)).unregisterCapability(params);
    }

    @Test
    public void testTelemetryEvent() {

        // An arbitrary object that is not a TelemetryMessage is dropped rather than passed on.
        Object obj = new Object();
        languageClient.telemetryEvent(obj);
        verify(client, times(0)).telemetryEvent(obj);


        String json  = "{ \"event\": \"AstManager : amfInit\","
                +      " \"message\": \"Initialize AMF begin\", "
                +      " \"uri\": \"\", "
                +      " \"time\": 1.571140562948E12, "
                +      " \"uuid\": \"b72d56ea-19e5-4251-9619-9466d4339141\"}";
        // A TelemetryMessage with an empty uri is passed on as received.
        obj = new Gson().fromJson(json, TelemetryMessage.class);
        languageClient.telemetryEvent(obj);
        verify(client, times(1)).telemetryEvent(obj);

        json = "{ \"event\": \"AstManager : amfInit\","
                + " \"message\": \"Initialize AMF begin\", "
                + " \"uri\": \"file://jar:file:/localhost.jar!/a.raml\", "
                + " \"time\": 1.571140562948E12, "
                + " \"uuid\": \"b72d56ea-19e5-4251-9619-9466d4339141\"}";
        obj = new Gson().fromJson(json, TelemetryMessage.class);
        languageClient.telemetryEvent(obj);
        // No call may carry the original prefixed uri, and exactly one call must carry the
        // shortened form.
        verify(client, times(0)).telemetryEvent(argThat(m -> ((TelemetryMessage)m).uri().equals("file://jar:file:/localhost.jar!/a.raml")));
        verify(client, times(1)).telemetryEvent(argThat(m -> ((TelemetryMessage)m).uri().equals("jar:file:/localhost.jar!/a.raml")));
    }

    @Test
    public void testPublishDiagnostics() {
        PublishDiagnosticsParams params = new PublishDiagnosticsParams();
        // A plain file URI is published unchanged.
        params.setUri("file:/localhost/a.raml");
        languageClient.publishDiagnostics(params);
        verify(client, times(1)).publishDiagnostics(argThat((PublishDiagnosticsParams m) -> m.getUri().equals("file:/localhost/a.raml")));

        // The same params object is reused, which the two checks below depend on.
        params.setUri("jar:file:/localhost.jar!/a.raml");
        languageClient.publishDiagnostics(params);
        verify(client, times(0)).publishDiagnostics(argThat((PublishDiagnosticsParams m) -> m.getUri().equals("jar:file:/localhost.jar!/a.raml")));
        // Because Mockito keeps the argument reference, both recorded publishes point at this one
        // object; a count of two with an empty uri shows that publishing a jar: URI still reaches
        // the client but leaves that object's uri empty.
        verify(client, times(2)).publishDiagnostics(argThat((PublishDiagnosticsParams m) -> m.getUri().equals("")));
    }

    @Test
    public void testShowMessage() {
        // A null message is swallowed without reaching the client.
        languageClient.showMessage(null);
        verify(client, times(0)).showMessage(null);

        MessageParams params = new MessageParams();
        // A message with no type is not passed on either.
        languageClient.showMessage(params);
        verify(client, times(0)).showMessage(params);

        // Once the type is set, the same object goes through; times(1) also confirms that the
        // earlier untyped call was not counted.
        params.setType(MessageType.Error);
        languageClient.showMessage(params);
        verify(client, times(1)).showMessage(params);

    }

    @Test
    public void testShowMessageRequest() throws InterruptedException, ExecutionException {
        ShowMessageRequestParams params = new ShowMessageRequestParams();
        List<MessageActionItem> expectedList = new ArrayList<>();

        // The title travels from the client's future to the decorator's, showing that the
        // decorator's future completes with the client's reply.
        CompletableFuture<MessageActionItem> future = CompletableFuture.supplyAsync(() -> new MessageActionItem("foo"));
        doReturn(future).when(client).showMessageRequest(params);

        CompletableFuture<MessageActionItem> actual = languageClient.showMessageRequest(params);
        verify(client, times(1)).showMessageRequest(params);

        MessageActionItem actualMsg = actual.get();
        assertEquals(actualMsg.getTitle(), "foo");
    }

    @Test
    public void testLogMessage() {
        // Log messages are expected to be passed on as they are.
        MessageParams params = new MessageParams();
        params.setMessage("msg");
        languageClient.logMessage(params);
        verify(client, times(1)).logMessage(params);
    }

}
