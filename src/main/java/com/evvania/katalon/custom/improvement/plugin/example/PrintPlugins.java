/*
 * Command-line example that takes a project folder as its only argument and collects the .jar
 * files in its Plugins folder. It runs them through CustomKeywordPluginsParser and prints an
 * indented tree for each plugin: its classes, their keyword methods, each parameter as name, type
 * and default value, and then the plugin's listener names.
 */
package com.evvania.katalon.custom.improvement.plugin.example;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import com.evvania.katalon.custom.improvement.model.CustomKeywordClass;
import com.evvania.katalon.custom.improvement.model.CustomKeywordMethod;
import com.evvania.katalon.custom.improvement.model.CustomKeywordParameter;
import com.evvania.katalon.custom.improvement.plugin.parser.CustomKeywordPluginsParser;
import com.evvania.katalon.entity.project.ProjectEntity;
import com.evvania.katalon.groovy.util.GroovyUtil;

/**
 * Example: prints what the parser reads from the jars in a project folder's Plugins folder.
 */
public class PrintPlugins {

    public static void main(String[] args) throws IOException {
        // The filter checks only the name suffix, and it is case sensitive.
        File[] jars = new File(args[0], GroovyUtil.PLUGINS_FOLDER_NAME).listFiles((dir, name) -> name.endsWith(".jar"));
        // The same folder path both builds the project, whose class loader reads this Plugins
        // folder, and locates the jars to parse.
        CustomKeywordPluginsParser.ParseResult result = new CustomKeywordPluginsParser(new ProjectEntity(args[0]))
                .parsePluginFiles(Arrays.asList(jars));
        for (File jar : result.getPluginFiles()) {
            System.out.println(jar.getName());
            for (CustomKeywordClass keywordClass : result.getKeywordClassesByFile(jar)) {
                System.out.println("  class " + keywordClass.getName());
                for (CustomKeywordMethod method : keywordClass.getKeywordMethods()) {
                    System.out.println("    " + method.getName());
                    for (CustomKeywordParameter p : method.getParameters()) {
                        // A parameter without a default prints with nothing after "=", because
                        // getInitialExpression is then empty.
                        System.out.println("      " + p.getName() + " : " + p.getType().getName() + " = "
                                + p.getInitialExpression());
                    }
                }
            }
            System.out.println("  listeners " + result.getTestListenersByFile(jar));
        }
    }
}
