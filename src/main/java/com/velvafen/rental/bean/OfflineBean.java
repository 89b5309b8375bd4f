package com.velvafen.rental.bean;

/**
 * City of the Baidu offline map list.
 */
public class OfflineBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public String cityName = "";
	public int cityId;
	/**
	 * totalSize and rate are raw numbers. The list shows strTotalSize and ratePercent, which must
	 * be filled to match.
	 */
	public int totalSize;						//字节
	public String strTotalSize = "";
	public String copy = "";					//下载状态 OfflineMapActivity.DownloadStatus
	public int rate;							//下载进度 0-100
	public String ratePercent = "";
}
