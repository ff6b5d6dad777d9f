package com.cy.yyjia.sdk.bean;

/**
 * init 返回的 share[] 的一项 (no field of it is read)
 */
public class ShareType {
}
