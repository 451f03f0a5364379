package com.nordenix.pregnancywidget;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

//this class is for the data info: height/weight/weight added.
public class PregnancyData {

	private int weeks = 1;
	private double height = 0;
	private double weight = 0;
	private double momweightadded = 0;
	private boolean isMetric = true;//default is true
	protected String getHeight() {
		String s = ""; //by default is metric system.
		if(isMetric){
			// Metric prints the raw double, so 30 gives "30.0cm".
			s = height + "cm";
		}else{ //for Imperial system
			// Example: 30 cm * 0.3937 = 11.811, shown as 11.81in.
			double dd = height * 0.3937;
			s = get2xiaoshu(dd) + "in";
		}
		return s;
	}
	protected void setHeight(double height) {
		this.height = height;
	}
	protected String getWeight() {
		String s = ""; //by default is metric system.
		if(isMetric){
			s = weight + "g";
		}else{
			// Below 500 g the weight is shown in ounces: 300 g / 100 * 3.527 = 10.58oz. From 500 g
			// up it is shown in pounds: 1000 g gives 2.21lbs.
			if(weight < 500){ // under 500g
				double dd = weight/100 * 3.527;//for Imperial system to oz
				s = get2xiaoshu(dd) + "oz";
			}else{
				double dd = ( weight * 2.205 )/1000;
				s = get2xiaoshu(dd) + "lbs"; //for Imperial system to lb
			}
		}
		return s;
	}
	protected void setWeight(double weight) {
		this.weight = weight;
	}
	protected String getMomweightadded() {
		String s = ""; //by default is metric system.
		if(isMetric){
			s = momweightadded + "kg";
		}else{
			// Example: 4 kg * 2.205 = 8.82lbs.
			double dd = momweightadded * 2.205;
			s = get2xiaoshu(dd) + "lbs";//for Imperial system
		}
		return s;
	}
	protected void setMomweightadded(double momweightadded) {
		this.momweightadded = momweightadded;
	}
	protected boolean isMetric() {
		return isMetric;
	}
	protected void setMetric(boolean isMetric) {
		this.isMetric = isMetric;
	}
	protected void setWeeks(int weeks) {
		this.weeks = weeks;
	}
	protected int getWeeks() {
		return weeks;
	}
	@Override
	public String toString() {
		return "height=" + height + ":" + "weight=" + weight + ":" + "momweightadded=" + momweightadded; 
	}
	
	//convert double .xx
	private double get2xiaoshu(double d){
		// First rounds to 5 significant digits with HALF_UP, then formats to two decimals with a
		// point, whatever the locale, and parses the result back.
		MathContext mathContext = new MathContext(5, RoundingMode.HALF_UP); //5 significant digits
	    BigDecimal roundValue = new BigDecimal(d, mathContext);
	    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); //2 xiao shu
	    return Double.parseDouble(df.format(roundValue.doubleValue()));
	}
	
}
