package org.mule.tooling.ui.modules.core.metadata.definition.custom.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Guesses a CSV file's delimiter from its header and up to five following non-empty lines.
 */
public class DelimiterHeuristic
{

    // TODO: the space could be more reliable if using traling/leading whitespaces and must be treated differently.
    private static final String[] COMMON_DELIMITERS = {
            ",", ";", ":", "|", "#", "\t", ".", "^"
    };
    private final int rowsToIgnore;
    private final File file;

    public DelimiterHeuristic(String filePath, int rowsToIgnore, IMuleProject project)
    {
        this.rowsToIgnore = rowsToIgnore;
        this.file = CoreUtils.pathToFile(filePath, project);
    }
    
    public String analyze() throws IOException
    {
        // The reader is closed even when an exception is thrown.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file)))
        {
            // skip the rows to ignore
            for (int i = 0; i < this.rowsToIgnore; i++)
            {
                final String ignoredLine = bufferedReader.readLine();
                if (ignoredLine == null)
                {
                    // Skipping more rows than the file has, or having no header after the skip,
                    // throws IllegalArgumentException.
                    throw new IllegalArgumentException("Ignored rows exceed file lenght");
                }
            }

            String header = bufferedReader.readLine();
            if (header == null)
            {
                throw new IllegalArgumentException("Ignored rows exceed file lenght");
            }

            final List<String> linesToValidate = new ArrayList<String>();

            // we will get up to 5 non-empty lines after the header in order to validate it
            String additionalLine;
            int lineNumber = 0;
            // Empty lines are skipped without counting toward the five.
            while (lineNumber < 5 && (additionalLine = bufferedReader.readLine()) != null)
            {
                if (StringUtils.isNotEmpty(additionalLine))
                {
                    // if not empty, we continue
                    linesToValidate.add(additionalLine);
                    lineNumber++;
                }
            }

            return analyze(header, linesToValidate);

        }

    }

    /**
     * A candidate wins when every sample line has the same delimiter count as the header.
     * Candidates absent from the header are skipped, and the list order breaks ties. With no
     * sample lines, the first candidate present in the header wins. If none wins, "," is returned.
     */
    private String analyze(String header, List<String> linesToValidate)
    {
        String result = COMMON_DELIMITERS[0]; // the default is the most common one
        for (String delimiter : COMMON_DELIMITERS)
        {
            boolean found = true;
            int occurence = 0;
            if (header.contains(delimiter))
            { // we have a possible match
                // Pattern.quote stops "|", "." and "^" acting as regex. The count is pieces minus
                // one: "a,b,c" gives 2. split drops trailing empty pieces, so "a,b," gives 1.
                occurence = header.split(Pattern.quote(delimiter)).length - 1;
            }
            else
            {
                continue;
            }

            for (String line : linesToValidate)
            {
                final String[] split = line.split(Pattern.quote(delimiter));
                final int lengthCount = split.length - 1;

                if (lengthCount != occurence)
                { // we got a wrong count, this isn't our delimiter
                    found = false;
                    break;
                }
            }
            if (found)
            {
                return delimiter;
            }
        }
        // we couldn't find any delimiter, return the most common one by default
        return result;

    }

}
