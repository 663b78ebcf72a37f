/*
 * Serializable time-of-day price band: start and end hour and minute, a price per unit, and a unit
 * length in minutes. The defaults, 00:00 to 23:59, cover a whole day. toString joins the padded
 * times with generateUnitPriceDesc into one display line, and the static isInPeriod tests a moment
 * against the band on that moment's own day.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class FeePeriod implements Serializable{
	
			private int startTimeHour = 0;
		    private int startTimeMinute = 0;
		    private int endTimeHour = 23;
		    private int endTimeMinute = 59;
		    private double unitPrice;
		    private int feeUnit; // 计费单位(分钟)
		    
			public int getEndTimeHour() {
				return endTimeHour;
			}
			public int getEndTimeMinute() {
				return endTimeMinute;
			}
			public int getFeeUnit() {
				return feeUnit;
			}
			public int getStartTimeHour() {
				return startTimeHour;
			}
			public int getStartTimeMinute() {
				return startTimeMinute;
			}
			public double getUnitPrice() {
				return unitPrice;
			}
			
			public void setEndTimeHour(int endTimeHour) {
				this.endTimeHour = endTimeHour;
			}
			public void setEndTimeMinute(int endTimeMinute) {
				this.endTimeMinute = endTimeMinute;
			}
			public void setFeeUnit(int feeUnit) {
				this.feeUnit = feeUnit;
			}
			public void setStartTimeHour(int startTimeHour) {
				this.startTimeHour = startTimeHour;
			}
			public void setStartTimeMinute(int startTimeMinute) {
				this.startTimeMinute = startTimeMinute;
			}
			public void setUnitPrice(double unitPrice) {
				this.unitPrice = unitPrice;
			}
	
			/**
			 * Pads single-digit values with a leading zero: 7 becomes "07", while 12 stays "12".
			 */
			private String formatTimeUnit(int x){
		        if (x < 10){
		            return "0" + x;
		        }
		        return "" + x;
		    }
		    
		    /**
		     * Whole-hour units are shown in hours and others in minutes: feeUnit 120 with
		     * unitPrice 3.0 gives 每2小时3.0元, and feeUnit 45 gives 每45分钟3.0元. A feeUnit of 0 also
		     * passes the modulo test and gives 每0小时.
		     */
		    public String generateUnitPriceDesc(){
		    	int timeExpansion = feeUnit;
		        String unitUnit = "分钟";
		        if (feeUnit % 60 == 0) {
		            timeExpansion = feeUnit / 60;
		            unitUnit = "小时";
		        }
		        String desc1 = "每" 
		                + timeExpansion + unitUnit + unitPrice + "元";
		        return new StringBuilder(desc1).toString();
		    }

		    
		    /**
		     * Both bounds are built on the date's own day in the default time zone, keep the
		     * date's milliseconds and are compared strictly, so for 08:00 to 18:00 the date
		     * 08:00:00.3 gives false. A band whose end is earlier than its start never matches.
		     */
		    public static boolean isInPeriod(FeePeriod period, Date date){
		        Calendar start = Calendar.getInstance();
		        start.setTime(date);
		        start.set(Calendar.HOUR_OF_DAY, period.getStartTimeHour());
		        start.set(Calendar.MINUTE, period.getStartTimeMinute());
		        start.set(Calendar.SECOND, 0);
		        Calendar end = Calendar.getInstance();
		        end.setTime(date);
		        end.set(Calendar.HOUR_OF_DAY, period.getEndTimeHour());
		        end.set(Calendar.MINUTE, period.getEndTimeMinute());
		        end.set(Calendar.SECOND, 59);
		        return date.after(start.getTime()) && date.before(end.getTime());
		    }
		    
		    /**
		     * Example: 8:00 to 18:30 with a 60-minute unit and price 2.5 gives
		     * 08:00~18:30每1小时2.5元.
		     */
		    @Override
		    public String toString() {
		        StringBuilder sb = new StringBuilder();
		        sb.append(formatTimeUnit(startTimeHour)).append(":").append(formatTimeUnit(startTimeMinute));
		        sb.append("~").append(formatTimeUnit(endTimeHour)).append(":").append(formatTimeUnit(endTimeMinute));
		        sb.append(generateUnitPriceDesc());
		        return sb.toString();
		    }
		
		
}
