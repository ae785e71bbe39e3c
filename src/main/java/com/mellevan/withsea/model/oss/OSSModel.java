package com.mellevan.withsea.model.oss;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;

import java.util.ArrayList;
import java.util.HashMap;

public class OSSModel implements WSExceptionData {
	/**
	 * Instance method that ignores this object's own fields; it builds a new list each call, so
	 * callers may modify the result without affecting later calls. Any failure is rethrown wrapped
	 * in WSException.
	 */
	public ArrayList<OSSModel> getList() throws Exception {
		try{
			ArrayList<OSSModel> list = new ArrayList<OSSModel>();
			
			// Only this first entry sets ossComponents; the embedded newlines split it into two
			// lines on display, while every later entry leaves the field null.
			OSSModel om = new OSSModel();
			om.setOssName("Apache Commons");
			om.setOssComponents(" - Commons Lang \n - Commons Net");
			om.setOssLink("http://commons.apache.org");
			om.setOssCopyrights("Copyright(c) 2015 The Apache Software Foundation");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);
			
			// A fresh instance must be assigned before the setters run, because the list holds the
			// reference; reusing the old object would overwrite the entry already added.
			om = new OSSModel();
			om.setOssName("achartengine");
			om.setOssLink("http://www.achartengine.org/");
			om.setOssCopyrights("Copyright(c) 2009 - 2013 The 4ViewSoft Company. All Rights Reserved.");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);
			
			om = new OSSModel();
			om.setOssName("ShortcutBadger");
			om.setOssLink("https://github.com/leolin310148/ShortcutBadger");
			om.setOssCopyrights("Copyright 2014 Leo Lin");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);
			
			om = new OSSModel();
			om.setOssName("SlidingMenu");
			om.setOssLink("https://github.com/jfeinstein10/SlidingMenu");
			om.setOssCopyrights("Copyright 2012-2014 Jeremy Feinstein");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);
			
			om = new OSSModel();
			om.setOssName("PhotoView");
			om.setOssLink("https://github.com/chrisbanes/PhotoView");
			om.setOssCopyrights("Copyright 2011, 2012 Chris Banes");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);
			
			om = new OSSModel();
			om.setOssName("SlidingTabLayout");
			om.setOssLink("https://developer.android.com/samples/SlidingTabsBasic/src/com.example.android.common/view/SlidingTabLayout.html");
			om.setOssCopyrights(" * Copyright (C) 2013 The Android Open Source Project");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);
			
			om = new OSSModel();
			om.setOssName("LazyList");
			om.setOssLink("https://github.com/thest1/LazyList");
			om.setOssCopyrights("Copyright (c) 2009-2012 Fedor Vlasov ");
			om.setOssLicenses("MIT license");
			list.add(om);
			
			om = new OSSModel();
			om.setOssName("Android-Universal-Image-Loader");
			om.setOssLink("https://github.com/nostra13/Android-Universal-Image-Loader");
			om.setOssCopyrights("Copyright 2011-2015 Sergey Tarasevich");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);

			om = new OSSModel();
			om.setOssName("CircleImageView");
			om.setOssLink("https://github.com/hdodenhof/CircleImageView");
			om.setOssCopyrights("Copyright 2014 Henning Dodenhof");
			om.setOssLicenses("Apache License 2.0");
			list.add(om);

			OSSModel openStreetMap = new OSSModel();
			openStreetMap.setOssName("OpenStreetMap");
			openStreetMap.setOssLink("http://www.openstreetmap.org/copyright");
			openStreetMap.setOssCopyrights("© OpenStreetMap contributors");
			openStreetMap.setOssLicenses("OpenStreetMap");
			list.add(openStreetMap);

			return list;
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
    /**
     * All five fields start as null and stay null unless a setter is called, so getData may put
     * null values into its map.
     */
    private String ossName;
    private String ossComponents;
    private String ossLink;
    private String ossCopyrights;
    private String ossLicenses;
    
    @Override
    public HashMap<String, String> getData(){
    	HashMap<String, String> hm = new HashMap<String, String>();
    	hm.put("ossName", this.ossName);
    	hm.put("ossComponents", this.ossComponents);
    	hm.put("ossLink", this.ossLink);
    	hm.put("ossCopyrights", this.ossCopyrights);
    	hm.put("ossLicenses", this.ossLicenses);
    	return hm;
    }
    
	public String getOssName() {
		return ossName;
	}
	public void setOssName(String ossName) {
		this.ossName = ossName;
	}
	public String getOssComponents() {
		return ossComponents;
	}
	public void setOssComponents(String ossComponents) {
		this.ossComponents = ossComponents;
	}
	public String getOssLink() {
		return ossLink;
	}
	public void setOssLink(String ossLink) {
		this.ossLink = ossLink;
	}
	public String getOssCopyrights() {
		return ossCopyrights;
	}
	public void setOssCopyrights(String ossCopyrights) {
		this.ossCopyrights = ossCopyrights;
	}
	public String getOssLicenses() {
		return ossLicenses;
	}
	public void setOssLicenses(String ossLicenses) {
		this.ossLicenses = ossLicenses;
	}
}
