/*
 * One sub-account with id, name and status. Only the name can change after creation, through
 * setName.
 */
package com.cy.yyjia.sdk.bean;

/**
 * 小号
 */
public class SubsidiaryInfo {

    private String id;
    private String name;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }
}
