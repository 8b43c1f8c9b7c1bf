/*
 * Builds a weather record for a location from two remote lookups made through
 * EMobileApplication.mClient. getCurrentWeather parses the XML reply from getStream into a DOM and
 * reads values at fixed child positions. It then calls getCity for a city-province label taken
 * from a JSON geocoding reply. Exceptions other than the parse errors caught in getCurrentWeather
 * propagate to the caller.
 */
package com.calvivik.view.util;

import android.location.Location;
import android.location.LocationListener;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.bean.Weather;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 返回天气信息
 *
 */
public class LocationUtils {
	private static final InputStream getStream(android.location.Location location) throws Exception {
    	StringBuilder urlStringBuilder = new StringBuilder();
    	urlStringBuilder.append("http://www.google.com/ig/api?");
        urlStringBuilder.append("hl=zh-cn&");
        urlStringBuilder.append("weather=,,,");
        // Coordinates are sent as integer microdegrees, with any fraction beyond six places
        // truncated toward zero. For example, latitude 31.5 becomes 31500000.
        urlStringBuilder.append((int)(location.getLatitude() * 1000000));
        urlStringBuilder.append(",");
        urlStringBuilder.append((int)(location.getLongitude() * 1000000));
        
        return EMobileApplication.mClient.postAndGetInputStream(urlStringBuilder.toString());
    }
	
	private static String getCity(android.location.Location location) throws Exception{
        String urlString = "http://maps.google.com/maps/api/geocode/json?sensor=true&latlng=" +location.getLatitude() +","+location.getLongitude();
		// Only the first result is used, and its address_components array is read from the end.
		JSONArray json =  (EMobileApplication.mClient.postAndGetJson(urlString).getJSONArray("results")).getJSONObject(0).getJSONArray("address_components");
		
		// Province and city are picked by position: the fourth- and third-from-last components.
		// With five components that means indices 1 and 2. With fewer than four, get throws.
		String provinceData = ((JSONObject)json.get(json.length()-4)).getString("short_name");
		String cityData = ((JSONObject)json.get(json.length()-3)).getString("short_name");
		
		return cityData +"-"+ provinceData;
	}
    
    /**
     * 返回当前地址的天气信息
     */
    public static Weather getCurrentWeather(android.location.Location location) throws Exception {

        Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // The reply is decoded as UTF-8, and the reader takes precedence over any encoding the
	        // XML declares.
	        InputStreamReader streamReader = new InputStreamReader(getStream(location), "UTF-8");
			doc = builder.parse(new InputSource(streamReader));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        Weather weather = new Weather();
        // Values are read by child position under the first current_conditions element: 0 is the
        // condition, 2 the temperature, 4 the icon path and 5 the wind. Positions 1 and 3 are read
        // and discarded. Each value is its element's first attribute.
        NodeList nl=doc.getElementsByTagName("current_conditions").item(0).getChildNodes();
        String condition=nl.item(0).getAttributes().item(0).getNodeValue();
        nl.item(1).getAttributes().item(0).getNodeValue();
        String temp_c=nl.item(2).getAttributes().item(0).getNodeValue();
        nl.item(3).getAttributes().item(0).getNodeValue();
        String icon=nl.item(4).getAttributes().item(0).getNodeValue();
        String wind_condition=nl.item(5).getAttributes().item(0).getNodeValue();
        
        weather.condition = condition;
        weather.temp_c = temp_c;
        weather.wind_condition = wind_condition;
        // The icon value is a path, so the service host is prefixed to it.
        weather.icon = "http://www.google.com" + icon;
        // The city lookup runs last, so if it fails, the weather already parsed is discarded with
        // the exception.
        weather.cityName = getCity(location);
        
        return weather;
    }

    android.location.LocationManager locationManager;
    LocationListener locationListener;
    
}
