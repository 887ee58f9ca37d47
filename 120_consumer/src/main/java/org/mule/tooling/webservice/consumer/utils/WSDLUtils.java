package org.mule.tooling.webservice.consumer.utils;

import com.ibm.wsdl.extensions.soap12.SOAP12BindingImpl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.codehaus.plexus.util.xml.pull.MXParser;
import org.codehaus.plexus.util.xml.pull.XmlPullParser;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.runtime.URIUtil;
import org.mule.tooling.core.utils.CoreUtils;

public class WSDLUtils {

	/**
	 * Marker standing for the unprefixed (default) namespace, so it can be matched in a list of
	 * prefixes. The timestamp suffix keeps it from being equal to a real prefix name found in a
	 * document.
	 */
	private static final String DEFAULT_NAMESPACE = "__default_namespace__" + System.currentTimeMillis();

	public static String[] getServiceNames(Definition wsdlDefinition) {
		List<String> serviceNames = new ArrayList<String>();
		if (wsdlDefinition != null) {
			@SuppressWarnings("unchecked")
			Map<QName, Service> services = wsdlDefinition.getServices();
			if (services != null) {
				// Only the local part is kept, so two services with the same local name in
				// different namespaces give duplicate entries.
				for (QName name : services.keySet()) {
					serviceNames.add(name.getLocalPart());
				}
			}
		}
		return serviceNames.toArray(new String[serviceNames.size()]);
	}

	public static String[] getPortNames(Service service) {
		List<String> names = getPortNamesList(service);
		return names.toArray(new String[names.size()]);

	}

	public static List<String> getPortNamesList(Service service) {
		List<String> names = new ArrayList<String>();
		if (service != null && service.getPorts() != null) {
			names.addAll(service.getPorts().keySet());
		}
		return names;
	}

	/**
	 * Keeps only ports whose binding declares SOAP 1.1 or SOAP 1.2. A null service gives an empty
	 * list.
	 */
	public static List<String> getSOAPPortNamesList(Service service) {
		List<String> names = new ArrayList<String>();

		@SuppressWarnings("unchecked")
		Map<String, Port> ports = service != null ? service.getPorts() : null;
		if (service != null && ports != null) {
			Set<Map.Entry<String, Port>> entrySet = ports.entrySet();
			for (Map.Entry<String, Port> entry : entrySet) {
				Binding binding = entry.getValue().getBinding();
				if (isSoapBinding(binding)) {
					names.add(entry.getKey());
				}
			}
			return names;
		}
		return names;
	}

	private static boolean isSoapBinding(Binding binding) {
		boolean isSoap = false;
		@SuppressWarnings("unchecked")
		List<ExtensibilityElement> extensibilityElements = binding.getExtensibilityElements();
		for (ExtensibilityElement extensibilityElement : extensibilityElements) {
			if (extensibilityElement instanceof SOAPBinding || extensibilityElement instanceof SOAP12Binding) {
				isSoap = true;
				break;
			}
		}

		return isSoap;
	}

	/**
	 * The first address element in the port's list wins. Plain HTTP addresses are returned as well
	 * as SOAP 1.1 and 1.2 ones.
	 */
	public static String getPortSOAPAddress(Port port) {
		if (CoreUtils.isAnyNull(port)) {
			return null;
		}
		@SuppressWarnings("unchecked")
		List<?> extensibilityElements = port.getExtensibilityElements();
		for (Object object : extensibilityElements) {
			if (object instanceof SOAPAddress) {
				SOAPAddress soapLocation = (SOAPAddress) object;
				return soapLocation.getLocationURI();
			} else if (object instanceof SOAP12Address) {
				SOAP12Address soapLocation = (SOAP12Address) object;
				return soapLocation.getLocationURI();
			} else if (object instanceof HTTPAddress) {
				HTTPAddress soapLocation = (HTTPAddress) object;
				return soapLocation.getLocationURI();
			}
		}
		return null;
	}

