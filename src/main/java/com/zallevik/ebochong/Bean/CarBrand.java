/*
 * Serializable holder for a single vehicle brand name, read and written through one getter and
 * setter with no checks.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 车辆品牌
 */
public class CarBrand implements Serializable {
    private static final long serialVersionUID = 3312217006003243659L;
    private String carBrandName; // 品牌名称

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }
}
