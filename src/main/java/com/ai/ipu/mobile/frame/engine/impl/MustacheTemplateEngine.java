/*
 * Renders a Mustache template from the resource directory with a shared compiler. A
 * DefaultTemplateLoader built from the data and the base path is used both to open the main
 * template and to resolve partials.
 */
package com.ai.ipu.mobile.frame.engine.impl;

import com.ai.ipu.mobile.frame.engine.mustache.DefaultTemplateLoader;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.samskivert.mustache.Mustache;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Mustache模板引擎：模板及其局部模板({{&gt; x.html}})从资源目录读取，其他局部模板名取数据中的值
 */
public class MustacheTemplateEngine {

    private static Mustache.Compiler compiler;

    /**
     * 初始化编译器，缺失的变量显示为空
     */
    public static void init() {
        compiler = Mustache.compiler().defaultValue("");
    }

    /**
     * 渲染模板
     *
     * @param template 模板相对资源目录的路径
     * @param data     模板数据，可为null
     * @return 页面内容
     */
    public static String render(String template, Map<?, ?> data) throws Exception {
        // Lazy initialization lets render be called without a prior init.
        if (compiler == null) {
            init();
        }
        // Null data becomes an empty map, so every variable renders through the compiler's empty
        // default.
        Map<?, ?> context = data == null ? new HashMap<String, Object>() : data;
        DefaultTemplateLoader loader = new DefaultTemplateLoader(context, TemplateManager.getBasePath());
        Reader reader = loader.getTemplate(template);
        try {
            return compiler.withLoader(loader).compile(reader).execute(context);
        } finally {
            // Closes the template reader even when compile or execute throws.
            reader.close();
        }
    }
}
