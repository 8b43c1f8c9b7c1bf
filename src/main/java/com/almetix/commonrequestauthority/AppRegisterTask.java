package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class AppRegisterTask  extends AppRegister {
	private static final String TAG = "AppRegisterTask";
	/**
	 * Encrypted license code; it is static and replaced only by a non-empty constructor argument,
	 * and doInBackground returns 107 while it is empty.
	 */
	private static String copyRight;

	// 本app所保存的软件注册信息的xml文件，已加密。
	private static File file;
	private String companySn = "";
	
	// 软件授权类型：0--永久，1--限时，2--限点，3--限点限时。
	private String licType = "";
	private String productTypeFromCopyRight = "";
	private String expireDate = "";
	private String companyName = "";
	/**
	 * Parsed license: set from the local file in init and replaced by each non-empty server reply,
	 * so later checks read whichever arrived last.
	 */
	private ResponceLic responceLic;
	/**
	 * Server error text, appended to the message for code 300.
	 */
	private String register_failed_reason;
	
	private static String registerTypeValue;
	private static String registerProductTypeValue;
	private String expireRegisterValue = "0";
	
	private static AppRegisterTask appRegisterTask;

	/**
	 * The request timestamp is appended directly after UUID=.
	 */
	private String URL = "http://register.example:8080/iWebRegister/register/app2Register.htm?os=1&UUID=";
	
	/**
	 * Match flags written by checkCompanyIsOK; doLicTypeIsLimit reads them to choose between 102
	 * and 105.
	 */
	private boolean companySNOK = true;
	private boolean hardSnOK = true;
	
	private String hardwareSN;

	private String hardwareInfo;
	
	
	
	
	/**
	 * Only the first call constructs; later calls return that instance and ignore their arguments.
	 */
	public static AppRegisterTask getInstance(Context context,String copyright,String licFilePath,String productType,String registerType){
		if(appRegisterTask==null){
			appRegisterTask=new AppRegisterTask(context, copyright, licFilePath, productType, registerType);
		}
		return appRegisterTask;
	}
	

	/**
	 * Empty arguments keep the current static values and the existing licFilePath instead of
	 * clearing them; init runs last because it needs licFilePath.
	 */
	private AppRegisterTask(Context context,String copyright,String licFilePath,String productType,String registerType) {
		hardwareSN =CommonMethod.getIMEI(context);
		hardwareInfo = CommonMethod.getHardwareInfo(context);
		if(!TextUtils.isEmpty(copyright)){
			copyRight = copyright;
		}
		if(!TextUtils.isEmpty(licFilePath)){
			this.licFilePath=licFilePath;
		}
		if(!TextUtils.isEmpty(productType)){
			registerProductTypeValue = productType;
		}
		if(!TextUtils.isEmpty(registerType)){
			registerTypeValue = registerType;
		}
		
		init();
	}

	/**
	 * When the file is missing, responceLic keeps its previous value.
	 */
	private void init() {
		file = new File( licFilePath);
		if( file.exists() ){
			//判断本地授权证书是否有效
			responceLic = CommonMethod.getXMLResponceLic(CommonMethod.file2String(file),true,registerProductTypeValue);
		}
	}

	/*
	 * result数据：key为结果码，value为结果说明
	 */
	@Override
	@SuppressWarnings("static-access")
	protected SparseArray<String> doInBackground(Void... params) {
		SparseArray<String> resultAsp;
		if( !TextUtils.isEmpty(copyRight) ){
			if( DEBUG ){
				Log.v(TAG, "doAppRegister(...) has licCode");
			}
			resultAsp = doAppRegister_hasLicCode(copyRight);
		}else{
			resultAsp = new SparseArray<String>();
			resultAsp.put(107, "");
		}
		return resultAsp;
	}
	
	private SparseArray<String> doAppRegister_hasLicCode(String licCode) {
		SparseArray<String> resultAsp = new SparseArray<String>();
		int code;
		String value = "";
		try{
			licCode = IOSAES.decrypt(licCode,"YOUR_LICCODE_KEY",0);
			if( !TextUtils.isEmpty(licCode) ){
			
				Document licCodeDoc = XMLParse.getXmlParse().getDocumentFromString(licCode);
				if( licCodeDoc != null ){
					// dom4j returns null when no node matches, so a missing element throws here;
					// fields read before the failing one keep their new values.
					companySn = licCodeDoc.selectSingleNode("/k/b/csn").getText();
					companyName = CommonMethod.getUnitName(companySn);
					// The product code is placed unquoted in the predicate, selecting the p entry
					// whose pc equals it.
					licType = licCodeDoc.selectSingleNode("/k/p[pc="+registerProductTypeValue+"]/pt").getText();
					expireDate = licCodeDoc.selectSingleNode(
							"/k/p[pc="+registerProductTypeValue+"]/ed").getText();
					
					productTypeFromCopyRight = registerProductTypeValue;
					registerTypeValue = licType;
				}		
			}			
		} catch( Exception e ){
			Log.e(TAG, "doAppRegister_hasLicCode(...) error:"+e.toString());
		}
		
		
		if( DEBUG ){
			Log.v(TAG, "licType:"+licType+",expireDate:"+expireDate+",companyName:"+companyName);
		}
		// The message is the type text, then the company name, then the remaining days when known,
		// separated by commas.
		if( !TextUtils.isEmpty(licType) ){
			value += getAuthorizationType(licType)+",";
			value += companyName+",";
			if( licType.equals("2") ){
				code = 202;	
			}else if( licType.equals("3") ){
				long days = CommonMethod.getDays(expireDate.replaceAll("-", "/"), CommonMethod.getNowTime("yyyy/MM/dd"));
				if( DEBUG ){
					Log.v(TAG, "validDays:"+days);
				}
				if( days >= 1 || validTime == -1 ){
					code = 201;
					validTime = days;
					if( validTime<=30&&validTime!=-1){
						code = 200;
					}
					value += validTime;
				}else{
					code = 100;
				}
			} else if(licType.equals("1")||licType.equals("0")){
				if( DEBUG ){
					Log.v(TAG, "file.exists()=="+file.exists());
				}
				// The local file is used only when it parsed and matches both the product code and
				// the license type; otherwise registration goes online.
				if( file.exists() ){
					if( responceLic!=null&&
							registerProductTypeValue.equalsIgnoreCase(responceLic.getProductType())&&
							licType.equals(responceLic.getLicType()) ){
						return doAppRegister_hasLicCode_and_hasLicFile();
					}else{
						return doAppRegister_hasLicCode_and_noLicFile();
					}
				}else{
					return doAppRegister_hasLicCode_and_noLicFile();
				}
			}else{		//未授权
				code = 110;
			}
		}else{
			code = 110;
		}
		
		resultAsp.put(code, value);
		return resultAsp;
	}
	
	/**
	 * Registers online; without a network the code is 106 and the message holds only type and
	 * company.
	 */
	private SparseArray<String> doAppRegister_hasLicCode_and_noLicFile() {
		SparseArray<String> resultAsp = new SparseArray<String>();
		int code; 
		if( checkNetConnected() ){
			code = excuteRegister(false);	//联网好使
		}else{
			code = 106;
		}
		
		String value = "";
		value += getAuthorizationType(licType)+",";
		value += companyName+",";
		
		// Other codes, such as 102, 111 or 106, leave the message at type and company.
		switch( code ){
		case 200:
			value += validTime;
			break;
		case 201:
			value += validTime;
			break;
		case 300:
			value += register_failed_reason;
			break;
		}
		
		if( DEBUG ){
			Log.v(TAG, "doAppRegister_hasLicCode_and_noLicFile(),code=="+code+",value=="+value);
		}
		
		resultAsp.put(code, value);
		return resultAsp;
	}

	/**
	 * Validates the stored license without network access; a null responceLic gives 109 and a
	 * prompt to delete the file by hand.
	 */
	private SparseArray<String> doAppRegister_hasLicCode_and_hasLicFile() {
		SparseArray<String> resultAsp = new SparseArray<String>();
		int code; 
		String value = "";
		if( responceLic != null ){
			code = doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType(
				licType);
			if( DEBUG ){
				Log.v(TAG, "doAppRegister_hasLicCode_and_hasLicFile,code_key=="+code);
			}
			switch( code ){
			case 200:
				//破文件已经有了，不写
				value += getAuthorizationType(licType)+",";
				value += CommonMethod.getUnitName(responceLic.getCompanySn())+",";
				value += validTime;
				break;
			case 201:
				//破文件已经有了，不写
				value += getAuthorizationType(licType)+",";
				value += CommonMethod.getUnitName(responceLic.getCompanySn())+",";
				value += validTime;
				break;
			case 300:
				// Codes 102, 105, 111 and 0 reach the end with an empty message.
				value = register_failed_reason;
				break;
			}
		}else{
			if( DEBUG ){
				Log.v(TAG, "doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
			}
			code = 109;
			value = "本地授权文件异常，请手动删除后再操作！";
		}
		resultAsp.put(code, value);
		return resultAsp;
	}

	/**
	 * A reply of "true" means the server accepted and the file was written, so the new responceLic
	 * is checked with 102 as the fallback code. Any other reply, including the empty string left
	 * by an exception, becomes 300 with that reply as the reason, unless readFile requests the
	 * stored-license fallback with 103.
	 */
	private int excuteRegister(boolean readFile) {
		String ret = resultForRequestAuthority("ext1","ext2");
		
		if( ret.equals("true") ){
			return checkTimeAndCompanyIsValid(
					false,
					102);
		}else{
			if( readFile ){
				Log.i(TAG, "failed:"+ret + "," + "and read the local file.");
				return checkTimeAndCompanyIsValid(
				false,
				103);
			}else{
				register_failed_reason = ret;
				return 300;
			}
		}
	}
	
	/**
	 * Returns "true" on success, the server's error text, a fixed message when no reply came, or
	 * an empty string when an exception interrupted it.
	 */
	private String resultForRequestAuthority(String exp1,String exp2){
		String ret = "";
		XMLNote xn = null;
		String requestString = null;
		String responce = null;

		new Base64().setBase64Table("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
		
		try {
			//生成xml请求串
			xn = new XMLNote();
			xn.setVersionValue("2.0");
			xn.setAuthCodeValue("YOUR_AUTH_CODE");
			xn.setCompanySnValue(companySn);
			// The device ID and IP info are Base64-encoded from UTF-8 bytes before going into the
			// XML.
			xn.setHardSnValue(Base64.encode(hardwareSN.getBytes( "UTF-8")));
			xn.setOsTypeValue("1");
			xn.setHardInfoValue(Base64.encode(hardwareInfo.getBytes( "UTF-8")));
			xn.setTransactionIdValue(CommonMethod.getNowTime("yyyyMMddHHmmsss"));
			xn.setRegisterProductTypeValue(registerProductTypeValue);
			xn.setRegisterTypeValue(registerTypeValue);
			xn.setExpireRegisterValue(expireRegisterValue);
			
			requestString = XMLParse.getXmlParse().generateXml(xn);

			//加密请求串并拼接请求路径
			requestString = new String(IOSAES.encrypt(requestString,"YOUR_LICFILE_KEY",0),"UTF-8");
			String requestUrl = URL + CommonMethod.getNowTime("yyyyMMddHHmmsss");
			String requestPam = "requestStr=";
			//发送请求
			responce = CommonMethod.requestAuthority(requestString, requestUrl, requestPam);
			int count = 0;
			// The first post is followed by at most 10 retries, and a one-second pause follows
			// each retry, including a successful one; an interrupt stops the retries.
			while( count < 10 && TextUtils.isEmpty(responce)){			
				responce = CommonMethod.requestAuthority(requestString, requestUrl, requestPam);
				count++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
			// responce为返回的响应串，响应数据为加密xml格式
			if( !TextUtils.isEmpty(responce) ){
				// responceLic is replaced before its result is checked, so later checks use the
				// server's data even after a refusal.
				responceLic = new ResponceLic(responce,true,registerProductTypeValue);
				// 当前授权方式是否有效
				if( responceLic.getResult().equals("1") ){
					if( DEBUG ){
						Log.v(TAG, "注册成功！过期日期:"+responceLic.getExpireDate());
					}

					ret = "true";
					
					// 第一次注册自动生成Lic配置文件
					if( !new File( licFilePath).exists() ){
						// When no file exists yet, the reply bytes are stored exactly as received.
						CommonMethod.writeBytes2File(
								licFilePath,
								responce.getBytes("UTF-8") );
					} else {
						//把之前的内容读出来
						String m = CommonMethod.file2String(new File(licFilePath));
						m = IOSAES.decrypt(m, "YOUR_LICFILE_KEY",0);
						// A file that does not decrypt is overwritten by the reply.
						if (m == null) {
							CommonMethod.writeBytes2File(
									licFilePath,
									responce.getBytes("UTF-8") );
						} else{
							Document doc = XMLParse.getXmlParse().getDocumentFromString(m);
							Node fileRt =  doc.selectSingleNode("/ks/k/rp[rpc="+productTypeFromCopyRight+"]");
							boolean isCover = fileRt == null ? false : true;
							//与当前产品类型(rpc)比较，没有新增， 有的话覆盖掉
							if (isCover) {
								fileRt.selectSingleNode("rt").setText(responceLic.getLicType());
								fileRt.getParent().selectSingleNode("rr/rd").setText(responceLic.getRegDate());
								fileRt.getParent().selectSingleNode("rr/ed").setText(responceLic.getExpireDate());
							} else {
								Document doc_2 = XMLParse.getXmlParse().getDocumentFromString
										(
												IOSAES.decrypt(responce,"YOUR_LICFILE_KEY",0)
										);
								//取出k	直接添加到原文件上
								Node reponce_k = doc_2.selectSingleNode("/ks/k");								
								// Otherwise the reply's first k element is cloned into the file's
								// root, so one file collects entries for several products.
								doc.getRootElement().add((Element)reponce_k.clone());
							}
							// The merged document is encrypted with the same key used to decrypt
							// the existing content.
							CommonMethod.writeBytes2File(
									licFilePath,
									IOSAES.encrypt(doc.asXML(),"YOUR_LICFILE_KEY",0));
						}
					}
				} else {// 授权认证失败原因
					ret = responceLic.getErrorMsg();
					Log.e(TAG, "注册失败！错误信息:"+responceLic.getErrorMsg());
				}
			} else {
				ret = "服务器返回注册数据为空";
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Maps the time check to a code: 200 for 30 or fewer days left, 201 for more days or a
	 * permanent license (-1), 111 when the clock appears moved back, otherwise the caller's
	 * fallback.
	 */
	private int checkTimeAndCompanyIsValid( boolean isContinue,int code ){
		int ret_code = 0;
		if( checkTimeIsValid(isContinue) ){
			if( validTime <= 30 && validTime!=-1){
				ret_code = 200;
			}else{
				ret_code = 201;
			}
		}else{
			if( validTime == -2 ){
				ret_code = 111;
			}else{
				ret_code = code;
			}
		}
		return ret_code;
	}
	
	/**
	 * With isContinue false, a company or device mismatch fails before any date is read, and it
	 * deletes the license file.
	 */
	private boolean checkTimeIsValid(boolean isContinue) {
		if( !isContinue ){
			if( !checkCompanyIsOK() ){
				return false;
			}
		}
		boolean ret=false;
		if( responceLic != null ){
			String dateNow = CommonMethod.getNowTime("yyyy/MM/dd");
			//授权类型为0（永久）时，过期日期为true
			String expireDate = CommonMethod.getXMLTime(responceLic,licType);
			//取出注册日期
			String regdateTime = CommonMethod.getXMLRegisterDate(responceLic,licType );
			if( DEBUG ){
				Log.v(TAG, "currentTime"+dateNow+"===="+
					"xmlTime:"+expireDate);
			}
			if( expireDate.equals("true") ){
				//无期限的永久版不进此规则
				validTime = -1;
				return true;
			}else{
				// -2 means the registration date is after today; validTime records it so callers
				// report 111.
				long validDays = CommonMethod.getDays(expireDate, dateNow,regdateTime );
				if(validDays == -2 ){
					validTime = -2; 
				}
				
				if( DEBUG ){
					Log.v(TAG, "validDays:"+validDays);
				}
				// Zero or negative days fail and leave validTime at its previous value.
				if( validDays >= 1 ){
					validTime = validDays;
					return true;
				}
			}
			
		}
		return ret;
	}
	
	/**
	 * Compares the trimmed company serial and device ID in responceLic with this app's own; any
	 * exception while comparing counts as a mismatch.
	 */
	private boolean checkCompanyIsOK() {
		boolean ret = false;
		if (responceLic != null) {
			try {
				companySNOK = 
					responceLic.getCompanySn().trim().equals(companySn.trim());
				hardSnOK = 
					responceLic.getHardSn().trim().equals(hardwareSN.trim());
	
				if (!companySNOK) {
					Log.v(TAG, "File companySn:"+
						responceLic.getCompanySn().trim()+"==App companySn:"+companySn.trim());
				}else if(!hardSnOK){
					Log.v(TAG, "File hardSn:"+
						responceLic.getHardSn().trim()+"==App hardSn:"+hardwareSN.trim());
				}
				ret = companySNOK && hardSnOK;
			} catch (Exception e) {};
		}
		// On a mismatch, or with no responceLic, the license file is deleted, so the next run
		// takes the online path.
		if( !ret && file.exists() ){
			file.delete();
		}
		return ret;
	}
	
	/**
	 * Types other than 1 and 0 return 0, which the caller passes on with an empty message.
	 */
	private int doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType( String licType ){
		if( licType.equals("1") ){
			return doLicTypeIsLimit();
		}else if( licType.equals("0") ){
			return doLicTypeIsForever();
		}else{
			if( DEBUG ){
				Log.v(TAG, "doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
			}
		}
		return 0;
	}
	
	/**
	 * On failure, 111 means a moved-back clock, 102 means company and device matched but the date
	 * failed, and 105 means either of them did not match.
	 */
	private int doLicTypeIsLimit(){
		if( checkTimeIsValid(false) ){
			if( validTime <= 30 && validTime!=-1){
				return 200;
			}else{
				return 201;
			}
			
		}else{
			if( validTime == -2 ){
				return 111;
			}else{
				if( companySNOK&&hardSnOK ){
					return 102;
				}else{
					return 105;
				}
			}
		}
	}
	
	/**
	 * Permanent licenses skip the date checks; only company and device must match.
	 */
	private int doLicTypeIsForever(){
		if( checkCompanyIsOK() ){
			validTime = -1;
			return 201;
		}else{
			return 105;
		}
	}
}
