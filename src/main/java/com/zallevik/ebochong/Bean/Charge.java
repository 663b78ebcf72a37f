/*
 * Serializable holder for one fee item of a site: its type code, unit price and unit. All are kept
 * as text, so the values pass through as given and are never parsed or checked here.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 站点收费项（1:充电费 2:停车费 3:服务费）
 */
public class Charge implements Serializable {
    private static final long serialVersionUID = -3910681424735374303L;
    private String type; // 收费类型
    private String unitPrice; // 单价
    private String units; // 单位，如 元/度

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
