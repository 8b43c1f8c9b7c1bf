/*
 * Decides whether the app is licensed and returns a single status code with a display string. A
 * licence code, decrypted with CODE_PASSWORD, supplies the type, auth code, dates and company
 * serial. Trial and unlimited types are settled from that code alone. Term and permanent types are
 * checked against a licence file, parsed at construction into responceLic, and otherwise fall back
 * to an encrypted request to the registration server that rewrites the file on success. The
 * private steps pass results through shared fields (validTime, register_failed_reason, companySn,
 * authCode), so doAppRegister_hasLicCode must fill companySn and authCode before any company check
 * runs.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class AlmeTixPermitManage extends AppRegister {

	private static AlmeTixPermitManage almeTixPermitManage = null;
	private String URL ="http://register.example:8080/iWebRegister/AppRegister?AuthCode=YOUR_AUTH_CODE&UUID=";
	/**
	 * Static device identifiers filled by the constructor. hardwareSN must match the file's hardSn
	 * in checkCompanyIsOK, and both values are sent Base64-encoded in the registration request.
	 */
	private static String hardwareSN;
	private static String hardwareInfo;
	/**
	 * companySn and authCode come from the decrypted licence code and stay null until
	 * doAppRegister_hasLicCode sets them; checkCompanyIsOK calls trim() on both.
	 */
	private String companySn;
	private String authCode;
	private static File file;
	/**
	 * Loaded from the file in init, then replaced by every non-empty server response in
	 * resultForRequestAuthority, whether or not registration succeeded.
	 */
	private ResponceLic responceLic;
	private String licType; // "0"：永久授权;"1"：期限授权;"2":无限制授权;"3":试用版;
	private String regDate;
	private String expireDate;
	private String companyName;
	private static String copyRight;
	/**
	 * Set by excuteRegister and read when building the FAILED_REASON (300) result string.
	 */
	private String register_failed_reason;
	private static final String TAG = "AlmeTixPermitManage";
	private static final boolean DEBUG = true;
	private AlmeTixPermitManage(Context context, String licCode,
			String localLicFilePath) {
		
		hardwareSN = CommonMethod.getIMEI(context);
		hardwareInfo = CommonMethod.getHardwareInfo(context);
		if (!TextUtils.isEmpty(licCode)) {
			copyRight = licCode;
		}
		if (!TextUtils.isEmpty(localLicFilePath)) {
			licFilePath = localLicFilePath;
		}
		init();
	}

	/**
	 * The first call's context, licCode and path build the instance; later calls return the same
	 * object whatever they pass.
	 */
	public static AlmeTixPermitManage getInstance(Context context,
			String licCode, String localLicFilePath) {
		if (almeTixPermitManage == null) {
			almeTixPermitManage = new AlmeTixPermitManage(context, licCode,
					localLicFilePath);
		}
		return almeTixPermitManage;
	}

	/**
	 * The file is read only here, at construction; if it is absent responceLic stays null,
	 * although doAppRegister_hasLicCode tests file.exists() again later.
	 */
	private void init() {
		file = new File(licFilePath);
		if (file.exists()) {
			String content = CommonMethod.file2String(file);
			responceLic = CommonMethod.getXMLResponceLic(content, false, "");
		}
	}

	/**
	 * Without a licence code the result is {107: ""}; otherwise the whole decision chain,
	 * including any network request, runs from here.
	 */
	@Override
	protected SparseArray<String> doInBackground(Void... params) {
		if (!TextUtils.isEmpty(copyRight)) {
			Log.v(TAG,"doAppRegister(...) has licCode");
			return doAppRegister_hasLicCode(copyRight);
		} else {
			SparseArray<String> map = new SparseArray<String>();
			map.put(AlmetixConstant.COPYRIGHTISNULL, "");
			return map;
		}
	}

	/**
	 * Succeeds when the file matches this device and code (unless ignore is set) and its time is
	 * either open-ended or has at least one day left. A getXMLTime result of "true" means no
	 * expiry and sets validTime to -1; otherwise, for example, 12 days left sets validTime to 12.
	 * On false, validTime keeps its previous value.
	 */
	private boolean checkTimeIsValid(boolean ignore) {
		if (!ignore && !checkCompanyIsOK()) {
			return false;
		}
		
		if (responceLic != null) {
			String currentTime = CommonMethod.getNowTime(AlmetixConstant.TIMEFORMAT);
			String xmlTime = CommonMethod.getXMLTime(responceLic,responceLic.getLicType());
			Log.v(TAG,
					"currentTime" + currentTime + "====xmlTime:" + xmlTime);
			if (xmlTime.equals("true")) {
				validTime = -1;
				return true;
			} else {
				long validDays = CommonMethod.getDays(xmlTime, currentTime);
				Log.v(TAG,"validDays:" + validDays);
				if (validDays >= 1) {
					validTime = validDays;
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Company serial, licence code and hardware serial must all match after trimming. The else-if
	 * chain logs only the first mismatch, and a null responceLic counts as a mismatch.
	 */
	private boolean checkCompanyIsOK() {
		if(responceLic != null){
			boolean isCompanySn = responceLic.getCompanySn().trim().equals(companySn.trim());
			boolean isLicCode = responceLic.getLicCode().trim()
			.equals(authCode.trim());
			boolean isHardSn = responceLic.getHardSn().trim()
			.equals(hardwareSN.trim());
			if (!isCompanySn) {
				
				Log.v(TAG,"File companySn:" + responceLic.getCompanySn().trim()
						+ "==App companySn:" + companySn.trim());
			} else if (!isLicCode) {
				Log.v(TAG,"File licCode does not match App licCode");
			} else if (!isHardSn) {
				Log.v(TAG,"File hardSn:" + responceLic.getHardSn().trim()
						+ "==App hardSn:" + hardwareSN.trim());
			}
			Log.v(TAG,"File companySn:" + isCompanySn + isLicCode + isHardSn);
			return isCompanySn && isLicCode && isHardSn;
		}
		
		return false;
		
	}
	/**
	 * Builds "companySn;authCode;" followed by Base64 of the hardware serial, hardware info,
	 * current time and each ext value, each field ending in ';'. It encrypts this with PASSWORD
	 * and sends it to URL plus a timestamp. Returns "true" only when the response result equals
	 * PERMIT_SUCCESS_CODE, and then saves the raw response to licFilePath for the next init.
	 * Otherwise it returns the server's error message, or "" when there is no response or an
	 * exception is caught.
	 */
	private String resultForRequestAuthority(String... ext) {

		String failedReason = "";
		Base64 base64 = new Base64();
		base64
				.setBase64Table("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
		String valueStr = companySn + ";" + authCode + ";";

		try {
			valueStr += Base64.encode(hardwareSN.getBytes("UTF-8")) + ";";
			valueStr += Base64.encode(hardwareInfo.getBytes("UTF-8")) + ";";
			valueStr += Base64.encode(CommonMethod.getNowTime(
					"yyyyMMddHHmmsss").getBytes("UTF-8"))
					+ ";";
			if (ext != null) {
				for (String e : ext) {
					valueStr += Base64.encode(e.getBytes("UTF-8")) + ";";
				}
			}
			String str = Crypto.Encrypt(valueStr,
					AlmetixConstant.PASSWORD);
			String res_str = CommonMethod.requestAuthority(str,
					URL + CommonMethod.getNowTime("yyyyMMddHHmmsss"), "");

			if (!TextUtils.isEmpty(res_str)) {
				responceLic = new ResponceLic(res_str,false,
						"");
				if (responceLic.getResult().equals(AlmetixConstant.PERMIT_SUCCESS_CODE)) {
					failedReason = "true";
					CommonMethod.writeBytes2File(licFilePath, res_str.getBytes("UTF-8"));
				} else {
					failedReason = responceLic.getErrorMsg();
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return failedReason;

	}
	
	private SparseArray<String> doAppRegister_hasLicCode(String licCode) {
		int code = AlmetixConstant.COPYRIGHTISERROR;
		SparseArray<String> map = new SparseArray<String>();
		String value = "";
		try {
			String deLicCode = Crypto.Decrypt(licCode,AlmetixConstant.CODE_PASSWORD);
			String[] argArr = deLicCode.split(";");
			licType = argArr.length > 0 ? argArr[0] : "";
			authCode = argArr.length > 1 ? argArr[1] : "";
			regDate = argArr.length > 2 ? argArr[2] : "";
			expireDate = argArr.length > 3 ? argArr[3] : "";
			companySn = argArr.length > 4 ? argArr[4] : "";
			companyName = CommonMethod.getUnitName(companySn);
			Log.e(TAG,"doAppRegister_hasLicCode(...)");
		} catch (Exception e) {
			Log.e(TAG,"doAppRegister_hasLicCode(...) error:" + e.toString());
		}
		Log.v(TAG,"licType:" + licType
				+ ",regDate:" + regDate + ",expireDate:" + expireDate);
		
		// The value starts as "type,company," and, for a valid trial, ends with validTime.
		if (!TextUtils.isEmpty(licType)) {
			value += getAuthorizationType(licType) + ",";
			value += companyName + ",";
			if (licType.equals(AlmetixConstant.LICTYPE_UNLIMIT)) {
				code = AlmetixConstant.SUCCESS_UNLIMIT_TYPE;
			} else if (licType.equals(AlmetixConstant.LICTYPE_PROBATION)) {
				String currTime = CommonMethod.getNowTime(AlmetixConstant.TIMEFORMAT);
				// Dashes become slashes to match TIMEFORMAT. Example: 12 days left gives 200 with
				// the value ending ",12"; 45 days gives 201; zero or fewer gives 100.
				long validDays = CommonMethod.getDays(expireDate.replaceAll("-", "/"), currTime);
				Log.v(TAG,"validDays:" + validDays);
				if (validDays >= 1) {
					validTime = validDays;
					code = validTime <= 30 && validTime != -1 ? AlmetixConstant.SUCCESS_VALIDTIMEANDCOMPANY : AlmetixConstant.SUCCESS_COMPANY;
					value += validTime;
				}else{
					code =  AlmetixConstant.PROBATION_TIME_INVALID;
				}
			} else if (licType.equals(AlmetixConstant.LICTYPE_LIMIT) || licType.equals(AlmetixConstant.LICTYPE_FOREVER)) {
				Log.v(TAG,"file.exists()==" + file.exists());
				// The file is tested now, not at init, so a file written by an earlier
				// registration on this instance sends later calls down the file path.
				if (file.exists()) {
					return doAppRegister_hasLicCode_and_hasLicFile();
				} else {
					return doAppRegister_hasLicCode_and_noLicFile();
				}
	
			}
		}
		map.put(code, value);

		return map;
	}

	/**
	 * Uses the type stored in the file, not the licence code's. A null responceLic yields {0: ""}.
	 * For 200/201 the value is the file's type and company name plus validTime, and 300 carries
	 * the server's reason; every other code has an empty value.
	 */
	private SparseArray<String> doAppRegister_hasLicCode_and_hasLicFile() {
		
		String value = "";
		SparseArray<String> map = new SparseArray<String>();
		int code = 0;
		if (responceLic != null) {
			String licType = responceLic.getLicType();
			if (!TextUtils.isEmpty(licType)) {
				Log.v(TAG,"has exts and has file,the licType==" + licType);
				code = doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType(licType);
			} else {
				code = doAppRegister_hasLicCode_and_hasLicFile_and_noLicType();
			}
			Log.v(TAG,"doAppRegister_hasLicCode_and_hasLicFile,code_key=="+ code);
			switch (code) {

			case AlmetixConstant.SUCCESS_VALIDTIMEANDCOMPANY:
				value += getAuthorizationType(responceLic.getLicType()) + ",";
				value += CommonMethod.getUnitName(responceLic.getCompanySn()) + ",";
				value += validTime;
				break;

			case AlmetixConstant.SUCCESS_COMPANY:
				value += getAuthorizationType(responceLic.getLicType()) + ",";
				value += CommonMethod.getUnitName(responceLic.getCompanySn()) + ",";
				value += validTime;
				break;
			
			case AlmetixConstant.FAILED_REASON:
				value += register_failed_reason;
				break;

			default:
				break;
			}
		} else {
			Log.v(TAG,"doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
		}

		
		map.put(code, value);
		return map;
	}
	
	/**
	 * Term licences check expiry and may re-register, permanent ones check identity only, and any
	 * other type returns 0.
	 */
	private int doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType(String licType){
		if (licType.equals(AlmetixConstant.LICTYPE_LIMIT)) {
			// 文件和参数都存在，期限授权
			return doLicTypeIsLimit();
		} else if (licType.equals(AlmetixConstant.LICTYPE_FOREVER)) {// "0"：永久授权
			// 文件和参数都存在，永久授权
			return doLicTypeIsForever();
		}
		Log.v(TAG,"doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
		return 0;
		
	}
	
	/**
	 * After a successful registration, the new response is rechecked including identity, giving
	 * 102 if it fails. On failure, a true flag rechecks the current responceLic (replaced if the
	 * server answered) and gives 103 if that fails. A false flag stores the reason and returns
	 * 300.
	 */
	private int excuteRegister(boolean isValid102_or_103) {

		String resultRegister = resultForRequestAuthority("ext1","ext2");
		if (resultRegister.equals("true")) {
			return checkTimeAndCompanyIsValid(false, AlmetixConstant.AFTER_REGISTER_TIME_INVALID);
		} else {
			if (isValid102_or_103) {
				Log.i(TAG,"failed:" + resultRegister + ",and read the local file.");
				return checkTimeAndCompanyIsValid(false, AlmetixConstant.FILE_TIME_INVALID);
			}else{
				register_failed_reason = resultRegister;
				return AlmetixConstant.FAILED_REASON;
			}
			
		}
	}
	
	/**
	 * Example: validTime 30 gives 200, 31 gives 201, and -1 (no expiry) gives 201.
	 */
	private int checkTimeAndCompanyIsValid(boolean ignore, int invalidCode) {
		if (checkTimeIsValid(ignore)) {
			return validTime <= 30 && validTime != -1 ? AlmetixConstant.SUCCESS_VALIDTIMEANDCOMPANY : AlmetixConstant.SUCCESS_COMPANY;
		} else {
			return invalidCode;
		}
	}
	
	/**
	 * The file is tried first, so a valid term licence needs no network. An expired or mismatched
	 * one re-registers when online, or gives 106 otherwise.
	 */
	private int doLicTypeIsLimit() {

		if (checkTimeIsValid(false)) {
			return validTime <= 30 && validTime != -1 ? AlmetixConstant.SUCCESS_VALIDTIMEANDCOMPANY : AlmetixConstant.SUCCESS_COMPANY;
		}else{
			if (checkNetConnected()) {
				return excuteRegister(true);				
			}else{
				return AlmetixConstant.NET_ERROR;
			}
		}

	}
	/**
	 * Permanent licences skip the date check, and validTime -1 marks them as having no expiry.
	 */
	private int doLicTypeIsForever(){
		if (checkCompanyIsOK()) {
			validTime = -1;
			return AlmetixConstant.SUCCESS_COMPANY;
		}else{
			return AlmetixConstant.COMPANY_ERROR;
		}
	}
	
	/**
	 * A file without a type cannot be judged locally, so registration is required and a failure
	 * reports the server reason as 300.
	 */
	private int doAppRegister_hasLicCode_and_hasLicFile_and_noLicType(){
		if (checkNetConnected()) {
			return excuteRegister(false);				
		}else{
			return AlmetixConstant.NET_ERROR;		
		}
		
	}

	/**
	 * Registration is the only route here. The value uses the type and company name from the
	 * licence code and ends with validTime for 200/201 or the server reason for 300; codes such as
	 * 102 or 106 give just "type,company,".
	 */
	private SparseArray<String> doAppRegister_hasLicCode_and_noLicFile() {
		
		SparseArray<String> map = new SparseArray<String>();
		int code = AlmetixConstant.FAILED_REASON;
		String value = "";
		if (checkNetConnected()) {
			code = excuteRegister(false);
		}else {
			code = AlmetixConstant.NET_ERROR;	
		}
		value += getAuthorizationType(licType) + ",";
		value += companyName + ",";
		switch (code) {
		case AlmetixConstant.SUCCESS_VALIDTIMEANDCOMPANY:
			value += validTime;
			break;
		case AlmetixConstant.SUCCESS_COMPANY:
			value += validTime;
			break;
		case AlmetixConstant.FAILED_REASON:
			value += register_failed_reason;
			break;
		default:
			break;
		}
		Log.v(TAG,"doAppRegister_hasLicCode_and_noLicFile(),code==" + code + ",value=="+ value);
		map.put(code, value);
		return map;
	}

	
}
