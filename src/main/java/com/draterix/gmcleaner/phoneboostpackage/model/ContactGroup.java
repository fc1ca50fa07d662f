/*
 * Holds one group entry for the list: a display name, a memory-info string and an icon, each with
 * a getter and a setter. It is Parcelable, but only the name crosses a Parcel, so a copy read back
 * through CREATOR has null memory info and a null icon.
 */
package com.draterix.gmcleaner.phoneboostpackage.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ContactGroup implements Parcelable
{
	private String groupName;

	private String memoryInfo;

	public ContactGroup(String name, Drawable icon,  String mem)
	{
		this.groupName = name;
		this.memoryInfo= mem;
		this.icon = icon;
	}
	public String getGroupName()
	{
		return groupName;
	}
	public void setGroupName(String nm)
	{
		this.groupName=nm;
	}
	public String getMem()
	{
		return memoryInfo;
	}
	public void setMem(String mem)
	{
		this.memoryInfo =mem;
	}

	private Drawable icon;
	public Drawable getIcon()
	{
		return icon;
	}
	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	private ContactGroup(Parcel in) {
		this.groupName = in.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Must stay in step with the Parcel constructor, which reads this same single string back.
		dest.writeString(groupName);
	}

	public static final Parcelable.Creator<ContactGroup> CREATOR = new Parcelable.Creator<ContactGroup>() {
		public ContactGroup createFromParcel(Parcel in) {
			return new ContactGroup(in);
		}

		public ContactGroup[] newArray(int size) {
			return new ContactGroup[size];
		}
	};
}
