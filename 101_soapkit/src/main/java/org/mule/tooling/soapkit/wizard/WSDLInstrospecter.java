/*
 * Collects the local files a WSDL depends on (imported WSDLs, XSD imports and includes, and nested
 * schema directives) into one map. Each key is a path and each value the folder relative to the
 * WSDL's own folder. instropect parses the main WSDL and calls copySchemas. That follows WSDL
 * imports, recursing into copySchemas for each, and then the inline schemas, whose imports recurse
 * through parseInnerXSD. All calls add to the shared files map, so a file reached twice is stored
 * once.
 */
package org.mule.tooling.soapkit.wizard;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaImport;
import javax.wsdl.extensions.schema.SchemaReference;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSchemaContent;
import org.eclipse.xsd.XSDSchemaDirective;
import org.eclipse.xsd.util.XSDParser;
import org.mule.soapkit.common.utils.WsdlUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.soapkit.common.SoapkitUtils;

public final class WSDLInstrospecter {

	private final String baseFolder;
	private final String wsdlFile;
	/**
	 * The value is "" for files that sit directly in baseFolder.
	 */
	private final Map<String, String> files;

	public WSDLInstrospecter(IMuleProject project, String wsdlFile) {
		super();
		this.wsdlFile = wsdlFile;
		// wsdlFile must contain File.separator; otherwise lastIndexOf gives -1 and substring
		// throws.
		this.baseFolder = wsdlFile.substring(0, wsdlFile.lastIndexOf(File.separator));
		this.files = new HashMap<String, String>();
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> instropect(IProgressMonitor monitor) {
		// A URL location returns the empty map without parsing anything.
		if (SoapkitUtils.isUrl(wsdlFile)) {
			// wsdlFile is Url, return an empty collection
			return files;
		} else {
			monitor.setTaskName("Parsing: " + wsdlFile);
			Definition def = WsdlUtils.parseWSDL(wsdlFile);
			copySchemas(def);
			monitor.worked(1);
		}
		return files;
	}

	@SuppressWarnings("unchecked")
	private void copySchemas(Definition def) {
		// Remote documents are skipped, and the seen-schemas set is new on each call, so
		// duplicates are tracked only within one WSDL's schemas.
		if (!def.getDocumentBaseURI().startsWith("http")) {
			Set<String> schemas = new HashSet<String>();
			String documentBaseURI = def.getDocumentBaseURI();
			// Spaces are encoded so URI.create accepts the location, e.g. "file:/C:/my dir/a.wsdl"
			// becomes "file:/C:/my%20dir/a.wsdl".
			URI baseLocation = URI.create(documentBaseURI.replace(" ", "%20"));
			Map imports = def.getImports();
			processWSDLImports(baseLocation, imports);
			processSchemas(def, schemas, baseLocation, imports);
		}
	}

	@SuppressWarnings("unchecked")
	private void processSchemas(Definition def, Set<String> schemas, URI baseLocation, Map imports) {
		Types types = def.getTypes();
		if (types != null) {
			List extensibilityElements = types.getExtensibilityElements();
			for (Object obj : extensibilityElements) {
				if (obj instanceof Schema) {
					Schema schema = (Schema) obj;
					processSchemaImports(schemas, baseLocation, schema);
					processSchemasIncludes(def, schemas, baseLocation, schema);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void processSchemasIncludes(Definition def, Set<String> schemas, URI baseLocation, Schema schema) {
		List includes = schema.getIncludes();
		for (Object propObj : includes) {
			if (propObj instanceof SchemaReference) {
				SchemaReference schemaItem = (SchemaReference) propObj;
				// Includes resolve against the WSDL's base and are recorded without dedup or
				// nested parsing.
				URI location = baseLocation.resolve(schemaItem.getSchemaLocationURI());
				files.put(location.getPath().toString(), relativePath(location.getPath().toString()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void processSchemaImports(Set<String> schemas, URI baseLocation, Schema schema) {
		Map importTypes = schema.getImports();

		// Each value is a Vector of imports, so one namespace can carry several schema locations.
		for (Object importKey : importTypes.keySet()) {
			Vector importValue = (Vector) importTypes.get(importKey);

			for (Object propObj : importValue) {
				if (propObj instanceof SchemaImport) {
					SchemaImport file = (SchemaImport) propObj;
					if (StringUtils.isNotBlank(file.getSchemaLocationURI())) {
						URI uri = baseLocation.resolve(file.getSchemaLocationURI());
						// Every resolved URI is remembered, but remote ones are neither recorded
						// nor parsed.
						if (!schemas.contains(uri.toString())) {
							schemas.add(uri.toString());
							if (!SoapkitUtils.isUrl(uri.toString())) {
								final String path = uri.getPath().toString();
								files.put(path, relativePath(path));
								// A fresh parser per top-level import is reused through that
								// import's whole nested recursion.
								XSDParser parser = new XSDParser(null);
								parseInnerXSD(uri, parser, schemas);
							}
						}
					}
				}
			}

		}
	}

	@SuppressWarnings("unchecked")
	private void processWSDLImports(URI baseLocation, Map imports) {
		for (Object vectorImports : imports.values()) {
			@SuppressWarnings("rawtypes")
			Vector importsVector = (Vector) vectorImports;
			for (Object o : importsVector) {
				if (o instanceof Import) {
					final Import item = (Import) o;
					// Local WSDL imports are recorded, then parsed and walked through copySchemas
					// in turn.
					if (!SoapkitUtils.isUrl(item.getLocationURI())) {
						String path = baseLocation.resolve(item.getLocationURI()).getPath().toString();
						files.put(path, relativePath(path));
						Definition innerWS = WsdlUtils.parseWSDL(path);
						copySchemas(innerWS);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void parseInnerXSD(URI uri, XSDParser parser, Set<String> schemas) {
		parser.parse(uri.toString());
		XSDSchema schemaModel = parser.getSchema();
		for (XSDSchemaContent content : schemaModel.getContents()) {
			// Imports without a schema location have nothing to resolve
			if (content instanceof XSDSchemaDirective
					&& StringUtils.isNotBlank(((XSDSchemaDirective) content).getSchemaLocation())) {
				XSDSchemaDirective nestedImport = (XSDSchemaDirective) content;
				// Nested locations resolve against the schema's own URI, not the WSDL's base;
				// recursion stops at paths already in the set.
				URI resolvedUri = uri.resolve(nestedImport.getSchemaLocation());
				String path = resolvedUri.getPath().toString();
				if (!schemas.contains(path)) {
					schemas.add(path);
					if (!SoapkitUtils.isUrl(path)) {
						files.put(path, relativePath(path));
					}
					parseInnerXSD(resolvedUri, parser, schemas);
				}
			}
		}
	}

	private String relativePath(String file) {
		IPath filePath = new Path(file);
		IPath baseFolderPath = new Path(baseFolder);
		IPath relativePath = filePath.makeRelativeTo(baseFolderPath);
		// With baseFolder /p/wsdl, /p/wsdl/xsd/common/a.xsd becomes xsd/common/a.xsd, 3 segments,
		// cut to 2, giving "xsd/common"; /p/wsdl/a.xsd has 1 segment and gives "".
		return relativePath.segmentCount() > 1 ? relativePath.uptoSegment(relativePath.segmentCount() - 1).toOSString() : "";
	}

}
