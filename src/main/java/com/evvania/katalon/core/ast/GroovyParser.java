/*
 * Accumulates the source text of Groovy AST expressions in a caller-supplied builder. Each parse
 * call appends, so getValue returns every expression parsed so far, joined with no separator.
 */
package com.evvania.katalon.core.ast;

import org.codehaus.groovy.ast.expr.Expression;

/**
 * Writes Groovy expressions as text into the given builder.
 */
public class GroovyParser {

    /**
     * Shared with the caller, so text the caller appends to the same builder also shows up in
     * getValue.
     */
    private final StringBuilder builder;

    public GroovyParser(StringBuilder builder) {
        this.builder = builder;
    }

    /** Writes nothing for null, as for a parameter without a default value. */
    public void parse(Expression expression) {
        if (expression != null) {
            builder.append(expression.getText());
        }
    }

    public String getValue() {
        return builder.toString();
    }
}
