/*
 * Builds and hands out folders under one root directory: initPath picks the root once, and each
 * path getter appends a subfolder, creates it when missing and returns it. LogData writes text to
 * log.txt in the root, and deletePath removes a file or folder tree after renaming it.
 */
package com.velvafen.rental.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	/** Android中文件路径在此基础上扩展 */
	public static String appRootPath = "";

	/**
	 * 初始化项目路径
	 * @param context
	 */
	public static void initPath(Context context) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {// 判断SD卡是否挂载上
			// App-specific external storage is used only while media is mounted; otherwise the
			// internal files directory holds the same "/YongDa" tree.
			appRootPath = context.getExternalFilesDir(null).getAbsolutePath()+"/YongDa";
		} else {
			appRootPath = context.getFilesDir().getAbsolutePath()+"/YongDa";
		}
		// 如果没有文件夹则创建
		createPath(appRootPath);
	}

	/**
	 * 路径名 appRootPath/Images
	 */
	public static String getImagePath() {
		// Before initPath runs appRootPath is empty, so this resolves to "/Images" at the
		// filesystem root.
		String imgPath = appRootPath + "/Images";
		createPath(imgPath);
		return imgPath;
	}

	/**
	 * 路径名 appRootPath/Images/PassengerPhoto/headPhoto.jpg
	 */
	public static String getPassengerPhotoPath() {
		String photoPath = getImagePath() + "/PassengerPhoto";
		createPath(photoPath);
		// Returns a file path, not a folder; only its parent folder is created.
		return photoPath + "/headPhoto.jpg";
	}

	/**
	 * 把一行日志写入 appRootPath/log.txt
	 * @param append true 追加到文件末尾，false 覆盖原文件
	 */
	public static void LogData(String data, boolean append) {
		try {
			// Each call opens, writes one line and closes the file; the root folder must already
			// exist, so initPath has to run first.
			FileWriter writer = new FileWriter(appRootPath + "/log.txt", append);
			writer.write(data + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void createPath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
 
	/**
	 * 	PASSENGER_PHOTO("PASSENGER_PHOTO"), //乘客头像 
	 *  COMPANY_ACC("COMPANY_ACC"), //公司头像 
	 *  DRIVER_PHOTO("DRIVER_PHOTO"), //司机头像 
	 *  ACTIVE_COVER("ACTIVE_COVER"), //活动封面 
	 */
	public static String getStorePathbyType(String key) {
		// An unrecognised key returns "".
		String val = "";
		if ("PASSENGER_PHOTO".equals(key)) {
			val = getImagePath() + "/PassengerPhoto";
		} else if ("COMPANY_ACC".equals(key)) {
			val = getImagePath() + "/CompanyAcc";
		} else if ("DRIVER_PHOTO".equals(key)) {
			val = getImagePath() + "/DriverPhoto";
		}else if("ACTIVE_COVER".equals(key))
		{
			val = getImagePath() + "/ActiveCover";
		}
		createPath(val);
		return val;
	}

	/**
	 * 数据库存放路径
	 */
	public static String getDBPath() {
		String dbPath = appRootPath + "/data";
		createPath(dbPath);
		return dbPath;
	}

	/**
	 * 先重命名再递归删除文件夹及文件夹中所有的文件
	 * 
	 * @param fileName
	 */
	public void deletePath(String fileName) {

		// The target is first renamed with the current millisecond count appended, e.g. "/x/img"
		// becomes "/x/img" followed by those digits, and only the renamed path is deleted.
		if (TextUtils.isEmpty(fileName))
			return;

		// 重命名文件,时间戳
		File fileNew = new File(fileName + System.currentTimeMillis());

		// 获取重命移文件夹名
		File fileOld = new File(fileName);

		// 给文件重命名
		fileOld.renameTo(fileNew);

		// If the rename failed, fileNew does not exist and nothing is deleted.
		if (fileNew.exists()) {

			if (fileNew.isFile()) // 判断是否是一个文件，是则直接删除
			{
				fileNew.delete();
			} else if (fileNew.isDirectory()) // 是目录继续遍历
			{
				// Children are removed first, each through the same rename-then-delete recursion,
				// because File.delete does not remove a non-empty folder.
				File[] files = fileNew.listFiles();
				for (int i = 0; i < files.length; i++) {

					String fullName = files[i].getAbsolutePath();

					deletePath(fullName);
				}
			}

			// 删除操作
			fileNew.delete();
		}
	}
}
