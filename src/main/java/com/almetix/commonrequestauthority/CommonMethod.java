/*
 * Static helpers for the registration flow: date arithmetic on yyyy/MM/dd strings, reading and
 * writing the license file, posting the encrypted request over HTTP, decoding the company name
 * carried in a serial, and collecting the device ID and Wi-Fi IP. License dates use dashes and are
 * converted to slashes before getDays parses them.
 */
package com.almetix.commonrequestauthority;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class CommonMethod implements AlmetixConstant {
	private static final String TAG = "CommonMethodAndString";

	@SuppressLint("SimpleDateFormat")
	public static String getNowTime(String format) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String nowTime = sdf.format(date);
		return nowTime;
	}

	/**
	 * Type 0 returns the sentinel "true", which checkTimeIsValid treats as permanent; an empty
	 * expiry becomes "0", which getDays cannot parse.
	 */
	public static String getXMLTime(ResponceLic responceLic,String licType) {
		String dateTime;
		if( licType.equals("0") ){
			dateTime = "true";
		}else{
			dateTime = responceLic.getExpireDate();  
		}
		if (TextUtils.isEmpty( dateTime )) {
			dateTime = "0";
		}
		dateTime = dateTime.replaceAll("-", "/");
		return dateTime;
	}
	
	/**
	 * licType is not read; an empty date becomes "0".
	 */
	public static String getXMLRegisterDate(ResponceLic responceLic,String licType){
		String registerDateTime = responceLic.getRegDate();
		if (TextUtils.isEmpty( registerDateTime )) {
			registerDateTime = "0";
		}
		registerDateTime = registerDateTime.replaceAll("-", "/");
		return registerDateTime;
	}

	/**
	 * 计算有效期剩余天数；注册日期晚于当前日期时返回-2
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getDays(String xmlTime, String nowTime,String registerTime) {
		// A parse failure returns ret as it stood: 0 if the register or current date fails, or the
		// raw millisecond gap if only the expiry fails.
		long ret = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date registerDate, nowDate,xmlDate;
		try {
			//注册日期
			registerDate = sdf.parse(registerTime);
			//当前日期
			nowDate = sdf.parse(nowTime);
			 
			ret = nowDate.getTime() - registerDate.getTime();
			if ( ret < 0 ){
				return -2;   //注册日期>当前日期  系统时间有改变
			}
			
			//有效期日期
			xmlDate = sdf.parse(xmlTime); 
			ret = xmlDate.getTime() - nowDate.getTime();
			// Integer division truncates, so 10 days and 20 hours ahead gives 10, and anything
			// less than a day ahead gives 0.
			ret = ret / 1000/ 60/ 60/ 24;
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 计算xmlTime与nowTime相差的天数
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getDays(String xmlTime, String nowTime) {
		// Same arithmetic without the register-date guard; a parse failure returns 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date nowDate, xmlDate;
		long ret = 0;
		try {
			nowDate = sdf.parse(nowTime);
			xmlDate = sdf.parse(xmlTime);
			ret = xmlDate.getTime() - nowDate.getTime();
			ret = ret / 1000;
			ret = ret / 60;
			ret = ret / 60;
			ret = ret / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null for a null or empty string, so callers must check the result for null.
	 */
	public static ResponceLic getXMLResponceLic(String xml,boolean parseXML,String productType) {
		if (!TextUtils.isEmpty( xml )) {
			return new ResponceLic(xml,parseXML,productType);
		}
		return null;
	}

	public static String InputStream2String(InputStream input) throws IOException
	{
	    // Reads one byte at a time and decodes the bytes with the platform default charset.
	    String strRet = "";
	    ByteArrayOutputStream containter = new ByteArrayOutputStream();
	    int c = 0;
        while ( (c = input.read() ) != -1)
        {
    	    containter.write(c);
        }
    	strRet = containter.toString();
        containter.close();
    	
    	return strRet;
	}

	/**
	 * @Desc write bytes to file
	 * @param filePath
	 * @param bytes 
	 */
	public static void writeBytes2File(String filePath, byte[] bytes) {
		// Replaces any existing file; failures are only logged, so callers cannot tell that the
		// write failed.
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			OutputStream output = new BufferedOutputStream(fos);
			output.write( bytes );
			output.close();
		} catch( Exception e ){
			Log.e(TAG, "writeBytes2File(...) error:"+e.toString());
		}
	}

	/**
	 * 获得授权箱服务器返回缓存数据
	 * @param strReqst  请求串
	 * @param strUrl    请求路径
	 * @param strReqstPam  请求参数
	 * @return  返回响应串
	 */
	public static String requestAuthority(String strReqst, String strUrl, String strReqstPam){
		// The body is requestStr= followed by the URL-encoded payload. The connection waits up to
		// 3 s to connect and 5 s per read, and any exception yields null, which the caller's retry
		// loop treats as no reply.
		String requestResult = null;
		try	{
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(5000);			
			byte[] buffer = new byte[8192];
			int c = 0;
			ByteArrayInputStream content = 
				new ByteArrayInputStream(
					( strReqstPam + URLEncoder.encode(strReqst,"UTF-8") )
						.getBytes("utf-8"));
			OutputStream output = urlConnection.getOutputStream();
			while( (c = content.read(buffer, 0, 8192)) != -1 ){
				output.write( buffer,0,c );
			}
			output.flush();
			output.close();
			requestResult = 
				CommonMethod.InputStream2String(urlConnection.getInputStream());
		} catch (Exception ex)	{
			Log.e(TAG, "requestAuthority(...) error:"+ex.toString());
		}
		return requestResult;
	}
	
	public static String file2String(File licFile){
		String result = null;
		// readLine drops line breaks, so a multi-line file is joined into one string; returns null
		// when the file is missing or unreadable.
		if( licFile.exists() ){
			BufferedReader bufferReader;
			try {
				bufferReader = new BufferedReader( new FileReader( licFile ));
				StringBuilder strBuild = new StringBuilder();
				
				String line;
				while( (line = bufferReader.readLine()) != null ){
					strBuild.append(line);
				}
				bufferReader.close();
				result = strBuild.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static String getUnitName( String companyCode ){
		String ret = "";
		// The first 65 characters set the Base64 alphabet, and the rest is decoded and read as GBK
		// text; serials of 65 characters or fewer give an empty name.
		if( companyCode.length() > 65 ){
			// 前65位为Base64码表，其余为编码后的单位名称
			String key = companyCode.substring( 0, 65 );
			String encoded = companyCode.substring( 65, companyCode.length() );
			
			Base64 b64 = new Base64();
			b64.setBase64Table(key);
			try {
				ret = new String( Base64.decode(encoded), "GBK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public static String getIMEI(Context context){
		// Returns Settings.Secure.ANDROID_ID, not a telephony identifier.
		String IMEI = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);// 获取设备ANDROID_ID
		return IMEI;
	}

	public static String getHardwareInfo(Context context){		
		// Only the Wi-Fi IP goes into the hardware info, as "IP:" followed by the dotted address.
		String hardwareInfo = "IP:"+getMyIP(context);  // 获取ip地址
		return hardwareInfo;
	}
	
	private static String getMyIP(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int i = wifiInfo.getIpAddress();
		return intToIp(i);
	}

	private static String intToIp(int i) {
		// The address int holds the first octet in its lowest byte, so bytes are printed lowest
		// first; an address of 0 prints 0.0.0.0.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
}
