/*
 * Runs the WSDL-to-Java and schema-to-Java operations against files in a temporary folder. A
 * proxied workspace folder points the output at a plain directory. Checks cover the generated
 * sources in the requested package, the optional client class and the folder refresh. A malformed
 * schema must make the run fail.
 */
package org.mule.tooling.cxf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WsdlToJavaOperationTest {

    /**
     * One element, order, with a string id and a boolean paid; binding it yields the Order class
     * both tests expect.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:orders'"
            + " xmlns:o='urn:orders' elementFormDefault='qualified'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:element name='id' type='xs:string'/><xs:element name='paid' type='xs:boolean'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    /**
     * Embeds the schema and defines one document/literal operation on port type OrdersPort. That
     * port type is the source of the OrdersPort interface and of the client class name.
     */
    private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
            + " xmlns:o='urn:orders' targetNamespace='urn:orders' name='Orders'><types>" + XSD + "</types>"
            + "<message name='req'><part name='body' element='o:order'/></message>"
            + "<portType name='OrdersPort'><operation name='place'><input message='o:req'/><output message='o:req'/></operation></portType>"
            + "<binding name='OrdersBinding' type='o:OrdersPort'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<operation name='place'><soap:operation soapAction='place'/><input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
            + "<service name='OrdersService'><port name='OrdersPort' binding='o:OrdersBinding'><soap:address location='http://localhost:8081/orders'/></port></service>"
            + "</definitions>";

    @TempDir
    Path dir;

    /** The workspace folder the operation writes into, at a plain directory; records its refresh. */
    private IFolder folder(Path location, AtomicBoolean refreshed) {
        // Only the location getters and refreshLocal are answered; any other call throws, so the
        // run fails if the operation needs more of the folder than this.
        return (IFolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IFolder.class}, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getLocation":
            case "getRawLocation":
                // The Eclipse Path type, not java.nio, as the IFolder location methods return.
                return org.eclipse.core.runtime.Path.fromOSString(location.toString());
            case "refreshLocal":
                refreshed.set(true);
                return null;
            default:
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    @Test
    void wsdlGivesJaxWsSourcesInThePackageAndAClientOnlyWhenAsked() throws Exception {
        Path wsdl = Files.writeString(dir.resolve("orders.wsdl"), WSDL);
        Path out = Files.createDirectories(dir.resolve("src"));
        AtomicBoolean refreshed = new AtomicBoolean();
        WsdlToJavaOperation operation = new WsdlToJavaOperation();
        operation.setWsdlFile(wsdl.toFile());
        operation.setOutputFolder(folder(out, refreshed));
        operation.setPackageName("com.acme.orders");
        operation.setGenerateClient(false);

        operation.run(new NullProgressMonitor());

        // The dotted package name becomes nested directories under the output folder.
        Path pkg = out.resolve("com/acme/orders");
        assertTrue(Files.exists(pkg.resolve("OrdersPort.java")));
        assertTrue(Files.exists(pkg.resolve("Order.java")));
        // The client class is named from the port type, then the port, then "_Client"; it must be
        // absent while generation of a client is off.
        assertFalse(Files.exists(pkg.resolve("OrdersPort_OrdersPort_Client.java")));
        assertTrue(refreshed.get());

        // The same operation is run again into the same folder with the client turned on; the
        // earlier sources are already there.
        operation.setGenerateClient(true);
        operation.run(new NullProgressMonitor());
        assertTrue(Files.exists(pkg.resolve("OrdersPort_OrdersPort_Client.java")));
    }

    @Test
    void schemaGivesJaxbClassesAndABrokenSchemaFails() throws Exception {
        Path out = Files.createDirectories(dir.resolve("xsd-src"));
        SchemaToJavaOperation operation = new SchemaToJavaOperation();
        operation.setXsdFile(Files.writeString(dir.resolve("orders.xsd"), XSD).toFile());
        operation.setOutputFolder(folder(out, new AtomicBoolean()));
        operation.setPackageName("com.acme.types");
        operation.run(new NullProgressMonitor());
        assertTrue(Files.exists(out.resolve("com/acme/types/Order.java")));

        SchemaToJavaOperation broken = new SchemaToJavaOperation();
        broken.setXsdFile(Files.writeString(dir.resolve("broken.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'>").toFile());
        broken.setOutputFolder(folder(out, new AtomicBoolean()));
        broken.setPackageName("com.acme.broken");
        // The schema is cut off inside an element, and run reports this failure as an
        // InvocationTargetException.
        assertThrows(InvocationTargetException.class, () -> broken.run(new NullProgressMonitor()));
    }
}
