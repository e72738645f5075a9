/*
 * Immutable record of a project folder path, used to find the Plugins folder beneath it.
 */
package com.evvania.katalon.entity.project;

/**
 * A test project, known by its folder.
 */
public class ProjectEntity {

    private final String folderLocation;

    public ProjectEntity(String folderLocation) {
        this.folderLocation = folderLocation;
    }

    public String getFolderLocation() {
        return folderLocation;
    }
}
