/*
 * Holds one gallery folder's name, file count and a preview image link, and reports them as a
 * string map for exception data. Equality and hash both depend on the folder name only, so folders
 * with the same name but different counts or images are equal.
 */
package com.mellevan.withsea.model.gallery;

import com.mellevan.withsea.exception.WSExceptionData;

import java.util.HashMap;

public class GalleryFolderModel implements WSExceptionData{
	private String folderName;
	private int fileCount;
	private String imageLink;
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hash=new HashMap<String, String>();

		hash.put("folderName",getFolderName());
		// fileCount becomes text by concatenation, so 12 becomes "12" and an unset count becomes
		// "0".
		hash.put("fileCount", ""+getFileCount());
		hash.put("imageLink", getImageLink());

		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		if(!(obj instanceof GalleryFolderModel)){
			return false;
		}
		// A null folderName on either side is allowed, since the field
		// has no default; two null names compare equal.
		return obj.getClass()==this.getClass()&&(this.getFolderName()==null?((GalleryFolderModel)obj).getFolderName()==null:this.getFolderName().equals(((GalleryFolderModel)obj).getFolderName()));
	}

	@Override
	public int hashCode() {
		int hash=6;
		// Adds the name's hash to 89*6=534; a null name gives exactly 534, matching the way equals
		// treats two null names as equal.
		hash=89*hash+(this.getFolderName()==null?0:this.getFolderName().hashCode());
		return hash;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public int getFileCount() {
		return fileCount;
	}
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
	public String getImageLink() {
		return imageLink;
	}
	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}
}
