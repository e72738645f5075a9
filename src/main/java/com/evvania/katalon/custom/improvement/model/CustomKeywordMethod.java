/*
 * Mutable holder for one keyword method: a fixed name plus its parameters, kept in the order they
 * were added.
 */
package com.evvania.katalon.custom.improvement.model;

import java.util.ArrayList;
import java.util.List;

public class CustomKeywordMethod {

    private final String name;

    private final List<CustomKeywordParameter> parameters = new ArrayList<>();

    public CustomKeywordMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so callers that add to it bypass addParameter but get the same
     * effect.
     */
    public List<CustomKeywordParameter> getParameters() {
        return parameters;
    }

    public void addParameter(CustomKeywordParameter parameter) {
        parameters.add(parameter);
    }
}
