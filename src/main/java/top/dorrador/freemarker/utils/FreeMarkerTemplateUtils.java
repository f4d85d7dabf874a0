/*
 * Wraps one static FreeMarker Configuration shared by every call. The static block sets the
 * classpath template folder and UTF-8 before any template is loaded. getTemplate loads a template
 * by name, generate renders it with a data map into a file, and clearCache empties the template
 * cache so later loads read the files again.
 */
package top.dorrador.freemarker.utils;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One shared Configuration that loads templates from the classpath folder templates/.
 */
public class FreeMarkerTemplateUtils {

    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_34);

    static {
        CONFIGURATION.setClassForTemplateLoading(FreeMarkerTemplateUtils.class, "/templates");
        CONFIGURATION.setDefaultEncoding("UTF-8");
    }

    public static Template getTemplate(String name) throws IOException {
        return CONFIGURATION.getTemplate(name);
    }

    public static void generate(Template template, Map<String, Object> data, String outputFilePath) throws IOException, TemplateException {
        // An existing file at the path is overwritten, and try-with-resources flushes and closes
        // the writer even when process throws.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(outputFilePath), StandardCharsets.UTF_8)) {
            template.process(data, out);
        }
    }

    public static void clearCache() {
        CONFIGURATION.clearTemplateCache();
    }
}
