/*
 * Collects parameter names from compiled class bytes through ASM visits. Each visitMethod call
 * records an empty name array under the method's key, and the visitor it returns fills that array
 * as local variable debug entries arrive. The class must be run through ASM with this visitor
 * before names are asked for; lookups made earlier come back empty.
 */
package com.evvania.katalon.custom.improvement.plugin.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bytebuddy.jar.asm.ClassVisitor;
import net.bytebuddy.jar.asm.Label;
import net.bytebuddy.jar.asm.MethodVisitor;
import net.bytebuddy.jar.asm.Opcodes;
import net.bytebuddy.jar.asm.Type;

/**
 * Reads each method's parameter names from the local variable table of the visited class bytes.
 * Methods are keyed by {@code name + "#" + parameter descriptor}.
 */
public class NamingMethodVisitor extends ClassVisitor {

    private final Map<String, String[]> parameterNames = new HashMap<>();

    public NamingMethodVisitor(Class<?> visitedClass) {
        super(Opcodes.ASM9);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
            String[] exceptions) {
        Type[] argumentTypes = Type.getArgumentTypes(descriptor);
        String[] names = new String[argumentTypes.length];
        // The key is the name, "#" and the descriptor up to and including ")", so the return type
        // is dropped. For example open(String, int) gives open#(Ljava/lang/String;I). A repeated
        // key replaces the earlier array.
        parameterNames.put(name + "#" + descriptor.substring(0, descriptor.indexOf(')') + 1), names);
        // Parameters take the first slots, after 'this' for an instance method; long and double
        // take two.
        int[] slots = new int[argumentTypes.length];
        int slot = (access & Opcodes.ACC_STATIC) != 0 ? 0 : 1;
        // Example: an instance method taking (String, long, int) gets slots 1, 2 and 4, because
        // the long fills slots 2 and 3.
        for (int i = 0; i < argumentTypes.length; i++) {
            slots[i] = slot;
            slot += argumentTypes[i].getSize();
        }
        return new MethodVisitor(Opcodes.ASM9) {
            @Override
            public void visitLocalVariable(String varName, String varDescriptor, String varSignature,
                    Label start, Label end, int index) {
                for (int i = 0; i < slots.length; i++) {
                    // Only the first entry seen for a slot is kept, so a later local variable that
                    // reuses the slot does not overwrite the parameter's name.
                    if (slots[i] == index && names[i] == null) {
                        names[i] = varName;
                    }
                }
            }
        };
    }

    /** The names found, in order; empty for an unknown method or one without a local variable table. */
    public List<String> getParameterNames(String methodKey) {
        List<String> found = new ArrayList<>();
        // Entries never filled are skipped, so a partial table yields fewer names than the method
        // has parameters.
        for (String name : parameterNames.getOrDefault(methodKey, new String[0])) {
            if (name != null) {
                found.add(name);
            }
        }
        return found;
    }
}
