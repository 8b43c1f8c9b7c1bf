/*
 * Persists Java objects as cache files with standard Java serialization, in the directory from
 * getFilePath, with each file name prefixed by ActivityUtil.getServerAndUserString(). The write
 * methods store one object per file and replace earlier content. The read methods deserialize
 * through openCacheStream, which limits the classes that may be loaded, and return null on any
 * failure. readObjectForMessage and writeObjectForMessage share one static read-write lock, while
 * readObject and writeObject take no lock. The delete methods remove either one prefixed file or
 * every file whose path contains the schedule JSON marker.
 */
package com.calvivik.view.common;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.calvivik.view.util.ActivityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** 
 * 把java对象序列化写入文件
 *
 */ 
public class ObjectToFile { 

    /**
     * These are cache file names passed as fileName; each stored name is the
     * ActivityUtil.getServerAndUserString() prefix followed by one of them.
     */
    public static final String Nav_Item_FileName = "navItems_dat";
    
	public static final String QlIST = "qlist_dat";

    public static final String User_Info_FileName = "userInfo_dat";
    
    public static final String LOCALAPPIDS = "LOCAL_APP_IDS";
    
    public static final String HIDE_APP_DATA = "HIDE_APP_DATA";
    
    public static final String SHOW_APP_DATA = "SHOW_APP_DATA";

    public static final String Config_Data = "config_dat";

    public static final String Work_Center_LIST_MENU = "work_center_list_menu.dat";


    /**
     * deleteSchuduleCache removes any file whose path contains this string, so schedule JSON
     * caches must use a fileName that includes it.
     */
    public static final String Schedual_Json_Data_Start_Name = "Schedual_Json_Data_Start_Name";
	/*日程本地缓存的JSON数据的文件名的开始字段*/

    public static final String Schedual_Push_Data_Start_Name = "Schedual_Push_Data_Start_Name";

    public static final String AT_MESSAGE_CACHE = "at_message_cache";
    /*
    * @消息存储的文件的文件名
    * */

 public static final String COLLECTION_MSG_DATA = "collection_msg_data";
    /*
    * 收藏消息
    * */

    public static final String PRIVATE_CONVERSATION_NOTIFY_STATUS = "private_conversation_notify_status";
    /*
    * 单聊的接收提醒状态
    * */

    public static final String Document_Capital_Channels = "Document_Capital_Channels_new";

    public static final String News_Channels = "News_Channels";
    public static final String PUSH_STATUS_SET = "push_Status";

	public static final String DISCUSSION_ICON = "discussion_icon";
    public static final String GROUPS_DATA = "GROUPS_DATA";

    public static final String MSG_READ_STATUS_SYNC_Time = "Msg_status_sync_time";
    
	public static final String SHOW_DRAG_FLOW_CREATE = "SHOW_DRAG_FLOW_CREATE";

	public static final String navList = "navListDatas";

    public static final String CalToLoaclHistory = "CalToLoaclHistory";
    
    /**
     * Only the ForMessage read and write methods use this lock: several readers may hold the read
     * lock at once, but a writer waits for all of them and shuts them out while it writes.
     */
    private static ReadWriteLock rwl = new ReentrantReadWriteLock();
    
