/*
 * Uses the AMF RAML 1.0 client to check whether text parses to a RAML 1.0 DataType fragment and to
 * collect problems as ValidationResult entries. Each AMF call returns a future, which is awaited
 * with get(). Failures are turned into a false result or a message instead of being thrown. An
 * empty list from validateRAML10DataType means the text is a conforming DataType.
 */
package org.mule.alsp.validation;

import amf.apicontract.client.platform.AMFBaseUnitClient;
import amf.apicontract.client.platform.RAMLConfiguration;
import amf.apicontract.client.platform.model.document.DataType;
import amf.core.client.platform.AMFParseResult;
import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.validation.AMFValidationReport;
import amf.core.client.scala.exception.UnsupportedVendorException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.mule.alsp.exception.IllegalCreationException;

public class RAMLValidationUtils {
	
	/**
	 * Throwing here blocks instantiation even through reflection, since the class holds only
	 * static helpers.
	 */
	private RAMLValidationUtils() {
		throw new IllegalCreationException();
	}
	
	public static boolean isRAML10DataType(final String text) {
		if (text == null || text.isEmpty()) {
			return false;
		}
		
		try {
			AMFBaseUnitClient client = RAMLConfiguration.RAML10().baseUnitClient();
			AMFParseResult parseResult = client.parseContent(text).get();
			BaseUnit result = parseResult.baseUnit();
			// The result is true only when the parsed unit is a DataType; any other RAML document
			// returns false.
			return result instanceof DataType;
		} catch (InterruptedException e) {
			// The interrupt flag is restored so that callers further up still see the
			// interruption.
			Thread.currentThread().interrupt();
			return false;
		} catch (ExecutionException e) {
			return false;
		}
	}
	
	public static List<ValidationResult> validateRAML10DataType(final String text) {
		List<ValidationResult> results = new ArrayList<>();
		
		if (text == null || text.isEmpty()) {
			results.add(new ValidationResult("This RAML 1.0 is not a DataType"));
			return results;
		}
		
		try {
			AMFBaseUnitClient client = RAMLConfiguration.RAML10().baseUnitClient();
			AMFParseResult parseResult = client.parseContent(text).get();
			BaseUnit result = parseResult.baseUnit();
			
			// The unit is validated even when it is not a DataType, so one call can return both
			// the "not a DataType" message and the conformance errors.
			AMFValidationReport validationReport	 = client.validate(result).get();
			if (!(result instanceof DataType)) {
				results.add(new ValidationResult("This RAML 1.0 is not a DataType"));
			}
			if (!validationReport.conforms()) {
				results.addAll(convertErrors(validationReport));
			}
		} catch (UnsupportedVendorException e) {
			results.add(new ValidationResult("Invalid RAML 1.0 DataType"));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			results.add(new ValidationResult("Could not validate as a RAML 1.0 DataType"));
		} catch (ExecutionException e) {
			results.add(new ValidationResult("Could not validate as a RAML 1.0 DataType"));
		}
		
		return results;
	}
	
  private static List<ValidationResult> convertErrors(AMFValidationReport validationReport) {
    return validationReport.results().stream().map(result -> new ValidationResult(result.message(),
    		Math.max(0, result.position().start().line() - 1),
    		result.position().start().column(),
    		Math.max(0, result.position().end().line() - 1),
    		result.position().end().column())).collect(Collectors.toList());
  }
  
}
