/*
 * Builds the class loader used for a project's plugin classes from the jar files that sit directly
 * in its Plugins folder.
 */
package com.evvania.katalon.groovy.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

import com.evvania.katalon.entity.project.ProjectEntity;

public class GroovyUtil {

    public static final String PLUGINS_FOLDER_NAME = "Plugins";

    /**
     * A class loader over the jars in the project's Plugins folder. Its parent is the loader of this
     * class, so plugin classes see the keyword annotation and Groovy.
     */
    public static ClassLoader getProjectClassLoader(ProjectEntity project)
            throws CoreException, MalformedURLException {
        // listFiles returns null when the folder is missing or cannot be read. The loader then has
        // no URLs and only delegates to its parent.
        File[] files = new File(project.getFolderLocation(), PLUGINS_FOLDER_NAME).listFiles();
        List<URL> jarUrls = new ArrayList<>();
        if (files != null) {
            // Sorting by path fixes the URL order. When two jars hold the same class name, the jar
            // whose file name sorts first is searched first.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders and non-jar files are skipped, and the ".jar" check is case
                // sensitive.
                if (file.isFile() && file.getName().endsWith(".jar")) {
                    jarUrls.add(file.toURI().toURL());
                }
            }
        }
        return new URLClassLoader(jarUrls.toArray(new URL[0]), GroovyUtil.class.getClassLoader());
    }
}
