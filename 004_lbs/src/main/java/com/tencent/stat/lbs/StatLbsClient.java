package com.tencent.stat.lbs;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatLogger;
import com.tencent.stat.common.LoggerFactory;
import com.tencent.stat.event.ClearLocationEvent;
import com.tencent.stat.event.RegisterLbsEvent;
import com.tencent.stat.event.RequestLbsEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StatLbsClient实现了基于位置的用户查找功能。
 * 每个app客户可以配置自己的lbsKey和lbsId。
 */
public class StatLbsClient {

	public static final String TAG = "MtaSDK";
	private static volatile StatLbsClient instance = null;
	private Context appContext = null;
	private LocationManager locationManager = null;	//位置管理器
	volatile Location lastLocation = null;	//最新的位置
	private Handler handler = null;
	private StatLbsOption locationOption = new StatLbsOption();
	static StatLogger logger = LoggerFactory.getLogger();
	private LbsIdentity identity = new LbsIdentity();
	public static final int OK = 0;

	public String getLbsKey() {
		return identity.getKey();
	}

	public void setLbsKey(String lbsKey) {
		identity.setKey(lbsKey);
	}

	public long getLbsId() {
		return identity.getId();
	}

	public void setLbsId(long lbsId) {
		this.identity.setId(lbsId);
	}

	private LocationListener gpsListener = null, networkListener = null;

	public Location getLastLocation() {
		return lastLocation;
	}

	private StatLbsClient(Context context) {
		this.appContext = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		logger.setDebugEnable(StatConfig.isDebugEnable());
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		this.handler = new StatLbsHandler(this, thread.getLooper());
	}

	/**
	 * 返回应用上下文
	 */
	public Context getContext() {
		return appContext;
	}

	volatile int state = 0;

	/**
	 * 开启位置监听
	 */
	public void start() {
		if (handler != null) {
			logger.d("start()");
			this.handler.sendEmptyMessage(StatLbsHandler.MSG_START_LOCATION_UPDATE);
		}
	}

	/**
	 * 停止位置监听
	 */
	public void stop() {
		if (handler != null) {
			logger.d("stop()");
			this.handler.sendEmptyMessage(StatLbsHandler.MSG_STOP_LOCATION_UPDATE);
		}
	}

