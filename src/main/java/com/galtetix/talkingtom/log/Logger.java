/*
 * Records how the user moves through the app in one activeDataCollect bean per run, holding scenes
 * with total times and actions with play counts. init builds the bean with a starting basic scene
 * and loads LogConfig, and logEnter stamps device and start data. logEnterScene, logLeaveScene and
 * logAction then update the bean as the app runs. save writes a copy with display names to a file
 * named by the open time, and send later reads each unsent file, converts times to seconds,
 * RSA-encrypts the XML and posts it to the configured address. A file posted successfully gets the
 * .a.send suffix, so send skips it afterward.
 */
package com.galtetix.talkingtom.log;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.bean.action;
import com.galtetix.talkingtom.log.bean.activeDataCollect;
import com.galtetix.talkingtom.log.bean.scene;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom.util.MD5;
import com.galtetix.talkingtom.util.NetTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

//记录用户行为
public class Logger {
	//实例
	private static Logger instance = new Logger();
	private Logger() {}
	/**
	 * The first call loads this class, which builds LOG_DIR from MyContext's fileDir, so it must
	 * come after MyContext.init has set that directory.
	 */
	public static Logger getInstance() {
		return instance;
	}
	
	//存放日志文件的目录
	private static final String LOG_DIR = MyContext.getInstance().
			getFileDir() + "log/";
	
	//配置
	private LogConfig config;
	
	//数据
	private activeDataCollect data;
	
	//场景
	private List<scene> scenes;
	
	//动作
	private List<action> actions;
	
