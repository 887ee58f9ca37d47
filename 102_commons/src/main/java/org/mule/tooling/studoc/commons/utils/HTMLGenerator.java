/*
 * Renders documentation pages from a classpath Velocity template and unpacks the site's static
 * assets. createHtmlFile picks the target file name, renders the template with the given
 * VelocityContext through generateHtml into a UTF-8 byte buffer, then copies that buffer to disk.
 * copyAssets walks the assets zip resource and rebuilds its directories and files under a target
 * folder. Both methods print failures instead of throwing, so callers get no signal that a page or
 * asset is missing.
 */
package org.mule.tooling.studoc.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Class that provides methods to create the html section of the documentation.
 */
public enum HTMLGenerator {
    INSTANCE;

    /**
     * Merge the String template with the VelocityContext to generate a
     * documentation file.
     */
    public void createHtmlFile(String directoryPath, String muleConfigurationName, VelocityContext context) {
        File output;
        // The context must hold the first flow's id under FIRST_MFLOW_ID, else equals is called on
        // null before the try block; with firstMflow "main", the name "main" writes index.html and
        // "orders" writes orders.html.
        if(context.get(IStudocResourcesConstants.FIRST_MFLOW_ID).equals(muleConfigurationName)){
            output = new File(directoryPath + File.separator + "index.html");
        } else {
            output = new File(directoryPath + File.separator + muleConfigurationName + ".html");
        }

        // Rendering goes to memory first, so a failed template evaluation throws before any
        // FileOutputStream is opened and the target file is left untouched.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Writer writer = null;
        Reader reader = null;

        try {
            InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(IStudocResourcesConstants.HTML_TEMPLATE_PATH);

            reader = new InputStreamReader(resourceAsStream, "UTF-8");
            writer = new OutputStreamWriter(byteArrayOutputStream, "UTF-8");

            generateHtml(context, reader, writer);

            // OutputStreamWriter buffers encoded characters; without this flush the byte array
            // could miss the end of the page.
            writer.flush();

            // Write the UTF-8 rendered bytes to the output file
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            IOUtils.copy(byteArrayInputStream, new FileOutputStream(output));

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("Unable to generate index.html file");
            return;
        } finally {
            if (writer != null) {
                IOUtils.closeQuietly(writer);
            }
            if (reader != null) {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Generate the html section using velocity template engine
     */
    private void generateHtml(VelocityContext context, Reader reader, Writer writer) throws Exception {
        // evaluate reports failure by returning false; turning that into an exception routes it to
        // createHtmlFile's catch.
        boolean evaluate = Velocity.evaluate(context, writer, "velocity documentation rendering", reader);
        if (!evaluate)
            throw new Exception("Evaluation of the template failed.");

    }

    /**
     * Unpack resources provided for the html documentation site properties.
     */
    public void copyAssets(String absolutePath) {
        InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(IStudocResourcesConstants.ASSETS_PATH);

        ZipInputStream zipInputStream = new ZipInputStream(resourceAsStream);
        ZipEntry zipEntry = null;
        File assetsDirectory = null;
        try {
            // Parent directories are created only from directory entries, so each file entry
            // relies on its directory entry coming earlier in the zip.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory() && !zipEntry.getName().endsWith(File.separator)) {

                    String targetPath = absolutePath + File.separator + zipEntry.getName();
                    FileOutputStream fileOutputStream = new FileOutputStream(targetPath);

                    for (int c = zipInputStream.read(); c != -1; c = zipInputStream.read()) {
                        fileOutputStream.write(c);
                    }
                    fileOutputStream.close();
                } else {
                    assetsDirectory = new File(absolutePath, zipEntry.getName());

                    if (!assetsDirectory.exists()) {
                        boolean mkdir = assetsDirectory.mkdirs();
                        if (!mkdir) {
                            System.out.println("Failed to create assets directory.");
                            // A directory that cannot be created stops the unpacking, leaving
                            // later entries uncopied.
                            return;
                        }
                    }
                }
                zipInputStream.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
