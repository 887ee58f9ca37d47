package org.mule.tooling.soapkit.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.mule.soapkit.common.utils.WsdlUtils;
import org.mule.tooling.soapkit.common.SoapkitUtils;

/**
 * The WSDL import step copies a local WSDL into the project with the files it pulls in, placed
 * as they stand relative to the WSDL, and offers the services that have SOAP ports.
 */
class WSDLInstrospecterTest {

  private final File wsdl = new File("src/test/resources/api/wsdl/orders.wsdl").getAbsoluteFile();

  @Test
  void findsTheSchemasAWsdlPullsInWithTheirFoldersRelativeToIt() {
    Map<String, String> files = new WSDLInstrospecter(null, wsdl.getPath()).instropect(new NullProgressMonitor());

    File common = new File(wsdl.getParentFile().getParentFile(), "common");
    assertEquals(2, files.size(), files.toString());
    assertEquals("../common", files.get(new File(common, "types.xsd").getPath()));
    assertEquals("../common/more", files.get(new File(common, "more/ids.xsd").getPath()));
  }

  @Test
  void aRemoteWsdlHasNoLocalFilesToCopy() {
    assertTrue(new WSDLInstrospecter(null, "http://example.org/ws/orders.wsdl").instropect(new NullProgressMonitor()).isEmpty());
  }

  @Test
  void offersEachServiceWithItsSoapPorts() {
    Map<String, List<String>> servicesAndPorts = SoapkitUtils.getServicesAndPorts(WsdlUtils.parseWSDL(wsdl.getPath()));

    assertEquals(List.of("OrderPort"), servicesAndPorts.get("OrderService"));
    assertTrue(servicesAndPorts.get("EmptyService").isEmpty());
  }
}
