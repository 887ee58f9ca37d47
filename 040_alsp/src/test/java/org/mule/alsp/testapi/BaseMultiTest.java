/*
 * Builds the parameter rows for parameterized RAML tests and holds their shared static state: the
 * TestApi that a subclass sets up, and INSTANCE, which each constructor call overwrites and which
 * data() needs before any test runs. data() takes rows from testsConfiguration.csv in the
 * subclass's package directory or, when SCAN_ALL_FOLDERS is "true", from the folders under
 * src/test/resources that hold .raml files. It turns each folder row into one six-column row per
 * RAML file, with the expected-result paths derived from the names. JUnit injects those columns
 * into the @Parameter fields, and the test methods read them.
 */
package org.mule.alsp.testapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.runners.Parameterized;

public abstract class BaseMultiTest
{
    /**
     * Cell count for each resolved row when the source has no "#" header row.
     */
    private static final int columnCount = 6;
    /**
     * Matches by suffix, case-sensitive, so a file named api.RAML is not picked up.
     */
    private static final FilenameFilter ramlFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".raml");
        }
    };
    
    protected static TestApi api;
    /**
     * The most recently constructed instance. Its runtime class decides what getPackageDirectory()
     * returns, so a subclass must construct one before data() runs.
     */
    protected static BaseMultiTest INSTANCE;
    protected static final char IGNORED_TESTS_SEPARATOR = ',';

    protected BaseMultiTest()
    {
        INSTANCE = this;
    }
    
    protected static BaseMultiTest getInstance()
    {
        return INSTANCE;
    }
    
    public static Collection<String[]> data() {
        // Prints the working directory, which is where listAllTestFolders resolves its relative
        // path.
        System.out.println(Paths.get("").toAbsolutePath().toString());
        List<String[]> recordsResolved = new ArrayList<>();
        List<String[]> records = null;
        // Each scanned folder becomes the row {name, ""}; with only two cells it goes to the
        // per-folder branch below and keeps all of its .raml files.
        if ("true".equalsIgnoreCase(System.getenv("SCAN_ALL_FOLDERS"))) {
        records = Arrays.asList(listAllTestFolders())
                .stream()
                .map(f -> new String[] {f.getName(),""})
                .collect(Collectors.toList()); 
        } else {
            records = getInstance().readTestsConfiguration("testsConfiguration.csv");
        }
        
        String[] header = null;
        // get(0) needs at least one record. A first row starting with "#" is the header, and its
        // cell count becomes the required width. The code below writes indexes 0 to 5, so that
        // width must be at least six.
        if(records.get(0)[0].toString().startsWith("#")) {
            header = records.get(0);
            records.remove(0);
        } else {
            header = new String[columnCount];
        }
        
        List<String[]> recordsToRemove = new ArrayList<>();
        for(String[] record : records) {
            // Any other row starting with "#" is a commented-out entry and is dropped.
            if(record[0].startsWith("#")) {
                recordsToRemove.add(record);
            }
        }
        records.removeAll(recordsToRemove);

        
        for(String[] record : records) {
            
            // A full-width row with a file name in column 1 names one file directly. Column 1
            // becomes folder/file, and columns 3 to 5 are built from column 0 and that new column
            // 1. String.split drops trailing empty cells, so a row such as "folder;api.raml;;" has
            // only two cells and goes to the folder branch instead.
            if(record.length >= header.length && record[1] != null && !record[1].toString().isEmpty())
            {
                record[1] = record[0]+"/"+ record[1];
                record[2] = normalizeIgnoredTests(record[2]);
                record[3] = record[0] + "/test-expected/" +  record[1] + "_outline.json";
                record[4] = record[0] + "/test-expected/" +  record[1] + "_errors.csv";
                record[5] = record[0] + "/test-expected/" +  record[1] + "_suggestions.csv";
                recordsResolved.add(record);
                continue;
            }   
            // Folder branch: lists the .raml files directly inside the named folder, which must
            // exist under the package directory. For example, box-api-1.0.0-raml with api.raml
            // gives box-api-1.0.0-raml/api.raml and
            // box-api-1.0.0-raml/test-expected/api.raml_outline.json.
            File folder = new File(TestUtils.resolvedURI(getInstance().getPackageDirectory()+record[0].toString()));
            for(File raml : folder.listFiles(ramlFileFilter)) {
                String[] newRecord = new String[header.length];
                newRecord[0] = record[0];
                newRecord[1] = record[0]+"/"+ raml.getName();
                newRecord[2] = record.length >= 3 ? normalizeIgnoredTests(record[2]) : "";
                newRecord[3] = record[0] + "/test-expected/" +  raml.getName() + "_outline.json";
                newRecord[4] = record[0] + "/test-expected/" +  raml.getName() + "_errors.csv";
                newRecord[5] = record[0] + "/test-expected/" +  raml.getName() + "_suggestions.csv";
                
                // Keeps every file when column 1 is missing or empty, and otherwise only the file
                // whose name equals it.
                if(record.length < 2 || StringUtils.isEmpty(record[1]) || raml.getName().equals(record[1])) {
                    recordsResolved.add(newRecord);
                }
            }
        } 
        
        // Sorts by folder and then by folder/file path, so the parameter indexes don't depend on
        // the order listFiles returns.
        recordsResolved.sort(new Comparator<String[]>() {
            @Override
            public int compare(final String[] o1, final String[] o2) {
                int result = 0;
                return (result = o1[0].compareTo(o2[0])) != 0 ? result : o1[1].compareTo(o2[1]);
            }
        });
        
        return recordsResolved;
    }
    
    /**
     * Trims each comma-separated tag and joins the tags again. StringUtils.split skips empty
     * tokens, so " outline ,, errors" becomes "outline,errors"; null or blank input is returned as
     * it is.
     */
    private static String normalizeIgnoredTests( String ignoredTests )
    {
        if(StringUtils.isBlank(ignoredTests))
        {
            return ignoredTests;
        }
        List<String> trimmedTags = Arrays.stream(StringUtils.split(ignoredTests,IGNORED_TESTS_SEPARATOR)).map(String::trim).collect(Collectors.toList());
        return StringUtils.join(trimmedTags,IGNORED_TESTS_SEPARATOR);
    }

    private static File[] listAllTestFolders() {
        // The path is relative to the working directory; only direct children holding at least one
        // .raml file are kept.
        File[] folders = new File ("src/test/resources/").listFiles(new FileFilter(){
            public boolean accept(File pathname) {
                if(pathname.isDirectory() && pathname.listFiles(ramlFileFilter).length > 0 ) {
                    return true;
                }
                return false;
            }
        });
        return folders;
    }

    /**
     * Strips the simple class name and turns dots into slashes:
     * org.mule.alsp.test.publicapis.SimpleMultiTest gives org/mule/alsp/test/publicapis/.
     */
    public String getPackageDirectory() {
        String name = getClass().getSimpleName();
        String fullName = getClass().getName();
        return fullName.replace("." + name, "").replaceAll("\\.", "/") + "/";
    }
    
    /**
     * Each line split on ";" becomes one record, and a blank line becomes a single empty cell. On
     * IOException the stack trace is printed and the lines read so far are returned.
     */
    private List<String[]> readTestsConfiguration(String filename) {
        String line = "";
        String splitBy = ";";
        List<String[]> records = new ArrayList<>();
        try {
            try (BufferedReader br = new BufferedReader(
                    new FileReader(new File(TestUtils.resolvedURI(this.getPackageDirectory()+filename))));) {
                while ((line = br.readLine()) != null) {
                    String[] values = line.split(splitBy);
                    records.add(values);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return records;
    }
    
    /**
     * JUnit fills these fields from indexes 0 to 5 of the row, once for each parameter set.
     */
    @Parameterized.Parameter(0)
    public String folderName;
    @Parameterized.Parameter(1)
    public String ramlFileName;
    @Parameterized.Parameter(2)
    public String ignoredTests;
    @Parameterized.Parameter(3)
    public String outlineFileName;
    @Parameterized.Parameter(4)
    public String errorsFileName;
    @Parameterized.Parameter(5)
    public String suggestionsFileName;


    /**
     * Resolves the row's RAML file and its expected _suggestions.csv against the package
     * directory, then passes them and testName to TestApi.suggestionsTest.
     */
    public void suggestionsTest( String testName, boolean rewriteExpected) throws IOException {
        URI proposalsFileURI = TestUtils.resolvedURI(getInstance().getPackageDirectory()+suggestionsFileName);
        URI uri = TestUtils.resolvedURI(getInstance().getPackageDirectory()+ramlFileName);
        api.suggestionsTest(uri, proposalsFileURI, null, testName,false);
    }
}
