/*
 * Checks Dom4jHelper built from a file path or a stream: XPath lookups of elements and attributes,
 * the nested map from getAll, that an external entity's file is not read into the text, and that
 * malformed XML throws DocumentException.
 */
package com.ai.ipu.common.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Dom4jHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String XML = "<config ver=\"2\"><monitor class=\"M\"><count class=\"C\">"
            + "<method>m1</method><method>m2</method></count></monitor><monitor class=\"N\"/></config>";

    @Test
    public void parseAndQuery() throws Exception {
        File f = tmp.newFile("c.xml");
        Files.write(f.toPath(), XML.getBytes(StandardCharsets.UTF_8));
        Dom4jHelper h = new Dom4jHelper(f.getPath());
        assertEquals("config", h.getRoot().getName());
        assertEquals("C", h.getElement("/config/monitor/count").attributeValue("class"));
        // A path with no match gives null rather than throwing.
        assertNull(h.getElement("/config/none"));
        assertEquals("2", h.getAttribute("/config/@ver"));
        // The second argument is an XPath relative to the given element; method[2] selects the
        // second method element, m2.
        assertEquals("m2", h.getAttribute(h.getElement("//count"), "method[2]"));
        // One attribute map per matched element in document order, so the second monitor has class
        // N.
        List<Map<String, String>> monitors = h.getAttributes("//monitor");
        assertEquals(2, monitors.size());
        assertEquals("N", monitors.get(1).get("class"));
        assertEquals(Collections.singletonMap("ver", "2"), Dom4jHelper.getAttributes(h.getRoot()));

        // getAll keys an element's text as name_text, its attributes as name_attr and its children
        // as a list under the name; b has no text, so b_text is empty.
        Map<String, Object> all = new Dom4jHelper(new ByteArrayInputStream("<a x=\"1\">hi<b/></a>".getBytes())).getAll();
        assertEquals("hi", all.get("a_text"));
        assertEquals(Collections.singletonMap("x", "1"), all.get("a_attr"));
        @SuppressWarnings("unchecked")
        Map<String, Object> b = ((List<Map<String, Object>>) all.get("a")).get(0);
        assertEquals("", b.get("b_text"));
    }

    @Test
    public void externalEntitiesStayUnread() throws Exception {
        File secret = tmp.newFile("secret.txt");
        Files.write(secret.toPath(), "TOP-SECRET".getBytes());
        // The DOCTYPE declares an entity naming the temp file; the root text must stay [] with
        // nothing of the file between the brackets.
        String xml = "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><r>[&x;]</r>";
        Dom4jHelper h = new Dom4jHelper(new ByteArrayInputStream(xml.getBytes()));
        assertEquals("[]", h.getRoot().getText());
        try {
            new Dom4jHelper(new ByteArrayInputStream("<a>".getBytes()));
            fail();
        } catch (org.dom4j.DocumentException expected) {
        }
    }
}
