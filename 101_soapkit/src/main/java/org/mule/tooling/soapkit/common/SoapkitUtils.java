/*
 * Static helpers for APIkit SOAP tooling: detecting the extension on a project, parsing WSDLs,
 * resolving a WSDL reference to a URL or a local path, checking the target server, and listing
 * each WSDL service with its SOAP ports.
 */
package org.mule.tooling.soapkit.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Service;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.mule.soapkit.common.utils.WsdlUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

@SuppressWarnings("restriction")
public class SoapkitUtils {

	private static final int MULE_37 = 370;

	/**
	 * Declared extensions are matched by display name against CONTRIBUTION_NAME; a project that
	 * declares no extensions yields false.
	 */
	public static boolean hasSoapkit(IMuleProject muleProject) {
		for (MuleExtension muleExtension : muleProject.getDeclaredExtensions()) {
			if (isSoapkit(muleExtension)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSoapkit(MuleExtension muleExtension) {
		return SoapkitConstants.CONTRIBUTION_NAME.equals(muleExtension.getName());
	}

	/**
	 * Returns null for a blank location and also when parsing throws, so callers must check for
	 * null.
	 */
	public static Definition definitionFromLocation(String wsdlLocation) {
		Definition def = null;
		if (StringUtils.isNotBlank(wsdlLocation)) {
			try {
				def = WsdlUtils.parseWSDL(wsdlLocation);
			} catch (Exception e) {
				// a WSDL that cannot be parsed yields null
			}
		}
		return def;
	}

	/**
	 * URLs pass through unchanged. Anything else is resolved under src/main/wsdl: "a/orders.wsdl"
	 * becomes the absolute file-system path of src/main/wsdl/a/orders.wsdl, or an empty string
	 * when that file is missing.
	 */
	public static String findWsdlResourceFile(IProject project, String resource) {
		if (isUrl(resource)) {
			return resource;
		}
		IFolder wsdlFolder = project.getFolder(SoapkitConstants.WSDL_FOLDER);
		IFile wsdl = wsdlFolder.getFile(resource);
		if (wsdl.exists()) {
			return wsdl.getLocation().toOSString();
		}
		return "";
	}

	public static String findWsdlResourceFile(IMuleProject muleProject, String resource) {
		return findWsdlResourceFile(muleProject.getJavaProject().getProject(), resource);
	}

	/**
	 * The prefix test is case-sensitive, so a reference starting with "HTTP:" is treated as a file
	 * name.
	 */
	public static boolean isUrl(String resource) {
		return resource.startsWith("http:") || resource.startsWith("https:");
	}

	public static boolean isSupportedServer(ServerDefinition selectedServer) {
		// The server needs both a version number of at least MULE_37 and an enterprise runtime.
		return selectedServer.getVersionNumber() >= MULE_37 && selectedServer.isEnterpriseRuntime();
	}

	/**
	 * Keys are service names and values are their SOAP port names; a HashMap does not keep the
	 * WSDL's order.
	 */
	public static Map<String, List<String>> getServicesAndPorts(Definition definition) {
		String[] serviceNames = WSDLUtils.getServiceNames(definition);
		Map<String, List<String>> servicesAndPorts = new HashMap<String, List<String>>(serviceNames.length);

		for (String serviceName : serviceNames) {
			Service service = WSDLUtils.getService(definition, serviceName);
			List<String> portNames = WSDLUtils.getSOAPPortNamesList(service);
			servicesAndPorts.put(serviceName, portNames);
		}
		return servicesAndPorts;
	}
}
