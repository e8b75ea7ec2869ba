/*
 * Describes one widget skin by id and display name. Its constructor resolves frame 1 by name as a
 * preview, both as a drawable resource id (0 if absent) and as a storage file URI (null if
 * absent).
 */
package com.alvotix.stalker.task.model;

import android.content.Context;
import android.net.Uri;

import com.alvotix.stalker.task.common.SkinManager;

/**
 * SkinItem - a widget skin with its id, name and first frame preview.
 * 
 */
public class SkinItem {

	String id;
	String name;
	int previewResId;
	Uri previewUri;
	
	
	public SkinItem(Context context, String id, String name) {

        this.id = id;
        this.name = name;
        this.previewResId = SkinManager.getSkinResId(context, this.name, 1);
        this.previewUri = SkinManager.getSkinUri(this.name, 1);
    }
	
	public String getId(){
		return this.id;
	}
	
	public String getName(){
		return this.name;
	}
	
	
	
	
}
