/*
 * Builds the parameter part of a JVM descriptor from a Groovy method node. The result matches the
 * text NamingMethodVisitor puts after "#" in its method keys.
 */
package com.evvania.katalon.custom.improvement.util;

import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.Parameter;

import net.bytebuddy.jar.asm.Type;

public class MethodUtils {

    /**
     * The parameter part of the method's JVM descriptor, such as {@code (Ljava/lang/String;J)}.
     */
    public static String getParametersDescriptor(MethodNode methodNode) {
        StringBuilder descriptor = new StringBuilder("(");
        for (Parameter parameter : methodNode.getParameters()) {
            // Each type is resolved to its Class, so generics are erased: List<String> gives
            // Ljava/util/List;, long gives J and String[] gives [Ljava/lang/String;.
            descriptor.append(Type.getDescriptor(parameter.getType().getTypeClass()));
        }
        return descriptor.append(')').toString();
    }
}
