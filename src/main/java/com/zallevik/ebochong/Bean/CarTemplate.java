/*
 * Pairs a template name with a load value, both as Strings, in a serializable bean with plain
 * getters and setters and no validation.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class CarTemplate implements Serializable {
    private static final long serialVersionUID = 4905877056257198849L;
    private String carTemplateName;
    /**
     * carLoad is text, so callers must parse it before any numeric comparison.
     */
    private String carLoad;

    public String getCarLoad() {
        return carLoad;
    }

    public void setCarLoad(String carLoad) {
        this.carLoad = carLoad;
    }

    public String getCarTemplateName() {
        return carTemplateName;
    }

    public void setCarTemplateName(String carTemplateName) {
        this.carTemplateName = carTemplateName;
    }
}
