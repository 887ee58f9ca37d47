package org.mule.tooling.dfl.ui.input;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.dfl.ui.scafflod.IScaffoldingFilter;

public interface ISampleDataProvider {

	/**
	 * Samples live in this folder under src/test/resources.
	 */
	public static final String SAMPLE_DATA_FOLDER_NAME = "sample_data";

	File createSample(MetaDataModel model, Map<String, Object> configuration);
	
	File createSample(MetaDataModel model, Map<String, Object> configuration, IScaffoldingFilter scaffoldingFilter);
	
	/**
	 * Writes the sample to outputFile, creating it if missing, and returns that same file.
	 */
	File createSample(MetaDataModel model, Map<String, Object> configuration, IScaffoldingFilter filter, File outputFile);
	
	IFolder getSampleDataFolder();

	/**
	 * The inverse of getSamplePath: a project resource path becomes its file, and any other string
	 * is treated as a plain file path.
	 */
	File getSampleFile(String path);

	void deleteSampleFile(File sampleFile);

	/**
	 * Gives the classpath path when the file is in the project, otherwise the absolute path.
	 */
	String getSamplePath(File sampleFile);

	
	String scaffoldSampleData(MetaDataModel model);
	
	/**
	 * Creates a sample from the given meta data
	 * 
	 * This method will generate unstructured data, this method should be used only for cases when we did not see 
	 * the data until them. The data will have the components that indicate the model types but there are no values defined for them.
	 * 
	 * @param model
	 *            The meta data model
	 * @param filter
	 *            how to process fields that are not visible (ignored)
	 * @return the string with the sample generated
	 */
	String scaffoldSampleData(MetaDataModel model, IScaffoldingFilter filter);


}
