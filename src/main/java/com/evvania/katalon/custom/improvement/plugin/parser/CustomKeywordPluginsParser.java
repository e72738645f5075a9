/*
 * Reads keyword plugin jars and turns the keyword classes each jar's manifest lists into
 * CustomKeywordClass models grouped by jar. parsePluginFiles reads katalon-plugin.json from each
 * jar and loads each listed class through the project class loader. It hands each loaded class to
 * parseKeywordClass, which builds a Groovy ClassNode and runs a NamingMethodVisitor over the class
 * bytes. parseKeywordMethodNode then matches each @Keyword method's parameters to names from that
 * visitor and converts their types and default expressions. Keyword classes and listener names
 * accumulate in a ParseResult keyed by jar file.
 */
package com.evvania.katalon.custom.improvement.plugin.parser;

import com.evvania.katalon.core.annotation.Keyword;
import com.evvania.katalon.core.ast.GroovyParser;
import com.evvania.katalon.core.exception.KatalonRuntimeException;
import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.custom.improvement.model.CustomKeywordClass;
import com.evvania.katalon.custom.improvement.model.CustomKeywordMethod;
import com.evvania.katalon.custom.improvement.model.CustomKeywordParameter;
import com.evvania.katalon.custom.improvement.model.ParameterType;
import com.evvania.katalon.custom.improvement.parser.ClassNodeToParamTypeConverter;
import com.evvania.katalon.custom.improvement.plugin.model.KeywordsManifest;
import com.evvania.katalon.custom.improvement.util.MethodUtils;
import com.evvania.katalon.entity.project.ProjectEntity;
import com.evvania.katalon.groovy.util.GroovyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.bytebuddy.jar.asm.ClassReader;

