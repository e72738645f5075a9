/*
 * Immutable wrapper around a type name string, used as the type of a model parameter.
 */
package com.evvania.katalon.custom.improvement.model;

/**
 * A parameter's type, named as it is written in source, such as {@code java.lang.String[]}.
 */
public class ParameterType {

    private final String name;

    public ParameterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
