/*
 * Implemented by the host of the sub-account dialog; its only hook closes it.
 */
package com.cy.yyjia.sdk.interfaces;

/**
 * 小号管理界面, 选中小号后由列表关闭
 */
public interface AccountMgr {

    void closeDialog();
}
