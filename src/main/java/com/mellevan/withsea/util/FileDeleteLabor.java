/*
 * Collects file paths and then deletes each file, along with its large, middle and small thumbnail
 * paths, on one background thread. getData exposes the collected paths as numbered map entries.
 * Add every path before calling runDelete, because the thread iterates the same list.
 */
package com.mellevan.withsea.util;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileDeleteLabor implements WSExceptionData {
	private ArrayList<String> pathList;
	
	public FileDeleteLabor() throws WSException {
		try {
			pathList = new ArrayList<String>();
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Returns this instance so that calls can be chained, for example new
	 * FileDeleteLabor().add(a).add(b).runDelete().
	 */
	public FileDeleteLabor add(final String path) throws WSException {
		try {
			pathList.add(path);
		} catch(Exception e) {
			throw new WSException(e);
		}
		
		return FileDeleteLabor.this;
	}
	
	/**
	 * A missing file is skipped, and the boolean result of delete is ignored.
	 */
	private void deleteFile(final File f) throws WSException {
		try {
			if( f.exists() ) {
				f.delete();
			}
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Returns at once, and the deletion runs on a new thread.
	 */
	public void runDelete() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for(String path : pathList) {
						String pathL = WSUtil.getThumbPathFromPath(path, WithSeaFileType.TLARGE);
						String pathM = WSUtil.getThumbPathFromPath(path, WithSeaFileType.TMIDDLE);
						String pathS = WSUtil.getThumbPathFromPath(path, WithSeaFileType.TSMALL);
						
						// The catch surrounds the whole loop, so the first failure stops every
						// remaining path and is only recorded through saveExceptionInfo.
						deleteFile(new File(path));
						deleteFile(new File(pathL));
						deleteFile(new File(pathM));
						deleteFile(new File(pathS));
					}
				} catch(Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		}).start();
	}
	
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hash = new HashMap<String, String>();
		
		int idx = 0;
		for(String path : pathList) {
			// Keys follow the list order: the first path is "deletePath_0", the second
			// "deletePath_1", and so on.
			hash.put("deletePath_"+idx, path);
			idx++;
		}
		
		return hash;
	}
	
}
