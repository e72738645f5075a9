/*
 * Filled in by Gson. Either list stays null when its key is absent from the JSON, because neither
 * field has an initializer.
 */
package com.evvania.katalon.custom.improvement.plugin.model;

import java.util.List;

/**
 * The content of a plugin's katalon-plugin.json: the keyword and the test listener class names.
 */
public class KeywordsManifest {

    private List<String> keywords;

    private List<String> listeners;

    public List<String> getKeywords() {
        return keywords;
    }

    public List<String> getListeners() {
        return listeners;
    }
}
