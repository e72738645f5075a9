/*
 * Turns a Groovy class node into a ParameterType name, either qualified or simple.
 */
package com.evvania.katalon.custom.improvement.parser;

import org.codehaus.groovy.ast.ClassNode;

import com.evvania.katalon.custom.improvement.model.ParameterType;

public class ClassNodeToParamTypeConverter {

    /**
     * @param qualified true for the qualified class name, false for the simple one
     */
    public static ParameterType convert(ClassNode classNode, boolean qualified) {
        return new ParameterType(typeName(classNode, qualified));
    }

    private static String typeName(ClassNode classNode, boolean qualified) {
        // Arrays recurse on the component type and add one "[]" per level, so String[][] gives
        // java.lang.String[][] when qualified, or String[][] when simple.
        if (classNode.isArray()) {
            return typeName(classNode.getComponentType(), qualified) + "[]";
        }
        // Primitive types have no package, so int comes out as int either way.
        return qualified ? classNode.getName() : classNode.getNameWithoutPackage();
    }
}
