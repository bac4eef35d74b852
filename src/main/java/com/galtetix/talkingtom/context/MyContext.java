/*
 * MyContext is an app-wide singleton that init fills once from an Activity. It loads ContextConfig
 * from assets, records the screen size and the private files directory, then starts the avatar,
 * animation, bubble, video and logger managers and the ad SDK. Other code then reads shared state
 * from it: the Context, the Handler made on init's thread, the screen size and the file directory.
 * setLayout scales views from base coordinates in per-layout XML to the real screen, using the
 * config's base size. The first-entry checks keep marker files in the file directory, and gotoMove
 * waits through the Handler while the screen is locked.
 */
package com.galtetix.talkingtom.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.avatar.Avatar;
import com.galtetix.talkingtom.avatar.AvatarManager;
import com.galtetix.talkingtom.function.FunctionManager;
import com.galtetix.talkingtom.layout.ViewDesc;
import com.galtetix.talkingtom.layout.ViewDescs;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;
import com.galtetix.talkingtom.video.Videokit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.AdManager;

public class MyContext {
	//消息类型
	public static final int MSG_TYPE_SET_BLOOD = 0;

	//实例
	private static MyContext instance = new MyContext();
	private MyContext() {}
	public static MyContext getInstance() {
		return instance;
	}

	//上下文
	private Context context;
	private Application app;
	private Handler handler;
	private int screenWidth;
	private int screenHeight;
	
	//当前指向
	private ImageView targetView;
	
	//配置
	private ContextConfig config;
	
	//存储文件的目录
	private String fileDir;
	
	/**
	 * Must run before any other member is used, since handler, config, screen size and fileDir
	 * stay null or zero until here. fileDir is set before Logger is first touched, because Logger
	 * copies it into a static constant when its class loads.
	 */
	public void init(Context context, Application app, Activity act) {
		this.context = context;
		this.app = app;
		
		//消息处理器
		this.handler = new MyHandler();
		
		//配置
		try {
			// Loaded first because adjustViewDimen and the ad setup at the end take their values
			// from this bean.
			this.config = (ContextConfig) XmlToolW3CAndroid.
					getInstance().toBean(context.getAssets().open("configs/context_config.xml"), 
					ContextConfig.class, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//屏幕尺寸
		WindowManager wm = act.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Pixel size at init time. It is assigned only here, so every later scaling uses these
		// values.
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		
		//存储文件目录
		this.fileDir = "/data/data/" + app.getPackageName() + "/files/";
		
		//形象
		AvatarManager.getInstance().init();
		
		//动画
		AnimationManager.getInstance().init();
		
		//泡泡
		BubbleManager.getInstance().init();
		
		//视频
		Videokit.getInstance().init();
		
		//日志
		Logger.getInstance().init();
		// logEnter needs the data bean that Logger.init has just made. send then runs on a
		// separate thread, so init returns without waiting for saved log files to upload.
		Logger.getInstance().logEnter();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.getInstance().send(); 
			}
			
		}).start();

		//创建存储文件的目录
		new File(fileDir).mkdirs();
		
