/*
 * Tests which open editor is reused for an editor input. Each case builds mocked files and inputs
 * and asks a matching strategy whether an editor reference showing one input matches another. The
 * configuration-editor strategy is checked against plain file inputs and against a policy copy.
 * The message-flow strategy is checked together with the resource helpers that recognise a flow
 * file and pair it with its configuration.
 */
package org.mule.tooling.messageflow;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.messageflow.editor.MuleEditorMatchingStrategy;
import org.mule.tooling.runtime.launch.XmlInput;
import org.mule.tooling.runtime.launch.XmlStorage;

/**
 * Whether an open configuration editor is reused for an input.
 */
class EditorMatchingStrategyTest {

  /**
   * Stubs only what a strategy may read from a file: its project, its full path, and the name and
   * extension taken from that path, so "/app/src/main/mule/orders.xml" gives "orders.xml" and
   * "xml".
   */
  private static IFile file(IProject project, String path) {
    IFile file = mock(IFile.class);
    when(file.getProject()).thenReturn(project);
    when(file.getFullPath()).thenReturn(new Path(path));
    when(file.getName()).thenReturn(new Path(path).lastSegment());
    when(file.getFileExtension()).thenReturn(new Path(path).getFileExtension());
    when(file.exists()).thenReturn(true);
    return file;
  }

  private static IFileEditorInput input(IFile file) {
    IFileEditorInput input = mock(IFileEditorInput.class);
    when(input.getFile()).thenReturn(file);
    // Both ways of getting the file return it, so the strategy may reach it either way.
    when(input.getAdapter(IFile.class)).thenReturn(file);
    return input;
  }

  /**
   * Only the editor input is stubbed, so a strategy can judge the open editor by its input alone.
   */
  private static IEditorReference editorOn(IEditorInput input) throws Exception {
    IEditorReference ref = mock(IEditorReference.class);
    when(ref.getEditorInput()).thenReturn(input);
    return ref;
  }

  @Test
  void openConfigurationEditorIsReusedForTheSameFileOnly() throws Exception {
    IProject app = mock(IProject.class);
    IProject other = mock(IProject.class);
    IFile orders = file(app, "/app/src/main/mule/orders.xml");
    MultiPageMessageFlowEditorMatchingStrategy strategy = new MultiPageMessageFlowEditorMatchingStrategy();

    // A new mock with the same project and path matches, so matching goes by those values and not
    // by the file object.
    assertTrue(strategy.matches(editorOn(input(orders)), input(file(app, "/app/src/main/mule/orders.xml"))));
    assertFalse(strategy.matches(editorOn(input(orders)), input(file(app, "/app/src/main/mule/billing.xml"))));
    // The same path in another project is not a match.
    assertFalse(strategy.matches(editorOn(input(orders)), input(file(other, "/app/src/main/mule/orders.xml"))));
  }

  @Test
  void editorOnADeployedPolicyCopyMatchesTheFileOfItsTemporaryPath() throws Exception {
    IProject app = mock(IProject.class);
    XmlStorage storage = new XmlStorage("<mule/>", new Path("/policies/rate.xml"), new Path("/app/.tmp/rate.xml"));
    IEditorReference policyEditor = editorOn(new XmlInput(storage, "rate.xml"));
    MultiPageMessageFlowEditorMatchingStrategy strategy = new MultiPageMessageFlowEditorMatchingStrategy();

    // The policy editor's input matches the file at the storage's second path, /app/.tmp/rate.xml,
    // and not the one at its first.
    assertTrue(strategy.matches(policyEditor, input(file(app, "/app/.tmp/rate.xml"))));
    assertFalse(strategy.matches(policyEditor, input(file(app, "/policies/rate.xml"))));
  }

  @Test
  void messageFlowEditorIsReusedForItsOwnFileAndAFlowBelongsToTheConfigurationOfItsName() throws Exception {
    IProject app = mock(IProject.class);
    IFile flow = file(app, "/app/flows/orders.mflow");
    MuleEditorMatchingStrategy strategy = new MuleEditorMatchingStrategy();

    assertTrue(strategy.matches(editorOn(input(flow)), input(flow)));
    assertFalse(strategy.matches(editorOn(input(flow)), input(file(app, "/app/flows/billing.mflow"))));

    assertTrue(MuleResourceUtils.isMessageFlow(flow));
    assertFalse(MuleResourceUtils.isMessageFlow(file(app, "/app/src/main/app/orders.xml")));
    // A flow file and a configuration pair by base name, orders with orders, within one project;
    // the last case differs only in its project.
    assertTrue(MuleResourceUtils.belongToSameConfig(flow, file(app, "/app/src/main/app/orders.xml")));
    assertFalse(MuleResourceUtils.belongToSameConfig(flow, file(app, "/app/src/main/app/billing.xml")));
    assertFalse(MuleResourceUtils.belongToSameConfig(flow, file(mock(IProject.class), "/lib/src/main/app/orders.xml")));
  }
}
