/*
 * Describes one keyword parameter. The name is fixed, while the type and the default-value text
 * are set after construction, so both stay null until their setters run.
 */
package com.evvania.katalon.custom.improvement.model;

public class CustomKeywordParameter {

    private final String name;

    private ParameterType type;

    /**
     * Read back verbatim by callers that print or compare parameters, so its form must match what
     * they expect.
     */
    private String initialExpression;

    public CustomKeywordParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ParameterType getType() {
        return type;
    }

    public void setType(ParameterType type) {
        this.type = type;
    }

    /** The default value as Groovy text, empty when the parameter has none. */
    public String getInitialExpression() {
        return initialExpression;
    }

    public void setInitialExpression(String initialExpression) {
        this.initialExpression = initialExpression;
    }
}
