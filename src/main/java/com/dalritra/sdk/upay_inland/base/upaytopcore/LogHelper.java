/*
 * Logging helpers: out writes to logcat only when UPayGameSDK.isUQLogMode is on, and outLogAll
 * always prints to stdout. outLogToFile appends one timestamped line to a text file under the app
 * path's Log directory, with one subdirectory per day, after first pruning day entries older than
 * seven days. The file name comes from logFileTimeStamp, which is set on the first write and kept
 * in a static field. Every later write in the same process therefore goes to a file named after
 * that first time, inside the current day's directory.
 */
package com.dalritra.sdk.upay_inland.base.upaytopcore;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogHelper {
	private static final String LOG_TAG = "LogHelper>---UQ>---";
		
	private static final boolean LOG_OUT_FILE = false;//日志通过文件输出
	private static final boolean LOG_LOAD_SERVICE = false;//日志输出通过服务上传 
	
	/**
	 * Set once on the first file write and never reset, so the file name stays fixed for the whole
	 * process.
	 */
	private static String logFileTimeStamp;
	
	public static void out(Object tag,Object msg){
		if(UPayGameSDK.isUQLogMode){
			Log.e("USDK", LOG_TAG+tag+msg);//输出日志
		}
	}
	
	public static void outLogAll(Object tag,Object msg){
		System.out.println(LOG_TAG+tag+msg);//输出日志
	}

	public static void outLogToFile(String outData) {
		BufferedWriter bufw = null;
		try {            	
        	Date date = new Date();
        	SimpleDateFormat sipleDateformat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        	final String logName = sipleDateformat.format(date);
        	
        	final String appPath = FileHelper.getAppPath();
            // With no app path there is nowhere to write, so the line is dropped without any
            // error.
            if(TextUtils.isEmpty(appPath)){
            	return;
            }
        	final String logDirPath = appPath+File.separator+"Log";//保存文件的目录
        	
        	// Pruning runs before every single write, not once per day.
        	deleteLog(logDirPath);//删除7天前的日志
        	
        	File logFile = new File(logDirPath, logName);
    		
        	if(!logFile.exists()){//生成目录          		
    			// mkdirs turns the dated path itself into a directory, and the .txt file is
    			// created inside it.
    			logFile.mkdirs();    
    		}
           
            SimpleDateFormat sipleDateTimeformat = new SimpleDateFormat("MM-dd HH:mm:ss",Locale.getDefault());
            if(TextUtils.isEmpty(logFileTimeStamp)){
            	logFileTimeStamp = sipleDateTimeformat.format(date);
            }
        	
            // Resulting path: <app path>/Log/<yyyy-MM-dd>/<MM-dd HH:mm:ss of first write>.txt.
            final String outLogFile = logFile.getAbsolutePath()+File.separator+logFileTimeStamp+".txt";
            
            // Append mode, so repeated calls add lines rather than overwrite the file.
            bufw = new BufferedWriter(new FileWriter(outLogFile,true));
            String sipleDateTime = sipleDateTimeformat.format(date);
            
            bufw.write(LOG_TAG+sipleDateTime+"========>"+outData+"\n");        
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	// Closing in finally flushes the buffered line, and it runs even when the write
        	// failed.
        	if(bufw!=null){
        		try {
					bufw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}    
        	}
        }
	}
	
	private static void deleteLog(String deleteDir){
		List<File> deleteFiles = getLogFiles(deleteDir);
		long curTime = System.currentTimeMillis();
		// A null list means the directory is missing or listing it failed, so nothing is deleted.
		if(deleteFiles==null || deleteFiles.size()<0){
			return;
		}
		
		// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the comparison below uses whole seconds,
		// 604,800, with integer division truncating the age.
		final long sevenDays = 1000*60*60*24*7L;
		
		for(File file : deleteFiles){
			long lastModifity = file.lastModified();
			long differ = (curTime-lastModifity)/1000;//转秒
			if(differ>(sevenDays/1000)){//7天前的进行删除    
				// listFiles returns null for a plain file, so a stray file in Log is deleted on
				// its own without a loop.
				File[] logs = file.listFiles();//一天的目录：先删其中的日志文件
				for(int i = 0; logs != null && i < logs.length; i++) logs[i].delete();
				file.delete();				
			}
		}
		
	} 
	
	private static List<File> getLogFiles(String sortDir){
		try {
			File dir = new File(sortDir);
			if(!dir.exists()){
				return null;
			}
			
			List<File> file_list= new ArrayList<File>();			
			File[] files = dir.listFiles();
			
			// Seven or fewer entries give an empty list, so, for example, seven old day
			// directories are all kept until an eighth appears.
			if(files==null || files.length <=7){
				return file_list;
			}
			
			// Sorted oldest first; each entry is still checked on its own, so the order does not
			// change what is deleted.
			Arrays.sort(files, new CompratorByLastModified());
			return Arrays.asList(files);
						
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return null;
	}
	
	
   static class CompratorByLastModified implements Comparator<File> {
  	  public int compare(File f1, File f2) {
  	   // Only the sign of the long difference is used, which avoids the overflow that casting a
  	   // large gap to int would risk.
  	   long diff = f1.lastModified() - f2.lastModified();
  	   if (diff > 0)
  	    return 1;
  	   else if (diff == 0)
  	    return 0;
  	   else
  	    return -1;
  	  }
  	 }
	
}
