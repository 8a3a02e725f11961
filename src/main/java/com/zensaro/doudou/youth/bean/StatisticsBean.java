/*
 * Collects device and install details (an id, a MAC address, a phone model, a first play time, a
 * version code and a market flag) together with a list of SelectedItem records.
 */
package com.zensaro.doudou.youth.bean;

import java.util.ArrayList;
import java.util.List;

public class StatisticsBean {
	private String doodllID = null;
	private String macAddress = null;
	private String phoneModel = null;
	private long firstPlayTime = 0;
	/**
	 * Stays -1 until setVersionCode is called.
	 */
	private int versionCode = -1;
	/**
	 * Starts as an empty list, so getSelectedItemList returns null only if the setter was given
	 * null.
	 */
	private List<SelectedItem> selectedItemList = new ArrayList<SelectedItem>();
	private String marketFlag = null;

    public StatisticsBean() {
        // The market flag is fixed here and has no setter, so every instance carries the same
        // value.
        this.marketFlag = "QCD-Hiapk-TN";
    }

    public String getDoodllID() {
		return doodllID;
	}

	public void setDoodllID(String doodllID) {
		this.doodllID = doodllID;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getMarketFlag() {
		return marketFlag;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public long getFirstPlayTime() {
		return firstPlayTime;
	}

	public void setFirstPlayTime(long firstPlayTime) {
		this.firstPlayTime = firstPlayTime;
	}

	public List<SelectedItem> getSelectedItemList() {
		return selectedItemList;
	}

	public void setSelectedItemList(List<SelectedItem> selectedItemList) {
		this.selectedItemList = selectedItemList;
	}
}