		//有米广告
		AdManager.init(context, config.getYoumiAppId(), config.getYoumiAppSec(), 30, false);
	}
	
	//手势监听
	public void watchGesture() {
		AnimationManager.getInstance().watchGesture();
	}
	
	//设置当前指向项
	public void setTargetView(ImageView target) {
		this.targetView = target;
	}
	public ImageView getTargetView() {
		return targetView;
	}
	
	//设置布局
	public void setLayout(Activity act, String name) {
		try {
			// The layout id is found by reflection from the R.layout field named by name, so name
			// must match a layout resource exactly. Any failure here or in scaling is caught and
			// printed, and the remaining steps are skipped.
			act.setContentView(R.layout.class.getField(name).getInt(null));
			this.adjustViewDimen(act, name);
			
			// For main, three more base-dimension files are applied to the same Activity, so their
			// view ids must be present in it.
			if (name.equals("main")) {
				this.adjustViewDimen(act, "capture_dialog");
				this.adjustViewDimen(act, "capture_transform");
				this.adjustViewDimen(act, "help");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//调整视图尺寸
	private void adjustViewDimen(Activity act, String name) throws Exception {
		// Reads configs/layout/<name>_base_dimen.xml. Each entry's id must name an R.id field and
		// a view in act whose params are RelativeLayout.LayoutParams, or the cast fails.
		ViewDescs vds = (ViewDescs) XmlToolW3CAndroid.
				getInstance().toBean(context.getAssets().open("configs/layout/" +
				name + "_base_dimen.xml"), ViewDescs.class, null);
		
		List<ViewDesc> descs = vds.getDescs();
		for (ViewDesc vd : descs) {
			View v = act.findViewById(R.id.class.getField(vd.getId()).getInt(null));
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			// The double cast avoids integer division. For example, with base width 480 on a
			// 720-pixel screen, an x of 100 gives 720/480*100 = 150, whereas 720/480 in int math
			// is 1. x and width use the width ratio, y and height use the height ratio, so
			// proportions change when the two ratios differ.
			lp.leftMargin = (int) ((double)screenWidth/config.getBaseWidth()*vd.getX());
			lp.topMargin = (int) ((double)screenHeight/config.getBaseHeight()*vd.getY());
			lp.width = (int) ((double)screenWidth/config.getBaseWidth()*vd.getWidth());
			lp.height = (int) ((double)screenHeight/config.getBaseHeight()*vd.getHeight());
			v.setLayoutParams(lp);
		}
	}
	
	//获取配置
	public ContextConfig getConfig() {
		return config;
	}
	
	//获取当前形象
	public Avatar getAvatar() {
		return AvatarManager.getInstance().getAvatar();
	}
	
	//获取上下文
	public Context getContext() {
		return context;
	}
	public Application getApp() {
		return this.app;
	}
	
	//获取信息处理器
	public Handler getHandler() {
		return this.handler;
	}
	
	//获取屏幕尺寸
	public int getScreenWidth() {
		return this.screenWidth;
	}
	public int getScreenHeight() {
		return this.screenHeight;
	}
	
	//销毁
	public void destroy() {
		//销毁形象
		AvatarManager.getInstance().destroy();
		
		//销毁动画
		AnimationManager.getInstance().destroy();
		
		//销毁功能
		FunctionManager.getInstance().destroy();
		
		//保存日志
		Logger.getInstance().save();
	}
	
	//后退到主程序
	public void backToMainActivity(Activity act) {
		act.finish();
	}
	
	//获取存储文件的目录
	public String getFileDir() {
		return this.fileDir;
	}
	
	//判断是否是进入主程序后第一次进入的判定
	public boolean isFirstEnterMain() {
		// Returns true only on a call that finds no marker file, and creates the marker then.
		// Later calls return false. If creating the file fails, the next call returns true again.
		File f = new File(fileDir + "first_enter_main");
		boolean ret;
		
		if (f.exists()) {
			ret = false;
		} else {
			ret = true;
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	//判断是否第一次进入学习页面
	public boolean isFirstEnterStudy() {
		// Same marker-file check as isFirstEnterMain, using its own file name.
		File f = new File(fileDir + "first_enter_study");
		boolean ret;
		
		if (f.exists()) {
			ret = false;
		} else {
			ret = true;
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	//判断是否第一次进入喂牛奶
	public boolean isFirstEnterMilk() {
		// Same marker-file check as isFirstEnterMain, using its own file name.
		File f = new File(fileDir + "first_enter_milk");
		boolean ret;
		
		if (f.exists()) {
			ret = false;
		} else {
			ret = true;
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	//获取正在运行的进程
	public List<String> getRunningProcess() {
		// Collects just the process names, in the order getRunningAppProcesses reports them.
		List<ActivityManager.RunningAppProcessInfo> procInfos;
		List<String> processes = new ArrayList<String>();
		
		//Android Process Info 的 ActivityService 的一部分，访问这个服务可以从设备当前的活动的进程列表中获取信息
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//通过Activity Manager 的getRunningAppProcesses() 方法可以调用当前正在运行的进程列表
		procInfos = am.getRunningAppProcesses();
		//列出所有当前运行进程的数据
		for (ActivityManager.RunningAppProcessInfo ti : procInfos) {
			processes.add(ti.processName);
		};
		
		return processes;
	}
	
	//去进行一个操作（锁屏时每500毫秒重试，解锁后执行）
	public void gotoMove(final Runnable move) {
		// The check runs at once on the caller's thread. While the keyguard restricts input, it
		// reposts itself to handler every 500 ms, so move then runs on handler's thread after
		// unlock. handler is made in init, so init must come first.
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				if (km.inKeyguardRestrictedInputMode()) {
					handler.postDelayed(this, 500);
				} else {
					move.run();
				}
			}
			
		};
		
		runnable.run();
	}
	
	//测试获取运行中的应用
	public String getTopActivityName() {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) 
				context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Asks for two tasks and returns the top activity class of the second, the one below the
		// most recent, or null when fewer than two are reported.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(2);
		if (runningTaskInfos != null && runningTaskInfos.size() >= 2) {
			topActivityClassName = runningTaskInfos.get(1).topActivity.getClassName();
		}
		
		return topActivityClassName;
	}
	
	public void getRecentTask() {
		ActivityManager activityManager = (ActivityManager) 
				context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> runningTaskInfos = activityManager.getRecentTasks(
				Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
		for (int i = 0; i < 2 && i < runningTaskInfos.size(); ++i) {
			ActivityManager.RecentTaskInfo rti = runningTaskInfos.get(i);
		}
	}
	
	//消息处理器
	private static class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_TYPE_SET_BLOOD:
				break;
			}
		}
	}
}
