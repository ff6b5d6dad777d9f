package com.cy.yyjia.sdk.bean;

/**
 * init 返回的 payInfo[] 的一项
 */
public class PayType {
}
