package com.draralor.freegoumall.bean;

import java.util.List;

/**
 * 图片上传结果: one URL per uploaded file, in upload order.
 */
public class UploadPicBean {

	public boolean success;
	public String msg;
	public UploadInfo infos;

	public static class UploadInfo {
		public List<String> pictUrl;
	}
}
