/*
 * Callback with one method that receives a file path once a download is done.
 */
package com.mellevan.withsea.withPOP;

public interface WithPOPImageDownloadListener 
{
	public void downloadDone(String filePath);
}
