/*
 * Serializable holder for one string, carFirmsName, which its note marks as a fuzzy brand query,
 * read and written through a getter and setter only.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class CarFirm implements Serializable {

	private static final long serialVersionUID = 4905877056257198849L;

	/**
	 * 品牌模糊查询
	 */
	private String 	carFirmsName;

	public String 	getCarFirmsName() {
		return carFirmsName;
	}

	public void 	setCarFirmsName(String carFirmsName) {
		this.carFirmsName = carFirmsName;
	}
}
