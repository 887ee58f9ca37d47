/*
 * Checks the HL7 format against the schemas folder on the test class path. The activator is
 * started so its static instance exists, and FileLocator is made to return that folder as the
 * bundle file. The version provider is then read, and the wizard panel is driven by selecting each
 * combo's first entry and firing the selection event by hand.
 */
package org.mule.tooling.datamapper.hl7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.garletia.mule.datamapper.ui.graph.MetadataFactory;
import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;

/**
 * The HL7 format lists the schemas its bundle folder holds, and its wizard panel makes the metadata of the message
 * chosen in its three combos.
 */
class HL7FormatTest {

  @Test
  void listsTheShippedSchemaAndMakesMetadataFromIt() throws Exception {
    Bundle bundle = mock(Bundle.class);
    BundleContext context = mock(BundleContext.class);
    when(context.getBundle()).thenReturn(bundle);
    new Activator().start(context);
    // The parent of the hl7schemas resource folder is what the bundle file lookup returns below.
    File bundleFolder = new File(getClass().getResource("/hl7schemas").toURI()).getParentFile();
    // The static mock lives only inside this try, and any bundle argument gets the same folder.
    try (MockedStatic<FileLocator> locator = mockStatic(FileLocator.class)) {
      locator.when(() -> FileLocator.getBundleFile(any())).thenReturn(bundleFolder);

      List<HL7Version> versions = new HL7VersionProvider().getVersions();
      assertEquals("2.5", versions.get(0).getLabel());
      assertEquals("ADT", versions.get(0).getTypes().get(0).getName());
      assertEquals("A01", versions.get(0).getTypes().get(0).getEvents().get(0).getName());

      Shell shell = new Shell(Display.getDefault());
      try {
        HL7MetadataFormatPropertiesPanel panel = new HL7MetadataFormatPropertiesPanel(shell, SWT.NONE, () -> new MetadataFactory());
        // Nothing is selected yet, so the panel must report itself incomplete.
        assertFalse(panel.isComplete());
        for (Control control : panel.getChildren()) {
          if (control instanceof Combo) {
            ((Combo) control).select(0);
            // Combo.select does not send a Selection event, so the panel's listeners are notified
            // explicitly.
            control.notifyListeners(SWT.Selection, null);
          }
        }
        assertTrue(panel.isComplete());
        List<GraphMetadata> metadata = panel.generateMetadata(null);
        assertEquals("ADT_A01", metadata.get(0).getName());
        // ADT_A01 joins the chosen type and event names, and the message's fields must come out in
        // exactly this order.
        assertEquals(List.of("MSH", "EVN", "PID", "PV1"),
                     metadata.get(0).getFields().stream().map(FieldMetadata::getName).collect(Collectors.toList()));
      } finally {
        shell.dispose();
      }
    }
  }
}