	/**
	 * Returns an array containing all the name of the operations available for the given port
	 */
	public static String[] getOperationNames(Port port) {
		// A null port gives null, not an empty array. Names follow the order of the binding's
		// operation list.
		if (CoreUtils.isAnyNull(port)) {
			return null;
		}
		List<String> operationNames = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		List<BindingOperation> bindingOperations = port.getBinding().getBindingOperations();
		for (BindingOperation operation : bindingOperations) {
			operationNames.add(operation.getName());
		}
		return operationNames.toArray(new String[operationNames.size()]);
	}

	/**
	 * Returns the service for the provided wsdl service name
	 * 
	 * @param wsdlPath
	 *            the path or url to a wsdl containing the service
	 *            definition
	 * @param wsdlService
	 *            the name of the wsdl service to get
	 * @return a {@link Service} object representing the retrieved service, null if no service
	 *         matches the provided value
	 */
	public static Service getService(String wsdlPath, String wsdlService) {
		if (CoreUtils.isAnyNull(wsdlPath, wsdlService)) {
			return null;
		}
		if (StringUtils.isNotBlank(wsdlPath) && StringUtils.isNotBlank(wsdlService)) {
			// The cache hands back either a Definition or an error message. Anything that is not a
			// Definition ends in null.
			Object definitionOrErrorMessage = WSCDefinitionCache.getInstance().getServiceDefinitionOrError(wsdlPath);
			if (definitionOrErrorMessage instanceof Definition) {
				Definition def = (Definition) definitionOrErrorMessage;
				return getService(def, wsdlService);
			}
		}
		return null;
	}


	/**
	 * Returns the port for the provided name
	 * 
	 * @param wsdlLocation
	 *            the path or url to a wsdl containing the service
	 *            definition
	 * @param selectedService
	 *            the name of the parent wsdl service
	 * @param selectedPort
	 *            the name of the wsdl port to retrieve
	 * @return a {@link Port} object representing the retrieved port, null if no port matches the provided
	 *         value
	 */

	public static Port getPort(String wsdlLocation, String selectedService, String selectedPort) {
		if (CoreUtils.isAnyNull(wsdlLocation, selectedService, selectedPort)) {
			return null;
		}
		// The location and port name are trimmed, but the service name is passed as given.
		Service service = getService(wsdlLocation.trim(), selectedService);
		if (service != null && StringUtils.isNotBlank(selectedPort)) {
			return service.getPort(selectedPort.trim());
		}
		return null;
	}

	public static Port getPort(Service service, String portId) {
		if (CoreUtils.isAnyNull(service, portId)) {
			return null;
		}
		if (StringUtils.isNotBlank(portId)) {
			return service.getPort(portId.trim());
		}
		return null;
	}

	/**
	 * Returns the operation for the provided name
	 * 
	 * @param def
	 *            the wsdl definition containing the service
	 * @param wsdlService
	 *            the name of the parent wsdl service
	 * @param wsdlPort
	 *            the name of the parent wsdl port
	 * @param wsdlOperation
	 *            the name of the wsdl operation
	 * @return a {@link Operation} object representing the retrieved operation, null if no port matches the provided
	 *         value
	 */
	public static Operation getOperation(Definition def, String wsdlService, String wsdlPort, String wsdlOperation) {
		if (CoreUtils.isAnyNull(def, wsdlService, wsdlPort, wsdlOperation)) {
			return null;
		}
		Service service = getService(def, wsdlService);
		if (service != null) {
			Port port = service.getPort(wsdlPort);
			if (port != null) {
				return getOperation(port, wsdlOperation);
			}
		}
		return null;
	}

	public static Operation getOperation(Port port, String wsdlOperation) {
		if (CoreUtils.isAnyNull(wsdlOperation, port)) {
			return null;
		}

		PortType portType = port.getBinding().getPortType();
		// The null input and output names match the first operation with this name, whatever its
		// message names.
		Operation operation = portType.getOperation(wsdlOperation, null, null);
		return operation;
	}

	public static Service getService(Definition def, String wsdlService) {
		if (CoreUtils.isAnyNull(def, wsdlService)) {
			return null;
		}
		if (def != null) {
			// Only services declared under this definition's own target namespace can be found,
			// because the QName is built from that namespace.
			return def.getService(new QName(def.getTargetNamespace(), wsdlService));
		}
		return null;
	}

