/*
 * Exercises CustomKeywordPluginsParser end to end. Each test compiles Groovy source into real
 * class files, packs them with an optional katalon-plugin.json into a jar under a temporary
 * project's Plugins folder, parses the jar and checks the result. The cases cover how keyword
 * methods are described, how listeners are reported, how unusable plugins and class names are
 * skipped, and failure on a file that is not a jar.
 */
package com.evvania.katalon.custom.improvement.plugin.parser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.tools.GroovyClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evvania.katalon.custom.improvement.model.CustomKeywordClass;
import com.evvania.katalon.custom.improvement.model.CustomKeywordMethod;
import com.evvania.katalon.custom.improvement.model.CustomKeywordParameter;
import com.evvania.katalon.custom.improvement.plugin.parser.CustomKeywordPluginsParser.ParseResult;
import com.evvania.katalon.entity.project.ProjectEntity;

public class CustomKeywordPluginsParserTest {

    private static final String KEYWORDS = "package demo\n"
            + "import com.evvania.katalon.core.annotation.Keyword\n"
            + "class Kw {\n"
            + "  @Keyword def open(String url, int times) {}\n"
            + "  @Keyword def open(String url) {}\n"
            + "  @Keyword static void scan(long id, String[] tags, List<String> more) {}\n"
            + "  def plain(String s) {}\n"
            + "}\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File jar(String name, String manifest, String source) throws IOException {
        // Placed under Plugins, the folder GroovyUtil.getProjectClassLoader reads for the project
        // that parse builds from the same root.
        File jar = new File(folder.getRoot(), "Plugins/" + name);
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // A null manifest leaves the entry out, which gives a jar with no plugin descriptor.
            if (manifest != null) {
                out.putNextEntry(new ZipEntry("katalon-plugin.json"));
                out.write(manifest.getBytes());
            }
            CompilationUnit unit = new CompilationUnit();
            unit.addSource(name + ".groovy", source);
            // The expected descriptions name the parameters, so the generated class bytes must
            // carry the names the parser reads.
            unit.compile(Phases.CLASS_GENERATION);
            for (GroovyClass c : unit.getClasses()) {
                // Entries follow the package path, so demo.Kw is stored as demo/Kw.class.
                out.putNextEntry(new ZipEntry(c.getName().replace('.', '/') + ".class"));
                out.write(c.getBytes());
            }
        }
        return jar;
    }

    private ParseResult parse(File... jars) throws IOException {
        return new CustomKeywordPluginsParser(new ProjectEntity(folder.getRoot().getPath()))
                .parsePluginFiles(Arrays.asList(jars));
    }

    /**
     * Flattens each method into one string, such as "open url:java.lang.String= times:int=", and
     * sorts them so the order of overloads does not affect the comparison.
     */
    private static TreeSet<String> describe(CustomKeywordClass keywordClass) {
        TreeSet<String> methods = new TreeSet<>();
        for (CustomKeywordMethod method : keywordClass.getKeywordMethods()) {
            StringBuilder text = new StringBuilder(method.getName());
            for (CustomKeywordParameter p : method.getParameters()) {
                text.append(' ').append(p.getName()).append(':').append(p.getType().getName())
                        .append('=').append(p.getInitialExpression());
            }
            methods.add(text.toString());
        }
        return methods;
    }

    @Test
    public void describesKeywordMethods() throws IOException {
        File plugin = jar("k.jar", "{\"keywords\":[\"demo.Kw\"]}", KEYWORDS);
        List<CustomKeywordClass> classes = parse(plugin).getKeywordClassesByFile(plugin);
        assertEquals(1, classes.size());
        assertEquals("demo.Kw", classes.get(0).getName());
        // The "=" with nothing after it shows an empty initial expression rather than null. Types
        // are qualified, arrays keep "[]" and List<String> is erased to java.util.List.
        assertEquals(new TreeSet<>(Arrays.asList("open url:java.lang.String=",
                "open url:java.lang.String= times:int=",
                "scan id:long= tags:java.lang.String[]= more:java.util.List=")), describe(classes.get(0)));
    }

    @Test
    public void reportsListeners() throws IOException {
        File plugin = jar("l.jar", "{\"listeners\":[\"demo.A\",\"demo.B\"]}", "package demo\nclass A {}");
        ParseResult result = parse(plugin);
        // Listener names come back in manifest order even though demo.B exists in no class file,
        // so listeners are reported without being loaded.
        assertEquals(Arrays.asList("demo.A", "demo.B"), result.getTestListenersByFile(plugin));
        // A manifest without a keywords key still yields an empty keyword list.
        assertEquals(0, result.getKeywordClassesByFile(plugin).size());
    }

    @Test
    public void skipsBadClassesAndPlugins() throws IOException {
        File noManifest = jar("a.jar", null, "class A {}");
        File broken = jar("b.jar", "{\"keywords\":[", "class A {}");
        // The unknown class, the blank name, the null and the duplicate entries are all dropped,
        // which leaves the single demo.Kw class.
        File good = jar("c.jar", "{\"keywords\":[\"no.Such\",\"demo.Kw\",\" \",null,\"demo.Kw\"]}", KEYWORDS);
        ParseResult result = parse(noManifest, broken, good);
        // Only the good jar remains: a missing manifest and malformed JSON both keep a jar out of
        // the plugin files.
        assertEquals(Arrays.asList(good), result.getPluginFiles());
        assertEquals(1, result.getKeywordClassesByFile(good).size());
    }

    @Test(expected = IOException.class)
    public void throwsOnFileThatIsNoJar() throws IOException {
        // The text file sits at the temporary root, not in Plugins, and parsing it as a jar must
        // raise IOException.
        parse(folder.newFile("notes.txt"));
    }
}
