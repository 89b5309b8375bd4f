/*
 * Caches remote images on disk in type-specific folders from FileUtils.getStorePathbyType, naming
 * each file by its URL-encoded URL so an existing file counts as already downloaded. Each request
 * runs on a new background Thread and reports back by posting to mHandler; the list form calls
 * syncSuccess in batches, the single form passes the local path to afterSync. storeImageToLocal
 * performs the HTTP GET and file write that both use.
 */
package com.velvafen.rental.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ImageUtils {

	
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that first loads
	 * ImageUtils, and every callback runs on that thread.
	 */
	private static Handler mHandler = new Handler();
	public static void getLocalImagePath(final List<String> netImgPaths,final String imgType, final SyncImgsListener syncListener) {
		// An empty or null list fails at once on the caller's thread, not through the handler.
		if(netImgPaths == null || netImgPaths.size() == 0)
		{
			syncListener.syncFail();
			return;
		}
		new Thread() {

			@Override
			public void run() {
				try {
					int downloadedNum = 0;
					for (int idx = 0; idx < netImgPaths.size();idx++) {
						String netImgPath = netImgPaths.get(idx);
						
						String imgName = URLEncoder.encode(netImgPath, "UTF-8");
						String localStorePath = FileUtils.getStorePathbyType(imgType);
						String filePath = localStorePath + "/" + imgName;
						File imgFile = new File(filePath);
						boolean downloaded = false;
						if (!imgFile.exists()) {
							// A failed image is only logged, so the loop goes on and downloadedNum
							// counts only fresh downloads.
							try{
								storeImageToLocal(netImgPath, filePath);
								downloadedNum++;
								downloaded = true;
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
						// 每下载5张或到最后一张时回调
						if((downloaded && downloadedNum%5 == 0) || idx == netImgPaths.size()-1)
						{
							Logs.i("callback", "downloadedNum===>>>"+downloadedNum);
					        mHandler.post(new Runnable(){
					            public void run() {
					            	syncListener.syncSuccess();
					            }
					        });
						}
						
					}
				} catch (Exception e) {
					// Reached only for errors outside the per-image try, and may follow earlier
					// syncSuccess calls.
					e.printStackTrace();
					mHandler.post(new Runnable(){
			            public void run() {
			            	syncListener.syncFail();
			            }
			        });
				}
			}
		}.start();
	}
	
	public static void getLocalImgPath(final String netImgPath,final String imgType, final SyncImgListener syncListener) {
		if(CommonUtils.isEmpty(netImgPath))
		{
			syncListener.syncFail();
			return;
		}
		new Thread() {

			@Override
			public void run() {
				try {
					String imgName = URLEncoder.encode(netImgPath, "UTF-8");
					String localStorePath = FileUtils.getStorePathbyType(imgType);
					final String filePath = localStorePath + "/" + imgName;
					File imgFile = new File(filePath);
					// A cached file is reused without checking its contents.
					if (!imgFile.exists()) {
						storeImageToLocal(netImgPath, filePath);
					}
					
			        mHandler.post(new Runnable(){
			            public void run() {
			            	syncListener.afterSync(filePath);
			            }
			        });
					
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable(){
			            public void run() {
			            	syncListener.syncFail();
			            }
			        });
				}
			}
		}.start();
	}

	
	
	/**
	 * 下载活动图片（存到 ACTIVE_COVER 目录）并显示在 imageView 上
	 */
	public static void downloadPicture(Context context, String picUrl, final ImageView imageView) {
		getLocalImgPath(picUrl, "ACTIVE_COVER", new SyncImgListener() {
			@Override
			public void syncFail() {
			}

			@Override
			public void afterSync(String imgPath) {
				// afterSync runs on mHandler's thread, so the view is updated there; the empty
				// syncFail leaves the image unchanged.
				imageView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
			}
		});
	}

	public static void storeImageToLocal(String imgUrl, String localStorePath) throws Exception {
		URL url = new URL(imgUrl);
		// 打开连接
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 设置请求方式为"GET"
		conn.setRequestMethod("GET");
		// 超时响应时间为20秒
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		byte[] data;
		// The body is read fully into memory first, so a failed read never creates the file.
		try {
			// 通过输入流获取图片数据
			InputStream inStream = conn.getInputStream();
			// 得到图片的二进制数据，以二进制封装得到数据，具有通用性
			data = readInputStream(inStream);
		} finally {
			// 读完或读取失败都断开连接（同时关闭输入流）
			conn.disconnect();
		}
		// new一个文件对象用来保存图片，保存到指定的本地路径
		File imageFile = new File(localStorePath);
		// The FileOutputStream below truncates an existing file, so a stale copy is overwritten.
		if (!imageFile.exists()) {
			imageFile.createNewFile();
		}
		// 创建输出流
		FileOutputStream outStream = new FileOutputStream(imageFile);
		try {
			// 写入数据
			outStream.write(data);
		} catch (Exception e) {
			// 写入失败时删掉不完整的文件，下次重新下载
			imageFile.delete();
			// Rethrown so callers count the image as failed.
			throw e;
		} finally {
			// 关闭输出流
			outStream.close();
		}
	}

	/**
	 * 读取输入流的全部字节
	 * */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads 1024-byte chunks until read returns -1 at end of stream.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// Closes the stream passed in, so callers must not reuse it.
		inStream.close();
		return outStream.toByteArray();
	}
	
	public interface SyncImgListener 
	{
		void syncFail();
		void afterSync(String imgPath);
	}
	
	public interface SyncImgsListener 
	{
		void syncFail();
		void syncSuccess();
	}
	
	
	
}