	/**
	 * Returns the message for the response of a given operation to a specific service and port.
	 * 
	 * @param def
	 *            the wsdl definition containing the service
	 * @param wsdlService
	 *            the name of the parent wsdl service
	 * @param wsdlPort
	 *            the name of the parent wsdl port
	 * @param wsdlOperation
	 *            the name of the wsdl operation
	 * @return a {@link Message} object representing the retrieved Message, null if no message matches the provided
	 *         value
	 */
	public static Message getOutputMessage(Definition def, String wsdlService, String wsdlPort, String wsdlOperation) {
		if (CoreUtils.isAnyNull(def, wsdlService, wsdlPort, wsdlOperation)) {
			return null;
		}
		Operation operation = getOperation(def, wsdlService, wsdlPort, wsdlOperation);
		if (operation != null) {
			return getOutputMessage(operation);
		}
		return null;
	}

	public static Message getOutputMessage(Operation operation) {
		if (CoreUtils.isAnyNull(operation)) {
			return null;
		}
		Output output = operation.getOutput();
		if (output != null) {
			return output.getMessage();
		}
		return null;
	}

	/**
	 * Returns the message for the input of a given operation to a specific service and port.
	 * 
	 * @param def
	 *            the wsdl definition containing the service
	 * @param wsdlService
	 *            the name of the parent wsdl service
	 * @param wsdlPort
	 *            the name of the parent wsdl port
	 * @param wsdlOperation
	 *            the name of the wsdl operation
	 * @return a {@link Message} object representing the retrieved Message, null if no message matches the provided
	 *         value
	 */
	public static Message getInputMessage(Definition def, String wsdlService, String wsdlPort, String wsdlOperation) {
		if (CoreUtils.isAnyNull(def, wsdlService, wsdlPort, wsdlOperation)) {
			return null;
		}
		Operation operation = getOperation(def, wsdlService, wsdlPort, wsdlOperation);
		if (operation != null) {
			return getInputMessage(operation);
		}
		return null;
	}

	public static Message getInputMessage(Operation operation) {
		if (CoreUtils.isAnyNull(operation)) {
			return null;
		}
		Input input = operation.getInput();
		if (input != null) {
			return input.getMessage();
		}
		return null;
	}