import org.codehaus.groovy.ast.AnnotationNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.Parameter;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomKeywordPluginsParser {
    
    private static final Logger logger = LoggerFactory.getLogger(CustomKeywordPluginsParser.class);
    
    private ProjectEntity project;
    
    /**
     * Listed classes and their bytecode are resolved only through this loader, not through the jar
     * being parsed, so they must already be on the project classpath.
     */
    private ClassLoader projectClassLoader;

    public CustomKeywordPluginsParser(ProjectEntity projectEntity) {
        this.project = projectEntity;
        try {
            this.projectClassLoader = GroovyUtil.getProjectClassLoader(project);
        } catch (CoreException | MalformedURLException e) {
            // Wraps the checked failures so a parser that cannot get a project class loader is
            // never constructed.
            throw new KatalonRuntimeException(e);
        }
    }

    public ParseResult parsePluginFiles(List<File> customKeywordPluginFiles) throws IOException {
        ParseResult pr = new ParseResult();
        for (File pluginFile : customKeywordPluginFiles) {
            // Opened outside the try, so a jar that cannot be opened throws IOException out of the
            // whole loop and later jars are not parsed.
            JarFile jar = new JarFile(pluginFile);
            try {
                ZipEntry jsonEntry = jar.getEntry("katalon-plugin.json");
                // Jars without the manifest entry are skipped and get no entry in the result.
                if (jsonEntry != null) {
                    Reader reader = new InputStreamReader(jar.getInputStream(jsonEntry));
                    KeywordsManifest keywordsManifest = JsonUtil.fromJson(reader, KeywordsManifest.class);
                    List<CustomKeywordClass> keywordClasses = new ArrayList<>();

                    // The LinkedHashSet drops duplicates and keeps manifest order, and null or
                    // blank names are skipped: ["a.B", " ", "a.B"] yields just "a.B".
                    Set<String> keywordClassNames = new LinkedHashSet<>();
                    if (keywordsManifest.getKeywords() != null) {
                        for (String keywordClass : keywordsManifest.getKeywords()) {
                            if (keywordClass != null && !keywordClass.trim().isEmpty()) {
                                keywordClassNames.add(keywordClass);
                            }
                        }
                    }
                    for (String keywordName : keywordClassNames) {
                        Class<?> keywordClass = null;
                        try {
                            // Throwable is caught so that an unloadable class, including linkage
                            // errors, is logged and skipped while the jar's other classes are
                            // still parsed.
                            keywordClass = projectClassLoader.loadClass(keywordName);
                        } catch (Throwable t) {
                            logger.warn(
                                    MessageFormat.format(
                                            "Could not load class: {0} of custom plugin keyword: {1}. Error: {2}",
                                            keywordName, pluginFile.getPath(), t.getMessage()));
                            continue;
                        }
                        keywordClasses.add(parseKeywordClass(keywordClass, keywordName));
                    }
                    // put replaces any earlier entry, so a file passed twice keeps only its last
                    // parse.
                    pr.addKeywordClasses(pluginFile, keywordClasses);

                    // Listener names are stored exactly as the manifest gives them, which may be
                    // null.
                    pr.addTestListeners(pluginFile, keywordsManifest.getListeners());
                }
            } catch (Throwable t) {
                // Any failure inside one jar is logged and the loop moves on; the finally block
                // still closes the jar.
                logger.error("Failed to parse custom keyword plugin file: " + pluginFile.getName(), t);
            } finally {
                jar.close();
            }
        }
        return pr;
    }

    private CustomKeywordClass parseKeywordClass(Class<?> keywordClass, String keywordClassName) throws IOException {
        ClassNode clazzNode = new ClassNode(keywordClass);
        // The dotted name becomes a resource path, e.g. com.x.Foo becomes com/x/Foo.class.
        InputStream in = projectClassLoader.getResourceAsStream(keywordClassName.replace('.', '/') + ".class");
        ClassReader cr = new ClassReader(in);
        NamingMethodVisitor mv = new NamingMethodVisitor(keywordClass);
        // Stack map frames are skipped because only method information is read from the visitor.
        cr.accept(mv, ClassReader.SKIP_FRAMES);

        CustomKeywordClass keywordClassObj = new CustomKeywordClass(clazzNode.getName());
        for (MethodNode mNode : clazzNode.getMethods()) {
            if (mNode.getAnnotations() == null) {
                continue;
            }
            // A method is added once for each matching annotation node it carries.
            for (AnnotationNode anode : mNode.getAnnotations()) {
                if (!isKeywordAnnotationNode(anode)) {
                    continue;
                }
                keywordClassObj.addKeywordMethod(parseKeywordMethodNode(mNode, mv));
            }
        }
        return keywordClassObj;
    }

    private boolean isKeywordAnnotationNode(AnnotationNode anode) {
        String annotationClassName = anode.getClassNode().getName();
        // Accepts either the fully qualified or the simple annotation name.
        if (Keyword.class.getName().equals(annotationClassName)
                || Keyword.class.getSimpleName().equals(annotationClassName)) {
            return true;
        }
        return false;
    }

    private CustomKeywordMethod parseKeywordMethodNode(MethodNode methodNode, NamingMethodVisitor mv) {
        CustomKeywordMethod keywordMethodObj = new CustomKeywordMethod(methodNode.getName());
        String parametersDescriptor = MethodUtils.getParametersDescriptor(methodNode);
        // The key is the method name, "#", then the parameter descriptor; it must match the keys
        // the visitor stores, or no names are found.
        String methodKey = methodNode.getName() + "#" + parametersDescriptor;
        List<String> parameterNames = mv.getParameterNames(methodKey);
        Parameter[] parameters = methodNode.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // Relies on the name list having the same order and at least as many entries as the
            // parameters.
            CustomKeywordParameter parameterObj = new CustomKeywordParameter(parameterNames.get(i));
            Parameter groovyParam = parameters[i];
            ClassNode classNode = groovyParam.getType();
            ParameterType paramType = ClassNodeToParamTypeConverter.convert(classNode, true);
            parameterObj.setType(paramType);

            // A fresh parser and buffer per parameter keeps one parameter's default text from
            // running into the next.
            GroovyParser parser = new GroovyParser(new StringBuilder());
            parser.parse(groovyParam.getInitialExpression());
            // Stores the parser's text for the parameter's default expression.
            parameterObj.setInitialExpression(parser.getValue());

            keywordMethodObj.addParameter(parameterObj);
        }
        return keywordMethodObj;
    }

    /**
     * Built only by the enclosing parser, which fills it through the private add methods.
     */
    public static class ParseResult {

        private Map<File, List<CustomKeywordClass>> keywordClassLookup = new HashMap<>();
        private Map<File, List<String>> testListenerLookup = new HashMap<>();

        private ParseResult() {
        }

        /**
         * Returns a copy, so callers cannot change the lookup. It lists only jars whose manifest
         * was found, in HashMap order.
         */
        public List<File> getPluginFiles() {
            return new ArrayList<>(keywordClassLookup.keySet());
        }

        public List<CustomKeywordClass> getKeywordClassesByFile(File plugin) {
            // Returns null for a file that was not parsed or had no manifest.
            return keywordClassLookup.get(plugin);
        }

        private void addKeywordClasses(File plugin, List<CustomKeywordClass> keywordClasses) {
            keywordClassLookup.put(plugin, keywordClasses);
        }

        public List<String> getTestListenersByFile(File plugin) {
            // Returns null both for an unknown file and for a manifest without listeners.
            return testListenerLookup.get(plugin);
        }

        private void addTestListeners(File plugin, List<String> testListenerClasses) {
            testListenerLookup.put(plugin, testListenerClasses);
        }
    }
}
