/*
 * Renders Mustache pages whose partials come from two places. A name that is a template file is
 * read from the resource folder under TemplateManager's base path, and any other name is taken
 * from the data map and rendered as a template. Each test writes a server-config.xml whose
 * fileEncrypt flag decides whether the template files are read as DES-encrypted. It then writes
 * the template files and compares the output of MustacheTemplateEngine.render.
 */
package com.ai.ipu.mobile.frame.engine.mustache;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.frame.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.s3xprem.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Mustache pages with partials: *.html partials from the resource folder, other names from the data. */
@RunWith(RobolectricTestRunner.class)
public class DefaultTemplateLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Start.reset();
    }

    /**
     * Creates a fresh base folder and sets TemplateManager's base path to it. The config file
     * written there decides whether templates are decrypted on read.
     */
    private File base(boolean encrypt) throws Exception {
        File base = tmp.newFolder();
        write(base, "config/server-config.xml", "<CONFIGS><CONFIG name=\"fileEncrypt\" value=\"" + encrypt + "\"/></CONFIGS>");
        // The trailing separator is added because template names such as template/page.html are
        // given relative to this base.
        TemplateManager.initBasePath(base.getAbsolutePath() + "/");
        return base;
    }

    private static void write(File base, String path, String text) throws Exception {
        File f = new File(base, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> data() {
        Map<String, Object> data = new HashMap<>();
        data.put("name", "张三");
        // Used as a partial by name; its text is itself a template, so {{name}} inside it is
        // filled from the same data.
        data.put("greeting", "Hi {{name}}");
        return data;
    }

    @Test
    public void rendersFilePartialsAndDataPartials() throws Exception {
        File base = base(false);
        // Trace: the file partial renders "[张三]", the data partial "greeting" renders "Hi 张三", and
        // the unknown variable {{missing}} and the unknown partial "nothing" both render as empty
        // text.
        write(base, "template/page.html", "<h1>{{> template/common/head.html}}</h1><p>{{> greeting}}|{{missing}}|{{> nothing}}</p>");
        write(base, "template/common/head.html", "[{{name}}]");
        assertEquals("<h1>[张三]</h1><p>Hi 张三||</p>", MustacheTemplateEngine.render("template/page.html", data()));
    }

    @Test
    public void decryptsTemplatesWhenFileEncrypt() throws Exception {
        File base = base(true);
        // DES uses an 8-byte key; this 8-character key is read back through getResKey for
        // encryption.
        TemplateManager.initResKey("12345678");
        // Both the page and its partial are encrypted, so the expected output shows that partials
        // are decrypted the same way as the page.
        write(base, "template/page.html", DES.encryptString(TemplateManager.getResKey(), "<b>{{> template/part.html}}</b>"));
        write(base, "template/part.html", DES.encryptString(TemplateManager.getResKey(), "{{name}}"));
        assertEquals("<b>张三</b>", MustacheTemplateEngine.render("template/page.html", data()));
    }
}
