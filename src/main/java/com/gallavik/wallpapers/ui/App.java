/*
 * On each process start, increments a launch counter kept in the default preferences and
 * initializes the image loader singleton. Activities read the counter through getCountRun.
 */
package com.gallavik.wallpapers.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class App extends Application
{

	public static final String ASSET_IMAGES_FOLDER = "imagesGame";
	/**
	 * The asset URI prefix for images in the assets folder, in the form the image loader accepts.
	 */
	public static final String ASSET_IMAGE = "assets://" + ASSET_IMAGES_FOLDER + "/";

	private static final String KEY_INDEX = "key_index";

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The counter is read and then written back one higher. A first launch reads the default 0
		// and stores 1.
		setCountRun( App.getCountRun( getBaseContext() ) + 1  );
		initImageLoader(getApplicationContext());
	}

	private void setCountRun( int index )
	{
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences( getBaseContext() ).edit();
		e.putInt( KEY_INDEX , index );
		e.commit();
	}

	public static int getCountRun( Context ctx )
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		return settings.getInt( KEY_INDEX, 0);
	}

	public static void initImageLoader(Context context)
	{
		// Images are decoded downsampled by a power of two to save memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Loading threads run below normal priority, and the most recently requested images load
		// first. The disk cache is capped at 50 MB, and cache files are named by MD5 hashes of
		// their keys.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()
				.build();

		// Must run before any ImageLoader use, which is why it sits in Application.onCreate.
		ImageLoader.getInstance().init(config);
	}
}
