package com.draralor.freegoumall.bean;

import java.util.ArrayList;

/**
 * Plain holder for one version record; fields are public and set directly.
 */
public class YoixiVersion {
	//版本编号
	public int versionCode;
	//版本名
	public String versionName;
	//下载地址
	public String url;
	//更新版本功能
	public ArrayList<String> exps;
	//升版图片下载完毕时间
	public String time;

}
