package com.cy.yyjia.sdk.bean;

/**
 * init 返回的 mobileAddr[] 的一项
 */
public class MobileArea {
}