	/**
	 * Returns null only when an argument is null. Otherwise it returns a list, which is empty when
	 * the operation, its binding input or its header elements are missing.
	 */
	public static List<SOAPHeader> getInputHeaders(Definition def, String wsdlService, String wsdlPort, String wsdlOperation) {
		if (CoreUtils.isAnyNull(def, wsdlService, wsdlPort, wsdlOperation)) {
			return null;
		}
		List<SOAPHeader> result = new ArrayList<SOAPHeader>();

		BindingOperation bindingOperation = getBindingOperation(def, wsdlService, wsdlPort, wsdlOperation);
		if (bindingOperation != null) {
			BindingInput bindingInput = bindingOperation.getBindingInput();
			if (bindingInput != null) {
				@SuppressWarnings("unchecked")
				List<?> extensibilityElements = bindingInput.getExtensibilityElements();
				if (extensibilityElements != null) {
					for (Object object : extensibilityElements) {
						// Only elements of type SOAPHeader are collected. Other extensibility
						// elements on the input are skipped.
						if (object != null && object instanceof SOAPHeader) {
							result.add((SOAPHeader) object);
						}
					}
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Same contract as getInputHeaders, but it reads the binding output.
	 */
	public static List<SOAPHeader> getOutputHeaders(Definition def, String wsdlService, String wsdlPort, String wsdlOperation) {
		if (CoreUtils.isAnyNull(def, wsdlService, wsdlPort, wsdlOperation)) {
			return null;
		}
		List<SOAPHeader> result = new ArrayList<SOAPHeader>();

		BindingOperation bindingOperation = getBindingOperation(def, wsdlService, wsdlPort, wsdlOperation);
		if (bindingOperation != null) {
			BindingOutput bindingOutput = bindingOperation.getBindingOutput();
			if (bindingOutput != null) {
				@SuppressWarnings("unchecked")
				List<?> extensibilityElements = bindingOutput.getExtensibilityElements();
				if (extensibilityElements != null) {
					for (Object object : extensibilityElements) {
						if (object != null && object instanceof SOAPHeader) {
							result.add((SOAPHeader) object);
						}
					}
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Resolves the operation through the port type first, then picks the binding operation of the
	 * same name from the port's binding. It returns null when any step finds nothing.
	 */
	protected static BindingOperation getBindingOperation(Definition def, String wsdl_service, String wsdl_port, String wsdl_operation) {
		if (CoreUtils.isAnyNull(def, wsdl_service, wsdl_port, wsdl_operation)) {
			return null;
		}
		Service service = getService(def, wsdl_service);
		if (service != null) {
			Port port = service.getPort(wsdl_port);
			if (port != null) {
				Operation soapOperation = getOperation(def, wsdl_service, wsdl_port, wsdl_operation);
				if (soapOperation != null) {
					Binding binding = port.getBinding();
					if (binding != null) {
						return binding.getBindingOperation(soapOperation.getName(), null, null);
					}
				}
			}
		}
		return null;
	}

	/**
	 * A binding counts when it carries a SOAPBody, a SOAP 1.1 binding or a SOAP 1.2 binding
	 * implementation element.
	 */
	public static boolean hasSoapBody(Binding binding) {
		if (CoreUtils.isAnyNull(binding)) {
			return false;
		}
		@SuppressWarnings("unchecked")
		List<?> extensibilityElements = binding.getExtensibilityElements();
		for (Object object : extensibilityElements) {
			if (object instanceof SOAPBody || object instanceof SOAPBinding || object instanceof SOAP12BindingImpl) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Treats the path as a local file and returns true only when the root element's prefix is
	 * bound to the WSDL 1.1 namespace by a declaration on that same root element. Parse or I/O
	 * errors are printed and give false.
	 */
	public static boolean isWsdlFile(String stringValue) {
		MXParser mxParser = new MXParser();
		try (InputStreamReader inputStreamReader = new  InputStreamReader(URIUtil.fromString("file:" + stringValue).toURL().openStream())) {
			mxParser.setInput(inputStreamReader);
			if (!advanceToRootNode(mxParser)) {
				return false;
			}
			// The parser is not switched to namespace processing, so xmlns declarations are
			// reported as ordinary attributes and getName keeps the prefix.
			List<String> wsdlPrefixes = findWsdlNamespacePrefixes(mxParser);
			String rootNodeName = mxParser.getName();
			boolean usesDefaultNamespace = !rootNodeName.contains(":");
			// For example, "wsdl:definitions" expects prefix "wsdl", while "definitions" expects
			// the default-namespace marker.
			String expectedNamespace = usesDefaultNamespace ? DEFAULT_NAMESPACE : rootNodeName.split(":")[0];
			return wsdlPrefixes.contains(expectedNamespace);
		} catch (IOException | XmlPullParserException | URISyntaxException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stops on the first start tag, which is the root element. It returns false only when next
	 * reports that parsing cannot go on.
	 */
	private static boolean advanceToRootNode(MXParser mxParser) throws IOException {
		int next = next(mxParser);
		while (next != XmlPullParser.START_TAG) {
			if (next == -1) {
				return false;
			}
			next = next(mxParser);
		}
		return true;
	}

	private static List<String> findWsdlNamespacePrefixes(MXParser mxParser) {
		List<String> wsdlPrefixes = new ArrayList<>();
		for (int i = 0; i < mxParser.getAttributeCount(); i++) {
			// The trailing slash of the namespace is optional.
			if (mxParser.getAttributeValue(i).matches("http://schemas\\.xmlsoap\\.org/wsdl/?")) {
				String attributeName = mxParser.getAttributeName(i);
				// For example, "xmlns:wsdl" yields "wsdl", and a bare "xmlns" yields the
				// default-namespace marker.
				wsdlPrefixes.add(attributeName.contains(":") ? attributeName.split(":")[1] : DEFAULT_NAMESPACE);
			}
		}
		return wsdlPrefixes;
	}

	// Returns -1 when the input cannot be parsed any further
	private static int next(MXParser parser) throws IOException {
		try {
			parser.next();
			return parser.getEventType();
		} catch (XmlPullParserException exception) {
			return -1;
		} catch (NullPointerException exception) {
			return -1;
		} catch (EOFException exception) {
			return -1;
		}
	}

}