    /**
     * 将一个Object写入到一个文件
     * @param object
     * @param fileName
     *
     */
    public static void writeObject(Object object,String fileName) {
    	// A null object, or a name that ActivityUtil.isNull rejects, writes nothing.
    	if(object == null || ActivityUtil.isNull(fileName))return;
    	String fileAndUserName = ActivityUtil.getServerAndUserString()+fileName;
		String configPath = getFilePath();
		File f = new File(configPath);
		// mkdirs also creates missing parent folders; its result is not checked, so a failure
		// shows up as FileNotFoundException when the file is opened.
		if(!f.exists()){
			f.mkdirs();
		}
   	 	File file = new File(f,fileAndUserName);
   	 	ObjectOutputStream objectOut = null;
   	 	try{ 
   	 		// FileOutputStream truncates an existing file, so the previously cached object is
   	 		// replaced rather than appended to.
   	 		FileOutputStream fout = new FileOutputStream(file);
   	 		objectOut = new ObjectOutputStream(fout);
			//序列化对象 
   	 		objectOut.writeObject(object); 
   	 		
   	 	}catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} 
   	 	catch (IOException e1) {
			e1.printStackTrace();
		}   
   	 	finally{ 
   	 		// objectOut stays null if opening the file or writing the stream header failed;
   	 		// closing it flushes buffered bytes to the file.
   	 		if (objectOut != null) {
   	 			try { 
   	 				objectOut.close(); 
                } catch (FileNotFoundException e) {
                    e.printStackTrace(); 
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
   	    }
   	 	
    }
    
   

    /** 读取对象文件（加读锁，适用于消息）
    * @param fileName : 文件名
    * @return Object 对象
    * */
    public static Object readObjectForMessage(String fileName) {
    	
    	if (ActivityUtil.isNull(fileName))return null;

    	 if(rwl == null){
    		 rwl = new ReentrantReadWriteLock();
    	 }
    	 
    	 // The lock is taken before the try, so the finally block only unlocks a lock this thread
    	 // already holds.
    	 rwl.readLock().lock();
    	 
    	 ObjectInputStream oin = null;
    	 Object object = null;
	     try {
	    	String fileAndUserName = ActivityUtil.getServerAndUserString()+fileName;
			// The path is built the same way the write methods build it: directory, then
			// separator, then prefix, then name.
			FileInputStream fin = new FileInputStream(getFilePath()+"/"+fileAndUserName);
			oin = openCacheStream(fin);
			object = oin.readObject();
			
        } catch (FileNotFoundException e) {
            e.printStackTrace(); 
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	if(oin != null){
        		try {
					oin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	rwl.readLock().unlock();
        }
		// The result is null when the file is missing, unreadable, or holds a refused class;
		// callers cannot tell these cases apart.
		return object;
    } 
    
    
    
	/**
	 * Opens a cache file for reading. Only the classes the caches hold are resolved: java.util,
	 * java.lang (not java.lang.reflect or java.lang.invoke), the app's beans, and arrays of these
	 * or of primitives. Proxy classes are always refused. Any other class ends the read with
	 * InvalidClassException.
	 */
	private static ObjectInputStream openCacheStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {

			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Strips array brackets, the optional L and the trailing semicolon:
				// "[Ljava.lang.String;" becomes "java.lang.String", and "[[I" becomes "I".
				String name = desc.getName().replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
				// A one-letter result that came from a name starting with "[" is a primitive array
				// code; any other name must start with one of the listed package prefixes.
				boolean allowed = name.length() == 1 && desc.getName().startsWith("[")
						|| name.startsWith("java.util.")
						|| (name.startsWith("java.lang.") && !name.startsWith("java.lang.reflect.") && !name.startsWith("java.lang.invoke."))
						|| name.startsWith("com.calvivik.view.bean.") || name.startsWith("com.obrovio.common.bean.");
				if (!allowed) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in cache file");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// Any serialized dynamic proxy stops the read here, whatever interfaces it lists.
				throw new InvalidClassException("Unexpected proxy class in cache file");
			}
		};
	}

    @SuppressLint("SdCardPath")
	public static String getFilePath() {
		File file = null;
		// External storage counts only when its state is exactly MEDIA_MOUNTED, so a read-only
		// mount also falls back.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			file = Environment.getExternalStorageDirectory();
		}
		// Without mounted external storage, the fixed fallback path is returned; the write methods
		// then create it as a directory and store files inside it.
		if (file == null)
			return "/data/data/navItems.dat";
		String filePath = file.toString();
		if (null == filePath)
			return "/data/data/navItems.dat";
		// Example: with external storage at /storage/emulated/0, the result is
		// /storage/emulated/0/Android/data/com.calvivik.view/files/personal.
		filePath += "/Android/data/com.calvivik.view/files/personal";
		return filePath;
	}
    
      /**  
    * 读取对象文件  
    * @param fileName : 文件名  
    * @return Object 对象  
    * */
    public static Object readObject(String fileName) {
    	
    	// Follows the same steps as readObjectForMessage but takes no lock, so it does not wait
    	// for writeObjectForMessage.
    	if (ActivityUtil.isNull(fileName))return null;
    	 ObjectInputStream oin = null;
    	 Object object = null;
    	 String fileAndUserName = ActivityUtil.getServerAndUserString()+fileName;
	     try {
			FileInputStream fin = new FileInputStream(getFilePath()+"/"+fileAndUserName);
			oin = openCacheStream(fin);
			object = oin.readObject();
			
        } catch (FileNotFoundException e) {
            e.printStackTrace(); 
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	if(oin != null){
        		try {
					oin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
		return object;
    }

	/*删除日程缓存的文件*/

	public static void deleteSchuduleCache(){

		try {

			File file = new File(getFilePath());
			if(!file.exists())return;
			if (file.isDirectory()) {
				// Matching uses the full absolute path and no user prefix, so schedule caches for
				// every prefix in the folder are removed.
				File [] files=file.listFiles();
				for(int i=0;i<files.length;i++){
					// Subdirectories are skipped and never searched.
					if(files[i].isDirectory()){
						continue;
					}else{
						String filePath = files[i].getAbsolutePath();
						if(filePath.contains(Schedual_Json_Data_Start_Name)){
							files[i].delete();
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

    public static void deleteExitsFile(String fileName) {
        try {
            String fileAndUserName = ActivityUtil.getServerAndUserString() + fileName;
            String configPath = getFilePath();
            // Uses the same location as the write methods; the result of delete is ignored, so a
            // missing file is not an error.
            File f = new File(configPath, fileAndUserName);
            f.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * 把object对象保存到一个文件里面，该方法多加一个写锁 rwl.writeLock() ，适用于消息保存对象到文件
	 * @param object
	 * @param fileName
	 */
	public static void writeObjectForMessage(Object object,String fileName) {
		if(object == null || ActivityUtil.isNull(fileName))return;

		if(rwl == null){
			rwl = new ReentrantReadWriteLock();
		}
		// The lock is held across the whole write, so readObjectForMessage never reads a file this
		// method has only half written.
		rwl.writeLock().lock();
		try{
			String fileAndUserName = ActivityUtil.getServerAndUserString()+fileName;
			String configPath = getFilePath();
			File f = new File(configPath);
			if(!f.exists()){
				f.mkdirs();
			}
			File file = new File(f,fileAndUserName);
			ObjectOutputStream objectOut = null;
			try{
				FileOutputStream fout = new FileOutputStream(file);
				objectOut = new ObjectOutputStream(fout);
				//序列化对象
				objectOut.writeObject(object);

			}finally{
				// The inner finally closes the stream. An IOException from close goes to the outer
				// catch, and the outer finally still releases the write lock.
				if (objectOut != null) {
					objectOut.close();
				}
			}
		}catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
		finally{
			rwl.writeLock().unlock();
		}
	}



}
