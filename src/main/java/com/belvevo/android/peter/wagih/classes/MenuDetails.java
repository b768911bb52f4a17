/*
 * Plain holder for one menu entry: a class name, the text shown in the menu and an image resource
 * id, each set and read through its own accessor pair.
 */
package com.belvevo.android.peter.wagih.classes;

public class MenuDetails {
	String classname, inmenuname;
	int imageresource;

	public void setClassName(String classname) {
		this.classname = classname;
	}

	public String getClassName() {
		return this.classname;
	}

	public void setInMenuName(String inmenuname) {
this.inmenuname=inmenuname;
	}
	public String getInMenuName() {
		return this.inmenuname;
	}
	public void setImageResource(int imageresource)
	{
		this.imageresource=imageresource;
	}
	public int getImageResource()
	{
		return this.imageresource;
	}
}
