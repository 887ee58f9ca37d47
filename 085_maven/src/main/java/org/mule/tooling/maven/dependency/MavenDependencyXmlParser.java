/*
 * Pulls the text of one element, such as groupId or version, out of an XML snippet held in a
 * string, using a fresh MXParser for each call. Every public getter answers blank input with
 * absent, then walks the pull events to the first start tag with the wanted name, at any depth and
 * in document order. Results come in three forms: an Optional holding the text, absent when the
 * tag is missing or empty, and null when the parser meets malformed input.
 */
package org.mule.tooling.maven.dependency;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.fromNullable;
import static org.apache.commons.lang.StringUtils.isBlank;

import com.google.common.base.Optional;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;

import org.codehaus.plexus.util.xml.pull.MXParser;
import org.codehaus.plexus.util.xml.pull.XmlPullParser;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

public class MavenDependencyXmlParser {

    private static final String TAG_GROUP_ID = "groupId";
    private static final String TAG_ARTIFACT_ID = "artifactId";
    private static final String TAG_VERSION = "version";
    private static final String TAG_SCOPE = "scope";
    private static final String TAG_CLASSIFIER = "classifier";
    private static final String TAG_TYPE = "type";
    private static final String TAG_SYSTEM_PATH = "systemPath";
    private static final String TAG_OPTIONAL = "optional";

    public Optional<String> getGroupId(String contents)
        throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_GROUP_ID);
    }

    public Optional<String> getArtifactId(String contents)
        throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_ARTIFACT_ID);
    }

    public Optional<String> getVersion(String contents)
        throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_VERSION);
    }

    public Optional<String> getScope(String contents) throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_SCOPE);
    }

    public Optional<String> getClassifier(String contents) throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_CLASSIFIER);
    }

    public Optional<String> getType(String contents) throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_TYPE);
    }

    public Optional<String> getSystemPath(String contents) throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_SYSTEM_PATH);
    }

    public Optional<String> getOptional(String contents) throws IOException {
        if (isBlank(contents)) {
            return absent();
        }

        return getContentFromTag(contents, TAG_OPTIONAL);
    }

    private Optional<String> getContentFromTag(String contents, String tagName)
        throws IOException {
        MXParser parser = new MXParser();
        try {
            return doGetContentFromTag(contents, tagName, parser);
        } catch (XmlPullParserException e) {
            // Parser errors raised by setInput or by the event checks end up here and yield null,
            // the same signal doGetContentFromTag gives for malformed input.
            return null;
        }
    }

    private Optional<String> doGetContentFromTag(String contents,
                                                 String tagName, MXParser parser)
        throws XmlPullParserException, IOException {
        parser.setInput(new StringReader(contents));
        boolean healthyInput = true;
        final String lines[] = contents.split(System.lineSeparator());
        // Stops on a parser failure, on reaching the end of the text, or on the wanted start tag,
        // whichever comes first.
        do {
            healthyInput = next(parser);
        }
        while (healthyInput && !(isAtEnd(parser, lines) || foundStartTag(tagName, parser)));
        if (!healthyInput) {
            return null;
        }
        if (isAtEnd(parser, lines)) {
            return absent();
        }

        // The event after the start tag decides the result: the text in <version>1.2</version>
        // returns "1.2", while an immediate END_TAG, as in <version></version> or <version/>,
        // gives absent.
        healthyInput = next(parser);
        if (healthyInput && parser.getEventType() != XmlPullParser.END_TAG) {
            return fromNullable(parser.getText());
        }
        return healthyInput ? absent() : null;
    }

    private boolean foundStartTag(String tagName, MXParser parser)
        throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName()
                                                                      .equals(tagName)) {
            return true;
        }
        return false;
    }

    /**
     * Turns XmlPullParserException, NullPointerException and EOFException into false, so the
     * caller can map them to null; any other IOException propagates.
     */
    private boolean next(MXParser parser)
        throws IOException {
        try {
            parser.next();
        } catch (XmlPullParserException ex) {
            return false;
        } catch (NullPointerException ex) {
            return false;
        } catch (EOFException ex) {
            return false;
        }
        return true;
    }

    /**
     * True when the parser sits one column past the last character of the last line.
     */
    private boolean isAtEnd(XmlPullParser parser, String[] lines) {
        final String lastLine = lines[lines.length - 1];
        final int lastLineLength = lastLine.length();
        if (parser.getLineNumber() == lines.length && parser.getColumnNumber() == lastLineLength + 1) {
            return true;
        }
        return false;
    }
}
