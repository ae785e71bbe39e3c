/*
 * Tracks locked file paths in one shared in-memory list; callers mark, test and release paths,
 * with each method synchronized.
 */
package com.mellevan.withsea.util;

import java.util.ArrayList;
import java.util.List;

public class FileLocker {
	
	private static FileLocker fileLocker = null;
	private List<String> lockFileList;
	
	private FileLocker(){
		lockFileList = new ArrayList<String>();
	}
	
	public static synchronized FileLocker getInstance(){
		
		// Lazy creation is synchronized, so all threads share a single instance and lock list.
		if(fileLocker == null){
			fileLocker = new FileLocker();
		}
		
		return fileLocker;
	}
	
	public synchronized boolean isLockFile(String path){
		
		// Matching uses exact string equality, so two spellings of one file count separately.
		if(lockFileList.contains(path)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public synchronized void setLockFile(String path){
		
		// Duplicates are kept, so a path set twice stays locked after one clearLockFile call.
		lockFileList.add(path);
	}
	
	public synchronized void clearLockFile(String path){

		lockFileList.remove(path);
	}
	
}