	//初始化
	public void init() {
		// Each call starts a fresh bean, dropping anything logged before.
		this.data = new activeDataCollect();
		this.scenes = this.data.getSceneList();
		//默认放置进入程序前的动作
		scene ss = new scene();
		ss.setSceneName("basic");
		// The -1000 ms total becomes -1 when send divides by 1000, and send then strips that
		// element. actions is assigned only here, so logAction always counts into this basic
		// scene, whatever scene is current.
		ss.setTotalTime(-1000L);
		this.scenes.add(ss);
		this.actions = ss.getActionList();
		
		//读取配置
		try {
			this.config = (LogConfig) XmlToolW3CAndroid.
					getInstance().toBean(MyContext.getInstance().getContext().
					getAssets().open("configs/log_config.xml"), LogConfig.class, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//创建存放日志文件的目录
		FileTool.getInstance().mkdirs(LOG_DIR);
	}
	
	//记录入口时的信息
	public void logEnter() {
		Context context = MyContext.getInstance().getContext();
		// The mobile type and version are fixed strings. The device id is stored only as its MD5
		// hash.
		this.data.setMobileType("0201");
		this.data.setVersion("010101");
		this.data.setOpenTime(System.currentTimeMillis());
		TelephonyManager tm = (TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		this.data.setMobileCode(MD5.getMD5Str(imei));
	}
	
	//保存数据
	public void save() {
		// Returns without writing when init has not run. The file name is LOG_DIR plus the open
		// time plus .log, so each save in the same run overwrites that run's file with the latest
		// totals.
		if (this.data == null) {
			return;
		}
		
		// Use time is the milliseconds since the open time that logEnter stored.
		this.data.setUseTime(System.currentTimeMillis()-this.data.getOpenTime());
		
		// The names are replaced in a copy, so the live log keeps its keys for later logging and saves.
		activeDataCollect copy = (activeDataCollect) XmlToolW3CAndroid.getInstance().toBean(
				new ByteArrayInputStream(XmlToolW3CAndroid.getInstance().toXml(this.data).getBytes()),
				activeDataCollect.class, null);
		List<scene> scenes = copy.getSceneList();
		for (scene s : scenes) {
			//日志中记录的是键名，保存前替换成配置中的名字
			s.setSceneName(this.config.getSceneValue(s.getSceneName()));
			List<action> actions = s.getActionList();
			for (action a : actions) {
				a.setActionName(this.config.getActionValue(a.getActionName()));
			}
		}
		
		//存储成文件
		FileTool.getInstance().writeData(LOG_DIR+copy.getOpenTime()+".log", 
				XmlToolW3CAndroid.getInstance().toXml(copy).getBytes());
	}
	
	//发送
	public void send() {
		// listFiles gives null when the directory is missing or unreadable, and then nothing is
		// sent.
		File dir = new File(LOG_DIR);
		File[] fs = dir.listFiles();
		
		if (fs == null) {
			return;
		}
		
		for (final File f : fs) {
			// Files already posted carry this suffix from the success callback below.
			if (f.getName().endsWith(".a.send")) {
				continue;
			}
			
			activeDataCollect bean = (activeDataCollect) XmlToolW3CAndroid.getInstance().
					toBean(f.getAbsolutePath(), activeDataCollect.class, null);
			// Stored times are milliseconds and the upload uses seconds, so a use time of 65432
			// becomes 65.
			bean.setOpenTime(bean.getOpenTime()/1000);
			bean.setUseTime(bean.getUseTime()/1000);
			List<scene> scenes = bean.getSceneList();
			for (scene s : scenes) {
				s.setTotalTime(s.getTotalTime()/1000);
			}
			
			//映射
			Map<Class<?>, List<String>> mapping = new HashMap<Class<?>, List<String>>();
			List<String> tmp = new ArrayList<String>();
			tmp.add("sceneName");
			tmp.add("totalTime");
			tmp.add("actionList");
			mapping.put(scene.class, tmp);
			tmp = new ArrayList<String>();
			tmp.add("actionName");
			tmp.add("playTimes");
			mapping.put(action.class, tmp);
			
			//转换成xml格式
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
					XmlToolW3CAndroid.getInstance().toXml(bean, mapping);
			// Removes the basic scene's total, which is -1000 ms divided down to -1, and the empty
			// list element of any scene with no actions.
			xml = xml.replace("<totalTime>-1</totalTime>", "");
			xml = xml.replace("<actionList></actionList>", "");
			
			//加密
			byte[] input = this.encrypt(xml);
			
			//发送
			NetTool net = new NetTool();
			// Only a successful post renames the file. On failure or error it keeps its name and
			// the next send tries it again. The post goes to the address from LogConfig.
			net.addListener(new NetTool.NetToolListener() {

				@Override
				public void netOperationSuccess() {
					//修改文件名
					f.renameTo(new File(f.getAbsolutePath()+".a.send"));
				}

				@Override
				public void netOperationFail() {}

				@Override
				public void netError() {}
				
			});
			net.sendData(this.config.getAddress(), input);
		}
	}
	
	//加密
	private byte[] encrypt(String input) {
		// Encrypts the text's bytes with the embedded RSA public key in separate PKCS#1 blocks,
		// joins the cipher blocks and returns them Base64-encoded. Any exception yields null.
		try {
			//公钥
			String keyBase64 = 
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnpui6yYUYuoYOU/LeD/3sC"
					+ "vhV3ALN0fAbq179e7YScoeY1/t22P9j3sqR0vntT126/6g8AZhTb4bQtf6iyEP"
					+ "ldbpJcacQkJGEQhBaJvMMk4sLy0IzHTeZZs4cf3elxMvctPYDljT5ntPC2XYkm"
					+ "4haYGIoyDH4syZI3gfCLxqYjQIDAQAB";
			byte[] publicKey = Base64.decode(keyBase64, Base64.DEFAULT);
			
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);  
	        
	        Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        ci.init(Cipher.ENCRYPT_MODE, pubKey);
	        //加密
	        
	        byte[] plainTextBytes = input.getBytes();  
	        ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        
	        //加密分段（公钥加密，每次102字节）  
	        int perLength = 102;  
	        // PKCS#1 v1.5 padding uses 11 bytes of each block, so each plaintext piece must stay
	        // under the key length minus 11, and the text goes in 102-byte chunks. For example,
	        // 250 bytes become chunks of 102, 102 and 46, giving three cipher blocks.
	        byte[] encryptByte = new byte[perLength];  
	        byte[] cache = null;  
	        for ( int i = 0; i < plainTextBytes.length; i += perLength ) {
	        	int leftLength = plainTextBytes.length-i;
        		System.arraycopy(plainTextBytes, i, encryptByte, 0, 
        				leftLength > perLength ? perLength : leftLength);
        		
        		//最后一段不足102字节时
        		if (leftLength < perLength) {
        			//裁掉多余部分后再加密
        			cache = new byte[leftLength];
            		// Without trimming, the last chunk would be encrypted with leftover bytes from
            		// the previous chunk still in encryptByte.
            		System.arraycopy(encryptByte, 0, cache, 0, leftLength);
            		encryptByte = cache;
        		}
        		
        		// Each doFinal encrypts one chunk on its own with fresh padding, and the blocks
        		// are appended in order.
        		byte[] doFinal = ci.doFinal(encryptByte);
        		out.write(doFinal);
        		out.flush();
	        }
	        byte[] toByteArray = out.toByteArray();
	        out.close();
	        
	        //base64
	        byte[] output = Base64.encode(toByteArray, Base64.DEFAULT);
	        
	        return output;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	//记录一个动作
	public void logAction(String action) {
		// Finds the action by exact name in the basic scene's list, adds it with that name on
		// first use, then calls addTime on it.
		com.galtetix.talkingtom.log.bean.action pact = null;
		for (com.galtetix.talkingtom.log.bean.action aa : this.actions) {
			if (aa.getActionName().equals(action)) {
				pact = aa;
				break;
			}
		}
		if (pact == null) {
			pact = new com.galtetix.talkingtom.log.bean.action();
			this.actions.add(pact);
			pact.setActionName(action);
		}
		pact.addTime();
	}
	
	//进入一个场景
	public void logEnterScene(String name) {
		// Finds the scene by exact name or appends a new one, then calls enter on it, so a
		// repeated name reuses the same scene.
		scene ss = null;
		for (scene s : this.scenes) {
			if (s.getSceneName().equals(name)) {
				ss = s;
				break;
			}
		}
		if (ss == null) {
			ss = new scene();
			this.scenes.add(ss);
			ss.setSceneName(name);
		}
		ss.enter();
	}
	
	//离开一个界面
	public void logLeaveScene(String name) {
		// A name never entered is ignored, so leave is called only on a scene from logEnterScene
		// or on the basic scene.
		scene ss = null;
		for (scene s : this.scenes) {
			if (s.getSceneName().equals(name)) {
				ss = s;
				break;
			}
		}
		if (ss != null) {
			ss.leave();
		}
	}
}
