/*
 * Describes one selectable car type: an id, a name, an images string and a CarBrand reference,
 * plus a selection flag. The accessors are plain, with no checks.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class CarTypeEntity implements Serializable {
    private static final long serialVersionUID = -1182702973309496615L;
    private String carImages;
    private String carTypeName;
    private String id;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Starts true, so a new instance counts as selected until setSelect(false) runs. The accessors
     * expose it as the boolean property "select".
     */
    private boolean isSelect=true;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Serializing this entity also writes the referenced CarBrand, so that type must be
     * serializable too.
     */
    private CarBrand carBrand;

    public CarBrand getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(CarBrand carBrand) {
        this.carBrand = carBrand;
    }

}
