package com.cy.yyjia.sdk.bean;

/**
 * init 返回的 share[] 的一项
 */
public class ShareType {
}
