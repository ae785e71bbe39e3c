/*
 * Holds one image in a selectable gallery grid: its link, whether it is selected, and its
 * selection order. Equality and hash depend on the image link only, so changing the selection or
 * its order does not change which entry in a list or set the item matches.
 */
package com.mellevan.withsea.model.gallery;

import com.mellevan.withsea.exception.WSExceptionData;

import java.util.HashMap;

public class GalleryGridModel implements WSExceptionData{

	/**
	 * Defaults to false and reaches getData as the text "true" or "false".
	 */
	private boolean selected;

	private String imageLink;

	/**
	 * 선택된 순서(렌더링용)
	 */
	private int selectedIdx;

	@Override
	public HashMap<String, String> getData() {
		// Reports selected and imageLink only; selectedIdx is left out of the map.
		HashMap<String, String> hash=new HashMap<String, String>();

		hash.put("selected",(selected?"true":"false"));
		hash.put("imageLink", getImageLink());

		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		if(!(obj instanceof GalleryGridModel)){
			return false;
		}
		// Either object's imageLink may be null, since the field
		// has no default.
		String otherLink=((GalleryGridModel)obj).getImageLink();
		return obj.getClass()==this.getClass()&&(otherLink==null?this.getImageLink()==null:otherLink.equals(this.getImageLink()));
	}

	@Override
	public int hashCode() {
		int hash=7;
		// Adds the link's hash to 89*7=623; a null link gives exactly 623, in line with equals
		// treating two null links as equal.
		hash=89*hash+(this.getImageLink()==null?0:this.getImageLink().hashCode());
		return hash;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getSelectedIdx() {
		return selectedIdx;
	}

	public void setSelectedIdx(int selectedIdx) {
		this.selectedIdx = selectedIdx;
	}
}
