/*
 * Pairs a car type name with an images value, both as Strings, in a serializable bean; both stay
 * null until set, and nothing checks them.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class CarType implements Serializable {
    private static final long serialVersionUID = 4905877056257198849L;

    private String carTypeName;
    private String carImages;


    public String getCarImages() {
        return carImages;
    }

    public void setCarImages(String carImages) {
        this.carImages = carImages;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }
}
