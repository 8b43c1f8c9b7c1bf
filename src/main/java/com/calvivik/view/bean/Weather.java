package com.calvivik.view.bean;

/**
 * Current weather at a place: the condition text, the temperature in degrees Celsius, the wind, the
 * icon's address and the city.
 */
public class Weather {
	public String condition;
	public String temp_c;
	public String wind_condition;
	public String icon;
	public String cityName;
}
