package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * Price of one strategy for one car template. All ids, names and priceTax are Strings, so callers
 * parse priceTax before arithmetic.
 */
public class SitePrice implements Serializable{
	/**
	 * Same value as in Price. Serialization matches the UID together with the class name, so the
	 * two classes do not clash.
	 */
	private static final long serialVersionUID = 4905877056257198849L;
	private String carTemplateId;
	private String carTemplateName;
    private String priceTax;
    private String strategyId;
    private String strategyName;
    /**
     * strategyTypeId is kept apart from strategyId. Nothing here checks that they belong together.
     */
    private String strategyTypeId;
	/**
	 * @return the carTemplateId
	 */
	public String getCarTemplateId() {
		return carTemplateId;
	}
	/**
	 * @return the carTemplateName
	 */
	public String getCarTemplateName() {
		return carTemplateName;
	}
	/**
	 * @return the priceTax
	 */
	public String getPriceTax() {
		return priceTax;
	}
	/**
	 * @return the strategyId
	 */
	public String getStrategyId() {
		return strategyId;
	}
	/**
	 * @return the strategyName
	 */
	public String getStrategyName() {
		return strategyName;
	}
	/**
	 * @return the strategyTypeId
	 */
	public String getStrategyTypeId() {
		return strategyTypeId;
	}
	/**
	 * @param carTemplateId the carTemplateId to set
	 */
	public void setCarTemplateId(String carTemplateId) {
		this.carTemplateId = carTemplateId;
	}
	/**
	 * @param carTemplateName the carTemplateName to set
	 */
	public void setCarTemplateName(String carTemplateName) {
		this.carTemplateName = carTemplateName;
	}
	/**
	 * @param priceTax the priceTax to set
	 */
	public void setPriceTax(String priceTax) {
		this.priceTax = priceTax;
	}
	/**
	 * @param strategyId the strategyId to set
	 */
	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}
	/**
	 * @param strategyName the strategyName to set
	 */
	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}
	/**
	 * @param strategyTypeId the strategyTypeId to set
	 */
	public void setStrategyTypeId(String strategyTypeId) {
		this.strategyTypeId = strategyTypeId;
	}
	

    
}
