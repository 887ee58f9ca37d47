/*
 * Extends the simultaneous strategy by copying each entry's source path into a temp location named
 * from an alias and a timestamp taken at construction, then running the entries in parallel as the
 * parent does.
 */
package org.mule.alsp.test.performance;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.params.TestParams;

class MultipliedTestStrategy extends SimultaneousFileTestStrategy {

    private String testTimestamp;
    private String alias;

    MultipliedTestStrategy(TestApi api, String alias) {
        super(api);
        this.alias = alias;
        // Formatted once, to the second, so every clone made by this instance shares one suffix.
        this.testTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private URI cloneFile(URI uri) throws IOException {
        // createTempFile makes a new empty file whose name starts with alias and ends with the
        // timestamp, and alias needs at least three characters or it throws
        // IllegalArgumentException; REPLACE_EXISTING lets the copy below overwrite it.
        File tempDir = File.createTempFile(alias, testTimestamp);
        Path  originalPath = new File(uri).getParentFile().toPath();
        Files.copy(originalPath,
                tempDir.toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // Builds the URI of a file with the original file name inside the temp path.
        URI result = new File(tempDir, new File(uri).getName()).toURI();
        return result;
    }

    @Override
    public void test(SimultaneousTestParams simulParams) {
        for (TestParams testParams : simulParams.testParamsList) {
            try {
                // A failed copy only prints its stack trace, and the loop goes on to the next
                // entry.
                cloneFile(testParams.getUri());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.test(simulParams);
    }

    @Override
    public void cleanup(SimultaneousTestParams simulParams) {
        super.cleanup(simulParams);
    }
}
