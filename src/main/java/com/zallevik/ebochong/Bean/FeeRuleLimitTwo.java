/*
 * Serializable pair of minimum and maximum fee values, both kept as text.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class FeeRuleLimitTwo implements Serializable{

	private static final long serialVersionUID = 3300354446048052611L;

    /**
     * Nothing checks that minimumFee is not above maximumFee, or that either value parses as a
     * number.
     */
    private String minimumFee;
    private String maximumFee;
	public String getMinimumFee() {
		return minimumFee;
	}
	public String getMaximumFee() {
		return maximumFee;
	}
	public void setMinimumFee(String minimumFee) {
		this.minimumFee = minimumFee;
	}
	public void setMaximumFee(String maximumFee) {
		this.maximumFee = maximumFee;
	}

}
