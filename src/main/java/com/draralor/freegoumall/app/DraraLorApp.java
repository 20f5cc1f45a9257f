/*
 * Runs once per process before any activity starts. It stores itself in a static field that other
 * classes read as an application Context. It then configures the shared Universal Image Loader
 * with a weak-reference memory cache, an MD5-named disk cache in the app's own cache folder and a
 * three-thread FIFO download queue. Finally it reads the screen width through ScreenUtil and
 * starts JPush with debug logging turned off.
 */
package com.draralor.freegoumall.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.draralor.freegoumall.utils.ScreenUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class DraraLorApp extends Application {

    /**
     * Assigned as the first step of onCreate, so anything that reads it before then, such as a
     * BaseNetCallBack built earlier, gets null.
     */
    public static DraraLorApp app;
    private int screenWidth;

    @Override
    public void onCreate() {
        app = this;
        //图片处理组件
        initImageLoader(this);
        //获取屏幕宽度
        screenWidth = ScreenUtil.getScreenWidth(app);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

    }


    private void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "Draralor/Cache"); //获取存放该应用图片缓存的目录
        // The sizes work out to 2 * 1024 * 1024 = 2,097,152 bytes of memory cache and 100 * 1024 *
        // 1024 = 104,857,600 bytes of disk cache. The downloader gets a 5000 ms connect timeout
        // and a 30000 ms read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context) //创建一个图片加载器的配置器
                .memoryCacheExtraOptions(screenWidth, screenWidth) //随意修改，会影响内存缓存图片大小
                .threadPoolSize(3)//线程池中的线程数量
                .threadPriority(Thread.NORM_PRIORITY - 1) //设置线程的优先级
                .denyCacheImageMultipleSizesInMemory()//设置不将多个大小的图像存储在内存中
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //使用MD5生成缓存文件名
                .memoryCache(new WeakMemoryCache())//使用弱引用内存缓存器，适用于图片比较多的地方
                .memoryCacheSize(2 * 1024 * 1024)//内存缓存大小 2M
                .diskCacheSize(100 * 1024 * 1024)//硬盘缓存大小100M
                .diskCacheFileCount(200)//硬盘缓存里存放图片的最大数量
                .tasksProcessingOrder(QueueProcessingType.FIFO) //设置处理任务的顺序是FIFO先进先出
                .diskCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) //设置图片下载器的参数
                .build(); //创建配置
        // ImageLoader is a singleton, so every image request in the app uses this configuration.
        // Calling init again on an instance that is already configured is ignored, with a warning.
        ImageLoader.getInstance().init(config); //初始化图片加载器，只需要调用一次ImageLoader.init()
    }
}
