package com.mellevan.withsea.type.file;

/**
 * Abnormal file sync results use two-digit codes kept as strings, so the leading zero is not lost.
 */
public class FileSyncAbnormalType {
	//정책파일을 다운로드하는 도중에 해당 단말의 BaseFileSeq가 정책서버에서 삭제 되었을경우 
	public static final String FILESYNC_NOFILE = "02";

}
