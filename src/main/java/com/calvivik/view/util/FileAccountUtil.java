/*
 * Keeps saved server accounts as encrypted records in the app's private files directory, one
 * comma-separated record per entry that starts with server, user and password. saveFileToDateDir
 * appends one encrypted record, and readFileFromDateDir decrypts them all, newest first;
 * getAccountList flips that back to file order. From Android P onward the file name gains a "new"
 * prefix and records are separated by the literal text "emobile" instead of newlines, so reading
 * and writing must run on the same side of that version check. clearFilePsd blanks the current
 * account's stored password by rewriting the whole file.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.os.Build;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileAccountUtil {
	
	/**
	 * 清空当前账号保存的密码
	 * @param mContext
	 */
	public static void clearFilePsd(Context mContext){
	    String address = "";
		List<String> accountList = getAccountList(mContext);
		int index = -1;
		String originalServer = EMobileApplication.mPref.getString("originalServer", "");
		// Finds the first record whose server matches the stored original server, with or without
		// the /client.do suffix, and whose user is the current user. Every record needs at least
		// three comma-separated fields, or the indexing throws.
		for(int i = 0; i < accountList.size(); i++){
			String[] accountInfo = accountList.get(i).split(",");
			String server = accountInfo[0];
			String user   = accountInfo[1];
			String pwd    = accountInfo[2];
			
            String serverInfo = accountInfo[accountInfo.length-1];
            if(StringUtil.isNotEmpty(serverInfo) && serverInfo.startsWith("http"))
            {
                address = serverInfo;
            }
            
			if((originalServer.equals(server) || originalServer.equals(server + "/client.do"))
					&& Constants.user.equals(user) ){
				index = i;
				break;
			}
		}
		if(index != -1){
			//相同服务器
			String accountJson = accountList.get(index);
			// The edited record is moved to the end of the list. After rewriting it is the last
			// record in the file and the first one readFileFromDateDir returns.
			accountList.remove(accountJson);
			//更新数据
			String[] accountInfo = accountJson.split(",");
				boolean emptyOne = false;
				// Index 2 holds the password; it is blanked and the fields are joined again with
				// commas.
				accountInfo[2]="";
				StringBuilder strBuilder = new StringBuilder();
				for(int i = 0; i < accountInfo.length; i++){
					if(emptyOne){
						strBuilder.append(",");
					}
					strBuilder.append(accountInfo[i]);
					emptyOne = true;
				}
				accountList.add(strBuilder.toString());
			
		}
		// The file is deleted and every record is re-appended one by one, so a failure partway
		// through leaves only the records written so far.
		File filePath=getAccountFile(mContext);
		if(filePath.exists()){
			filePath.delete();
		}
		for(String str : accountList){
			saveFileToDateDir(mContext, getFileName(), str);
		}
		
	 
	}
	
	/**
	 * The path matches the name that saveFileToDateDir and readFileFromDateDir open, including the
	 * "new" prefix on P and later.
	 */
	public static File getAccountFile(Context context){
		String path = ""; 
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
		    path = context.getFilesDir()+"/newserverAddFile.txt";
		}else{
		    path = context.getFilesDir()+"/serverAddFile.txt";
		}
		File filePath = new File(path);
		return filePath;
	}
	
	public static List<String> getAccountList(Context mContext){
		List<String> accountList = new ArrayList<String>();
		File filePath = getAccountFile(mContext);
		if(filePath.exists()){
			accountList = readFileFromDateDir(mContext, getFileName());
			// readFileFromDateDir already returns records newest first; reversing again restores
			// the order in which they were written.
			Collections.reverse(accountList);
		}
		return accountList;
	}
	
	public static boolean saveFileToDateDir(Context mContext,
			String filename, String content) {
		boolean b = false;
		FileOutputStream fos = null;
		try {
		    // On Android P and later the name becomes newserverAddFile.txt.
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
		        StringBuffer sbu = new StringBuffer(filename);
		        sbu.insert(0, "new");
		        filename = sbu.toString();
		    }
			// Opened in append mode, so each call adds one record to the end of the existing file.
			fos = mContext.openFileOutput(filename,
					Context.MODE_APPEND);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			// Each record is encrypted separately with a key taken from string resources and then
			// followed by its separator.
			String encrypt = EmobileSK.encryptEmobileSK(mContext.getString(R.string.emobileSuperKey), content);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
			    encrypt += "emobile";
			}else{
			    encrypt += "\n";
			}
			bw.write(encrypt);
			bw.flush();
			b = true;
		} catch (IOException e) {
			b = false;
			e.printStackTrace();
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return b;
	}
	
	public static List<String> readFileFromDateDir(Context mContext,
			String filename) {
		List<String> content = new ArrayList<String>();
		FileInputStream fis = null;

		try {
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
		        StringBuffer sbu = new StringBuffer(filename);
		        sbu.insert(0, "new");
		        filename = sbu.toString();
		    }
			fis = mContext.openFileInput(filename);
			BufferedReader br = new BufferedReader(
					new InputStreamReader(fis));
			String line = "";
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
			    String newserverAddFileStr = "";
			    // All lines are joined without line breaks and then split on the separator; split
			    // drops the trailing empty piece after the last separator.
			    while ((line = br.readLine()) != null) {
			        newserverAddFileStr += line;
			    }
			    String[] lines = newserverAddFileStr.split("emobile");
			    if(lines!=null&&lines.length!=0){
			        for(int i=0;i<lines.length;i++){
                        String decry = EmobileSK.decryptEmobileSK(mContext.getString(R.string.emobileSuperKey), lines[i]);
                        content.add(decry);
			        }
			    }
			}else{
			    while ((line = br.readLine()) != null) {
	                String decry = EmobileSK.decryptEmobileSK(mContext.getString(R.string.emobileSuperKey), line);
	                content.add(decry);
	            }
			}
			
			// Reversed so the most recently appended record comes first.
			Collections.reverse(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file, or any read or decryption failure, returns an empty list rather than
			// a partial one.
			content.clear();
		} catch (IOException e) {
			e.printStackTrace();
			content.clear();
		} catch (Exception e) {
			e.printStackTrace();
			content.clear();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return content;
	}
	
	public static String getFileName() {

		// Base name only; on P and later the read and write methods add the "new" prefix.
		return "serverAddFile.txt";

	}
}
