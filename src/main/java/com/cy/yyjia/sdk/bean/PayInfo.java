/*
 * Serializable order description filled through setters: server, role, goods id and name, amount,
 * order id and an extra field. All of them are strings.
 */
package com.cy.yyjia.sdk.bean;

import java.io.Serializable;

/**
 * 支付订单信息
 */
public class PayInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized objects readable while the field set
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    private String server;
    private String role;
    private String goodsId;
    private String goodsName;
    /**
     * The amount is a plain string. Nothing here checks its format or range.
     */
    private String money;
    private String cpOrderId;
    /**
     * The extra field is stored and returned as given.
     */
    private String ext;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
