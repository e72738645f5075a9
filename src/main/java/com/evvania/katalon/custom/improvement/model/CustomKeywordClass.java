/*
 * Mutable holder for one keyword class: a fixed name plus the keyword methods added to it, kept in
 * insertion order.
 */
package com.evvania.katalon.custom.improvement.model;

import java.util.ArrayList;
import java.util.List;

public class CustomKeywordClass {

    private final String name;

    private final List<CustomKeywordMethod> keywordMethods = new ArrayList<>();

    public CustomKeywordClass(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so changes made through it alter this class's content.
     */
    public List<CustomKeywordMethod> getKeywordMethods() {
        return keywordMethods;
    }

    public void addKeywordMethod(CustomKeywordMethod keywordMethod) {
        keywordMethods.add(keywordMethod);
    }
}
