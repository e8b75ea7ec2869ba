package com.alvotix.stalker.task.model;

import android.graphics.drawable.Drawable;

/**
 * AppInfo describes a running application package.
 * 
 */
public class AppInfo {

	
	private String packageName = null;
	private String label;
	/**
	 * Memory and CPU usage read 0 until set.
	 */
	private float memoryUsage = 0;

	private float cpuUsage = 0;
	
	/**
	 * Package-private, unlike the other fields. It stays null unless set, and KillAppService never
	 * kills an app whose icon is null.
	 */
	Drawable icon = null;
	private int pid = 0;
	
	

	public AppInfo() {
	
	}

	/**
	 * Label and icon stay null and usages stay 0 until set.
	 */
	public AppInfo(String name, int pid) {
		this.packageName = name;
		this.pid = pid;
	}
	
    public String getLabel() {
    	return label;
    }

	/**
	 * Sets the memory used by this application.
	 */
	public void setMemoryUsage(float memUsage) {
		this.memoryUsage = memUsage;
	}
	
	/**
	 * Sets the icon of this application.
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	/**
	 * Sets the label of this application.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Returns the process id of this application.
	 */
	public int getPid() {
		return this.pid;
	}

	
	public void setCpuUsage(float cpuUsage) {
		this.cpuUsage = cpuUsage;
	}
	
	/**
	 * Returns the package name of this application.
	 */
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * Returns the memory used by this application.
	 */
	public float getMemoryUsage() {
		return memoryUsage;
	}
	
	public float getCpuUsage() {
		return cpuUsage;
	}
	
	/**
	 * Returns the icon of this application.
	 */
	public Drawable getIcon() {
		return icon;
	}
	
}
