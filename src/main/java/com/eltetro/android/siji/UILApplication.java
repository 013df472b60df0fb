/*
 * Process-level setup that runs before any activity. In order, it installs the crash handler, sets
 * the static context, passes this to SessionShip and the HTTP client, initializes the map and push
 * SDKs and the image loader, and starts the server time sync. Static fields then give other code
 * the application context, the main activity, the current activity and the latest coordinates.
 */
package com.eltetro.android.siji;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.main.MainActivity;

public class UILApplication extends Application {
	private static Context context = null;
	private static MainActivity mainActivity = null;
	
	//全局坐标变量
	public static double lng = 0.0;
	/**
	 * Both coordinates stay 0.0 until some other code assigns them.
	 */
	public static double lat = 0.0;
	
	private static Activity curActivity = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// Set before DateTimeUtility.init runs at the end, so its failure callback finds a
		// non-null context for the toast.
		context = this;
		
		//初始化全局sharedpreference等信息
		SessionShip.init(this);
		
		//初始化httpclient
		HttpClientEntry.init(this);
		
		//百度地图
		SDKInitializer.initialize(this);
		
		// 初始化JPush推送服务，
		JPushInterface.setDebugMode(true); 	// 设置JPush调试模式
		// Push initialization runs with debug mode switched on just above.
		JPushInterface.init(this); 		// 初始化 JPush
		
		// 构建图片加载配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		    .threadPriority(Thread.NORM_PRIORITY - 2)  //加载线程优先级
		    .denyCacheImageMultipleSizesInMemory()  //同一图片不在内存中缓存多种尺寸
		    .diskCacheFileNameGenerator(new Md5FileNameGenerator())  //命名生成
		    .diskCacheSize(50 * 1024 * 1024)  //硬盘缓存大小，单位字节
		    .tasksProcessingOrder(QueueProcessingType.LIFO) //图片加载顺序
		    .imageDownloader(new BaseImageDownloader(this,5000,30000)) //网络等待和图片读取等待时间
		    .build();
		
		// 初始化imageloader
		ImageLoader.getInstance().init(config);
		//初始化校时
		DateTimeUtility.init();
	}
	
	/**
	 * 获取MainActivity上下文
	 * @return
	 */
	public static MainActivity getMainActivity() {
		// Null until setMainActivity is called.
		return mainActivity;
	}

	/**
	 * 设置MainActivity上下文
	 * @param mainActivity
	 */
	public static void setMainActivity(MainActivity mainActivity) {
		UILApplication.mainActivity = mainActivity;
	}
	
	/**
	 * 获取应用上下文
	 * @return
	 */
	public static Context getAppContext() {
		return context;
	}

	/**
	 * Separate from MyActivityManager.getCurActivity; it returns only what setCurActivity last
	 * stored, or null.
	 */
	public static Activity getCurActivity() {
		return curActivity;
	}

	public static void setCurActivity(Activity curActivity) {
		UILApplication.curActivity = curActivity;
	}
}