	/**
	 * 选择Provider
	 */
	private String selectProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return locationManager.getBestProvider(criteria, true);
	}

	/**
	 * 获取StatLbsClient的实例对象
	 * 
	 * @param context
	 * @return StatLbsClient
	 */
	public static StatLbsClient getInstance(Context context) {
		if (instance == null) {
			synchronized (StatLbsClient.class) {
				if (instance == null) {
					instance = new StatLbsClient(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 注册位置信息
	 * 
	 * @param user
	 * @param registerOption
	 */
	public void register(StatUser user, StatLbsRegisterOption registerOption) {
		if (handler != null && user != null) {
			logger.d("register()");
			Message msg = this.handler.obtainMessage();
			msg.what = StatLbsHandler.MSG_REGISTER;
			try {
				JSONObject obj = new JSONObject();
				obj.put("user", user);
				obj.put("option", registerOption);
				msg.obj = obj;
				this.handler.sendMessage(msg);
			} catch (JSONException e) {
				logger.e(e);
			}
		}
	}

	/**
	 * 请求位置信息
	 * 
	 * @param requestOption
	 */
	public void requestLocation(StatLbsRequestOption requestOption) {
		if (handler != null) {
			logger.d("requestLocation with option:" + requestOption);
			if (requestOption == null || requestOption.getCallback() == null) {
				Log.e(TAG, "requestLocation failed. requestOption == null || requestOption.getCallback() == null");
				return;
			}
			Message msg = this.handler.obtainMessage();
			msg.what = StatLbsHandler.MSG_REQUEST;
			msg.obj = requestOption;
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * 清除位置信息
	 * 
	 * @param clearOption
	 */
	public void clearLocation(StatLbsClearOption clearOption) {
		if (handler != null) {
			logger.d("clearLocation()");
			Message msg = this.handler.obtainMessage();
			msg.what = StatLbsHandler.MSG_CLEAR;
			msg.obj = clearOption;
			msg.sendToTarget();
		}
	}

	/**
	 * GPS或网络定位是否开启
	 */
	public boolean isGpsOpened() {
		return isGpsEnabled() || isNetworkEnabled();
	}

	/**
	 * 是否允许GPS定位
	 */
	boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 是否允许网络(tel/wifi)定位
	 */
	boolean isNetworkEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 在超时时间内等待定位结果
	 * 
	 * @return 是否找到
	 */
	private boolean waitForLocation(int timeout) {
		// 检查GPS或NetWork是否开启，如果没有开启则直接返回
		if (!isGpsOpened()) {
			if (lastLocation == null) {
				return false;
			}
		}
		int checkInterval = 200;
		int count = timeout / checkInterval;
		startLocationUpdates();
		for (int i = 0; i < count && lastLocation == null; i++) {
			try {
				Thread.sleep(checkInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		stopLocationUpdates();
		if (lastLocation != null) {
			return true;
		} else {
			// 未取得位置时延长下次等待时间，超过上限后重置
			this.retryTimeout += 10000;
			if (this.retryTimeout > 180000) {
				this.retryTimeout = 10000;
			}
			return false;
		}
	}

	private int retryTimeout = 10000;

	/**
	 * @param requestOption
	 */
	void handleRequest(StatLbsRequestOption requestOption) {
		if (this.lastLocation == null) {
			if (selectProvider() != null) {
				this.lastLocation = locationManager.getLastKnownLocation(selectProvider());
			}
		}
		logger.d("request lastLocation:" + this.lastLocation);
		switch (requestOption.getGpsLevel()) {
		case StatLbsRequestOption.GPS_LEVEL_REQUEST:
			waitForLocation(retryTimeout);
			break;
		case StatLbsRequestOption.GPS_LEVEL_NECESSARY:
			if (!waitForLocation(retryTimeout)) {
				requestOption.getCallback().onReceive(10000, "GPS is disable.");
				return;
			}
			break;
		}

		RequestLbsEvent requestLbsEvent = new RequestLbsEvent(appContext, lastLocation, requestOption);
		LbsEventSender.getInstance(appContext).send(requestLbsEvent, requestOption);
	}

	private void startGpsLocation() {
		if (this.gpsListener == null) {
			try {
				logger.d("startGpsLocation locationOption:" + this.locationOption);
				gpsListener = new ProviderLocationListener(this, LocationManager.GPS_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.locationOption.getMinTime(), this.locationOption.getMinDistance(), this.gpsListener);
			} catch (Throwable e) {
				logger.e(e);
			}
		}
	}

	private void startNetworkLocation() {
		if (this.networkListener == null) {
			try {
				logger.d("startNetworkLocation locationOption:" + this.locationOption);
				networkListener = new ProviderLocationListener(this, LocationManager.NETWORK_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.locationOption.getMinTime(), this.locationOption.getMinDistance(), this.networkListener);
			} catch (Throwable e) {
				logger.e(e);
			}
		}
	}

	/**
	 * 将JSON数组字符串解析为用户列表
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<StatUser> decode(String str) {
		ArrayList<StatUser> list = new ArrayList<StatUser>(3);
		try {
			JSONArray obj = new JSONArray(str);
			for (int i = 0; i < obj.length(); i++) {
				list.add(new StatUser(0, obj.get(i).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	final void startLocationUpdates() {
		this.startGpsLocation();
		this.startNetworkLocation();
	}

	private void stopGpsLocation() {
		if (this.gpsListener != null) {
			logger.d("stopGpsLocation");
			locationManager.removeUpdates(gpsListener);
			this.gpsListener = null;
		}
	}

	private void stopNetworkLocation() {
		if (this.networkListener != null) {
			logger.d("stopNetworkLocation");
			locationManager.removeUpdates(networkListener);
			this.networkListener = null;
		}
	}

	final void stopLocationUpdates() {
		this.stopGpsLocation();
		this.stopNetworkLocation();
	}

	/**
	 * @param clearOption
	 */
	void handleClear(StatLbsClearOption clearOption) {
		if (clearOption == null) {
			clearOption = new StatLbsClearOption();
		}
		ClearLocationEvent clearLocationEvent = new ClearLocationEvent(appContext);
		LbsEventSender.getInstance(appContext).send(clearLocationEvent, clearOption);
	}

	/**
	 * 保存用户并上报注册信息
	 */
	final void handleRegister(StatUser user, StatLbsRegisterOption registerOption) {
		if (this.lastLocation == null) {
			if (selectProvider() != null) {
				this.lastLocation = locationManager.getLastKnownLocation(selectProvider());
			}
		}

		if (registerOption == null) {
			registerOption = new StatLbsRegisterOption();
		}
		StatLbsUtil.saveUser(appContext, user);
		RegisterLbsEvent registerLbsEvent = new RegisterLbsEvent(appContext, user, lastLocation);
		LbsEventSender.getInstance(appContext).send(registerLbsEvent, registerOption);
	}

}
