/*
 * Collects one String value per part of a car, namely bumpers, bonnet, interior, trunk lid, and
 * each side's front and back panels, wheels, doors and rear-view mirrors, so the full set travels
 * as one serializable object. Each member is a private field with a plain getter and setter and no
 * checks, so any part may be null until its setter runs. Nothing here ties the parts to one
 * another or requires all of them to be filled.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class CarPhotoBean implements Serializable {
    /**
     * Version stamp for Java serialization; changing it stops earlier serialized instances from
     * being read back.
     */
    private static final long serialVersionUID = 5632514905844031258L;
    private String backBumper;
    private String bonnet;
    private String frontBumper;
    private String inside;
    private String leftBackSide;
    private String leftBackWheel;
    private String leftCarDoor;
    private String leftFrontSide;
    private String leftFrontWheel;
    private String leftRearview;
    private String rightBackSide;
    private String rightBackWheel;
    private String rightCarDoor;
    private String rightFrontSide;
    private String rightFrontWheel;
    private String rightRearview;
    /**
     * The property name is truckLid, as its accessors spell it, so code that maps fields by name
     * must use that exact spelling.
     */
    private String truckLid;

    /**
     * Like every getter here, returns whatever was last set, or null if nothing was.
     */
    public String getBackBumper() {
        return backBumper;
    }

    public void setBackBumper(String backBumper) {
        this.backBumper = backBumper;
    }

    public String getBonnet() {
        return bonnet;
    }

    public void setBonnet(String bonnet) {
        this.bonnet = bonnet;
    }

    public String getFrontBumper() {
        return frontBumper;
    }

    public void setFrontBumper(String frontBumper) {
        this.frontBumper = frontBumper;
    }

    public String getInside() {
        return inside;
    }

    public void setInside(String inside) {
        this.inside = inside;
    }

    public String getLeftBackSide() {
        return leftBackSide;
    }

    public void setLeftBackSide(String leftBackSide) {
        this.leftBackSide = leftBackSide;
    }

    public String getLeftBackWheel() {
        return leftBackWheel;
    }

    public void setLeftBackWheel(String leftBackWheel) {
        this.leftBackWheel = leftBackWheel;
    }

    public String getLeftCarDoor() {
        return leftCarDoor;
    }

    public void setLeftCarDoor(String leftCarDoor) {
        this.leftCarDoor = leftCarDoor;
    }

    public String getLeftFrontSide() {
        return leftFrontSide;
    }

    public void setLeftFrontSide(String leftFrontSide) {
        this.leftFrontSide = leftFrontSide;
    }

    public String getLeftFrontWheel() {
        return leftFrontWheel;
    }

    public void setLeftFrontWheel(String leftFrontWheel) {
        this.leftFrontWheel = leftFrontWheel;
    }

    public String getLeftRearview() {
        return leftRearview;
    }

    public void setLeftRearview(String leftRearview) {
        this.leftRearview = leftRearview;
    }

    public String getRightBackSide() {
        return rightBackSide;
    }

    public void setRightBackSide(String rightBackSide) {
        this.rightBackSide = rightBackSide;
    }

    public String getRightBackWheel() {
        return rightBackWheel;
    }

    public void setRightBackWheel(String rightBackWheel) {
        this.rightBackWheel = rightBackWheel;
    }

    public String getRightCarDoor() {
        return rightCarDoor;
    }

    public void setRightCarDoor(String rightCarDoor) {
        this.rightCarDoor = rightCarDoor;
    }

    public String getRightFrontSide() {
        return rightFrontSide;
    }

    public void setRightFrontSide(String rightFrontSide) {
        this.rightFrontSide = rightFrontSide;
    }

    public String getRightFrontWheel() {
        return rightFrontWheel;
    }

    public void setRightFrontWheel(String rightFrontWheel) {
        this.rightFrontWheel = rightFrontWheel;
    }

    public String getRightRearview() {
        return rightRearview;
    }

    public void setRightRearview(String rightRearview) {
        this.rightRearview = rightRearview;
    }

    public String getTruckLid() {
        return truckLid;
    }

    public void setTruckLid(String truckLid) {
        this.truckLid = truckLid;
    }
}
