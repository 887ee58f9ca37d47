/*
 * Reads release-note XML files packaged in an OSGi bundle and turns them into items limited to a
 * version range. getReleaseNotes finds every .xml entry under the configured folder, sorts the
 * URLs by path, parses each file in that order, and then keeps only items whose version lies in
 * (from, to]. Each releaseNotes element yields one item per releaseNoteItem descendant, and every
 * such item copies the element's version, release name and url. HTML paths are resolved against
 * the XML file's own directory, and an optional opt-in element becomes an action built from a
 * class in the bundle. A file that cannot be read or is not well-formed XML contributes no items,
 * and the remaining files are still parsed.
 */
package org.mule.tooling.update.whatsnew;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.mule.tooling.update.MuleUpdatePlugin;
import org.mule.tooling.utils.reflect.ReflectionUtils;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DefaultReleaseNotesProvider implements ReleaseNotesProvider {

    private static final String ACTION_CLASS_ATTRIBUTE = "actionClass";
    private static final String MESSAGE_ATTRIBUTE = "message";
    private static final String OPT_IN_NODE_NAME = "opt-in";
    private static final String URL_ATTRIBUTE = "url";
    private static final String RELEASE_NAME_ATTRIBUTE = "releaseName";
    private static final String VERSION_ATTRIBUTE = "version";
    private static final String RELEASE_NOTE_ITEM_NODE_NAME = "releaseNoteItem";
    private static final String RELEASE_NOTES_NODE_NAME = "releaseNotes";
    private static final String IMAGE_URL_ATTRIBUTE = "image";
    private static final String HTML_URL_ATTRIBUTE = "htmlPath";
    /**
     * Used both to find the XML entries and as the bundle passed to ReflectionUtils when opt-in
     * action classes are instantiated.
     */
    private Bundle bundle;
    private String releaseNotesFolder;
    /**
     * One factory serves every parse; doParseXml sets its entity features on each call before it
     * builds a parser.
     */
    private DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();


    public DefaultReleaseNotesProvider(Bundle bundle, String releaseNotesFolder) {
        this.bundle = bundle;
        this.releaseNotesFolder = releaseNotesFolder;
    }

    @Override
    public List<ReleaseNotesItem> getReleaseNotes(Version from, Version to) {
        // When the folder has no XML entries this list is empty, never null, which leads to the
        // empty result below.
        List<URL> releaseNotesUrls = getReleaseNotesUrls();

        if (!releaseNotesUrls.isEmpty()) {
            List<ReleaseNotesItem> releaseNotes = doGetReleaseNotes(releaseNotesUrls);
            // Filtering runs only after all files are parsed, so the kept items stay in the path
            // order of their files.
            return filterVersions(releaseNotes, from, to);
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * @param releaseNotes the list of release notes parsed from the available release notes files.
     * @param from         the source version to compare from
     * @param to           the possible versions up to match the release notes items
     * @return the filtered release notes items to release notes in the given range (from, to]
     */
    private List<ReleaseNotesItem> filterVersions(List<ReleaseNotesItem> releaseNotes, Version from, Version to) {
        List<ReleaseNotesItem> filtered = new ArrayList<>();

        for (ReleaseNotesItem releaseNotesItem : releaseNotes) {
            Version itemVersion = releaseNotesItem.getVersion();
            // The lower bound is exclusive and the upper bound inclusive: with from 7.1.0 and to
            // 7.2.0, an item at 7.1.0 is dropped while items at 7.1.5 and 7.2.0 are kept. If from
            // is equal to or greater than to, no item passes.
            if (from.compareTo(itemVersion) < 0 && to.compareTo(itemVersion) >= 0) {
                filtered.add(releaseNotesItem);
            }
        }

        return filtered;

    }


    /**
     * Concatenates the items of each file in the order the URLs are given, so the sorted URL order
     * decides the order of the output.
     */
    List<ReleaseNotesItem> doGetReleaseNotes(List<URL> releaseNotesUrls) {
        ArrayList<ReleaseNotesItem> releaseNoteItems = new ArrayList<>();

        for (URL url : releaseNotesUrls) {
            List<ReleaseNotesItem> parseReleaseNotes = parseReleaseNotes(url);
            releaseNoteItems.addAll(parseReleaseNotes);
        }

        return releaseNoteItems;
    }


    private List<ReleaseNotesItem> parseReleaseNotes(URL url) {
        try {
            // FileLocator.resolve turns the bundle-internal URL into a platform-readable one, and
            // its parent directory becomes the base for relative htmlPath values; it may throw the
            // IOException handled below.
            File containingFile = new File(FileLocator.resolve(url).getFile()).getParentFile();
            List<ReleaseNotesItem> releaseNotesItems = new ArrayList<>();
            Document document = doParseXml(url);

            // Parsing failures are already logged; skip the file
            if (document == null) {
                return releaseNotesItems;
            }

            Element documentElement = document.getDocumentElement();

            NodeList childNodes = documentElement.getChildNodes();

            // Only direct children of the root that are named releaseNotes are used; text,
            // comments and other elements are skipped.
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE &&
                        childNode.getNodeName().equals(RELEASE_NOTES_NODE_NAME)) {
                    parseReleaseNotesNode(releaseNotesItems, childNode, containingFile);
                }
            }

            return releaseNotesItems;
        } catch (IOException e) {
            MuleUpdatePlugin.logError("There was a problem reading the release notes");
            return Collections.emptyList();
        }
    }

    /**
     * Appends to the caller's list instead of returning one. getElementsByTagName searches all
     * descendants, so releaseNoteItem elements nested at any depth are included. DOM returns an
     * empty string for each missing attribute.
     */
    void parseReleaseNotesNode(List<ReleaseNotesItem> releaseNotesItems, Node childNode, File containingFile) {
        Element releaseNotesElement = (Element) childNode;
        String versionAttribute = releaseNotesElement.getAttribute(VERSION_ATTRIBUTE);
        String releaseNameAttribute = releaseNotesElement.getAttribute(RELEASE_NAME_ATTRIBUTE);
        String urlAttribute = releaseNotesElement.getAttribute(URL_ATTRIBUTE);
        NodeList itemsNodeList = releaseNotesElement.getElementsByTagName(RELEASE_NOTE_ITEM_NODE_NAME);

        for (int j = 0; j < itemsNodeList.getLength(); j++) {
            Element itemElement = (Element) itemsNodeList.item(j);
            String htmlUrlAttribute = itemElement.getAttribute(HTML_URL_ATTRIBUTE);

            // An empty htmlPath stays empty; otherwise it is resolved against the XML file's
            // directory, e.g. notes/a.html beside /x/rn/file.xml becomes file:/x/rn/notes/a.html.
            String htmlPath = htmlUrlAttribute.isEmpty() ? "" : new File(containingFile, htmlUrlAttribute).toURI().toString();

            OptInAction optInAction = getOptInAction(itemElement);

            DefaultReleaseNotesItem newItem = new DefaultReleaseNotesItem.ReleaseNotesItemBuilder()
                    .withContent(itemElement.getTextContent())
                    .withImageUrl(itemElement.getAttribute(IMAGE_URL_ATTRIBUTE))
                    .withHtmlPath(htmlPath)
                    .withVersion(Version.parseVersion(versionAttribute))
                    .withReleaseName(releaseNameAttribute)
                    .withUrl(urlAttribute)
                    .withOptInAction(optInAction)
                    .build();
            releaseNotesItems.add(newItem);
        }
    }

    /**
     * Only the first opt-in descendant is used, and an item without one gets a null action. The
     * class name is handed to ReflectionUtils.newInstance together with this provider's bundle.
     */
    private OptInAction getOptInAction(Element itemElement) {
        NodeList elementsByTagName = itemElement.getElementsByTagName(OPT_IN_NODE_NAME);

        if (elementsByTagName.getLength() != 0) {
            Element node = (Element) elementsByTagName.item(0);
            String message = node.getAttribute(MESSAGE_ATTRIBUTE);
            String actionClass = node.getAttribute(ACTION_CLASS_ATTRIBUTE);
            Runnable action = ReflectionUtils.newInstance(bundle, actionClass);
            return new DefaultOptInAction(message, action);
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the parser cannot be configured or the content is not
     * well-formed XML, and logs both cases. An IOException from opening or reading the stream
     * still reaches the caller.
     */
    Document doParseXml(URL url) throws IOException {
        InputStream stream = null;
        Document document = null;
        try {
            // The stream is opened before the features are set, so the finally block closes it
            // even if configuring the parser fails.
            stream = url.openStream();
            // Do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            document = dBuilder.parse(stream);
        } catch (ParserConfigurationException e) {
            MuleUpdatePlugin.logError("There was a problem parsing release notes", e);
        } catch (SAXException e) {
            MuleUpdatePlugin.logError("There was a problem parsing release notes", e);
        } finally {
            // closeQuietly accepts the null stream that is left when openStream itself throws.
            IOUtils.closeQuietly(stream);
        }
        return document;
    }

    private List<URL> getReleaseNotesUrls() {
        // Recursive search: the *.xml pattern is matched in the folder and all its subfolders.
        // OSGi returns null rather than an empty enumeration when nothing matches.
        Enumeration<URL> entries = bundle.findEntries(releaseNotesFolder, "*.xml", true);

        List<URL> urls = new ArrayList<>();

        if (entries != null) {
            while (entries.hasMoreElements()) {
                URL element = entries.nextElement();
                urls.add(element);
            }
        }

        // Paths are compared as plain strings, so /rn/7.10.xml sorts before /rn/7.2.xml; this
        // order fixes the order of the returned items.
        Collections.sort(urls, getUrlComparator());

        return urls;
    }

    private Comparator<URL> getUrlComparator() {
        return new Comparator<URL>() {
            @Override
            public int compare(URL o1, URL o2) {
                try {
                    return o1.getPath().compareTo(o2.getPath());
                } catch (Exception e) {
                    return -1;
                }
            }
        };
    }
}
