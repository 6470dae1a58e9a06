/*
 * Exposes a process-wide singleton that turns public calls into messages for a handler on its own
 * background thread, where the package-private handle and do methods run one at a time. The
 * register, request and report paths read the shared volatile lastLocation, falling back to the
 * best enabled provider's last known fix when it is still null. Each of those paths, and the clear
 * and query paths, builds an event and passes it with its option to StatDispatcher. Periodic
 * reports use a repeating alarm that broadcasts to a receiver registered at runtime.
 * scheduleReport and stopReporting pair up so that at most one alarm and receiver exist.
 */
package com.tencent.stat.lbs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatLogger;
import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.lbs.event.ClearEvent;
import com.tencent.stat.lbs.event.QueryEvent;
import com.tencent.stat.lbs.event.RegisterEvent;
import com.tencent.stat.lbs.event.ReportEvent;
import com.tencent.stat.lbs.event.RequestEvent;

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
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile StatLbsClient instance = null;
	private Context appContext = null;
	private LocationManager locationManager = null;	//位置管理器
	/**
	 * Volatile so the handler thread sees writes made on other threads; the polling loop in
	 * waitForLocation depends on this.
	 */
	volatile Location lastLocation = null;	//最新的位置
	Handler handler = null;
	/**
	 * Supplies minTime and minDistance to every requestLocationUpdates call; only startGpsUpdates
	 * replaces it, and only with a non-null option.
	 */
	private StatLbsOption locationOption = new StatLbsOption();
	static StatLogger logger = StatCommonUtil.getLogger();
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

	/**
	 * Each is set when registration is attempted and cleared on removal; the start methods skip
	 * when it is already set, and the stop methods skip when it is null.
	 */
	private LocationListener gpsListener = null, networkListener = null;

	public Location getLastLocation() {
		return lastLocation;
	}

	private StatLbsClient(Context context) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// Activity.
		this.appContext = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		logger.setDebugEnable(StatConfig.isDebugEnable());
		// Messages are handled in order on this dedicated thread, so a blocking step such as
		// waitForLocation delays every message queued behind it.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		this.handler = new LocationHandler(this, thread.getLooper());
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
	 * 按选项开启位置监听
	 */
	public void start(StatLbsOption option) {
		sendToHandler(StatLbsHandler.MSG_START_LOCATION_UPDATE, option);
	}

	/**
	 * 立即上报当前位置
	 */
	public void reportLocation(StatLbsReportOption reportOption) {
		sendToHandler(5, reportOption);
	}

	/**
	 * 按选项的时间间隔定时上报位置
	 */
	public void startReport(StatLbsReportOption reportOption) {
		sendToHandler(8, reportOption);
	}

	/**
	 * 停止定时上报
	 */
	public void stopReport() {
		sendToHandler(6, null);
	}

	/**
	 * 查询用户的位置轨迹
	 */
	public void queryLocations(StatLbsQueryOption queryOption) {
		sendToHandler(7, queryOption);
	}

	/**
	 * Shared by the option-taking methods. obj may be null, as in stopReport, and the call does
	 * nothing if no handler exists.
	 */
	private void sendToHandler(int what, Object obj) {
		if (handler != null) {
			logger.d("sendToHandler what:" + what + ", obj:" + obj);
			this.handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * 选择Provider
	 */
	private String selectProvider() {
		// Asks for a fine, low-power, no-cost provider without altitude or bearing. With
		// enabledOnly true, getBestProvider returns an enabled provider or null; callers check for
		// null before getLastKnownLocation.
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
		// Only the first caller's context is used; later calls return the same instance whatever
		// context they pass.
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
		// A null user makes the call do nothing. A null registerOption is accepted: JSONObject.put
		// with a null value removes the key, so the handler's opt("option") yields null and
		// handleRegister substitutes a default.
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
			// The callback is mandatory because handleRequest reports a failed GPS wait through
			// it.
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
			// A null option is accepted; handleClear replaces it with a default
			// StatLbsClearOption.
			msg.obj = clearOption;
			msg.sendToTarget();
		}
	}

	/**
	 * GPS或网络定位是否开启
	 */
	public boolean isGpsOpened() {
		// Despite the name, this is true when only network location is enabled.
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
			// With no enabled provider and no cached fix there is nothing to wait for, so it
			// returns false at once without growing retryTimeout. With a cached fix it carries on
			// and starts updates anyway.
			if (lastLocation == null) {
				return false;
			}
		}
		int checkInterval = 200;
		// Number of 200 ms polls: a timeout of 10000 gives 50 polls, about 10 seconds. The loop
		// ends early once lastLocation is non-null, and it runs zero times if a fix was already
		// cached.
		int count = timeout / checkInterval;
		startLocationUpdates();
		for (int i = 0; i < count && lastLocation == null; i++) {
			try {
				Thread.sleep(checkInterval);
			} catch (InterruptedException e) {
				// An interrupt is only logged, and polling continues.
				e.printStackTrace();
			}
		}
		// Updates are removed whether or not a fix arrived. This also removes listeners that
		// start() registered.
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

	/**
	 * Wait budget in ms for handleRequest, kept between 10000 and 180000 by waitForLocation.
	 */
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
		// REQUEST waits but sends the request whatever the outcome. NECESSARY reports code 10000
		// through the callback and sends nothing if no fix arrives. Any other level skips the wait
		// and sends whatever lastLocation holds, possibly null.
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

		RequestEvent requestEvent = new RequestEvent(appContext, lastLocation, requestOption);
		StatDispatcher.getInstance(appContext).sendRequest(requestEvent, requestOption);
	}

	private void startGpsLocation() {
		if (this.gpsListener == null) {
			try {
				logger.d("startGpsLocation locationOption:" + this.locationOption);
				gpsListener = new ProviderLocationListener(this, LocationManager.GPS_PROVIDER);
				// Callbacks are delivered on the main looper, not on the handler thread.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.locationOption.getMinTime(), this.locationOption.getMinDistance(), this.gpsListener, Looper.getMainLooper());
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
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.locationOption.getMinTime(), this.locationOption.getMinDistance(), this.networkListener, Looper.getMainLooper());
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
			// Each element's string form becomes a StatUser with 0 as its first argument. A string
			// that does not parse as a JSON array is caught and yields an empty list.
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				list.add(new StatUser(0, array.get(i).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Each half is skipped when its listener is already set, so repeated calls do not register
	 * twice.
	 */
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
		ClearEvent clearEvent = new ClearEvent(appContext);
		StatDispatcher.getInstance(appContext).sendRequest(clearEvent, clearOption);
	}

	/**
	 * 按选项开启GPS定位（附带GPS状态监听）及网络定位
	 */
	void startGpsUpdates(StatLbsOption option) {
		if (option != null) {
			// A non-null option replaces the stored one for this and all later registrations; null
			// keeps the previous settings.
			this.locationOption = option;
		}
		if (this.gpsListener == null) {
			try {
				logger.d("startGpsUpdates locationOption:" + this.locationOption);
				gpsListener = new GpsLocationListener(this, LocationManager.GPS_PROVIDER);
				// Unlike startGpsLocation, no Looper is passed, so the calling thread must have
				// one and callbacks run on it.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.locationOption.getMinTime(), this.locationOption.getMinDistance(), this.gpsListener);
			} catch (Throwable e) {
				logger.e(e);
			}
			try {
				locationManager.addGpsStatusListener(new GpsStatusListener(this));
			} catch (Throwable e) {
				logger.w(e); // 新平台不再接受GpsStatus监听
			}
		}
		// Network updates start even when the GPS registration above threw.
		this.startNetworkLocation();
	}

	/**
	 * 新位置是否优于当前位置：新两分钟以上者更优，旧两分钟以上者更差，其余比较精度
	 */
	boolean isBetterLocation(Location location, Location currentBest) {
		// Any fix beats none. For example, a fix 3 minutes newer wins outright. One 1 minute newer
		// with accuracy 30 m against 20 m loses (accuracyDelta 10). Equal accuracy prefers the
		// newer fix, and identical time and accuracy returns false.
		if (currentBest == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBest.getTime();
		if (timeDelta > 120000 || timeDelta < -120000) {
			return timeDelta > 0;
		}
		float accuracyDelta = location.getAccuracy() - currentBest.getAccuracy();
		return accuracyDelta < 0 || (accuracyDelta == 0 && timeDelta > 0);
	}

	/**
	 * 上报当前位置
	 */
	void doReportLocation(StatLbsReportOption reportOption) {
		// lastLocation can still be null here, in which case ReportEvent receives null.
		if (this.lastLocation == null && selectProvider() != null) {
			this.lastLocation = locationManager.getLastKnownLocation(selectProvider());
		}
		if (reportOption == null) {
			reportOption = new StatLbsReportOption();
		}
		ReportEvent reportEvent = new ReportEvent(appContext, lastLocation);
		StatDispatcher.getInstance(appContext).sendRequest(reportEvent, reportOption);
	}

	private HeartbeatReceiver heartbeatReceiver = null;
	private PendingIntent heartbeatIntent = null;

	/**
	 * 注册心跳广播，按选项的时间间隔定时上报位置
	 */
	void scheduleReport(StatLbsReportOption reportOption) {
		// Tearing down any previous alarm and receiver first keeps at most one schedule active.
		stopReporting();
		if (reportOption == null) {
			reportOption = new StatLbsReportOption();
		}
		// The app-specific action, the unexported receiver and the explicit package keep the
		// heartbeat broadcast within this app.
		String action = appContext.getPackageName() + ".lbs.HEARTBEAT";
		heartbeatReceiver = new HeartbeatReceiver(this, reportOption);
		appContext.registerReceiver(heartbeatReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		Intent intent = new Intent(action).setPackage(appContext.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT makes every schedule reuse one PendingIntent,
		// the one stopReporting later cancels.
		heartbeatIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long interval = reportOption.getInterval();
		AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast comes one interval from now, then one every interval; for an
		// interval of 300000 that is 5, 10, 15 minutes. ELAPSED_REALTIME does not wake the device,
		// so alarms due during sleep are delivered on wake.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, heartbeatIntent);
	}

	/**
	 * 停止定时上报
	 */
	void stopReporting() {
		// Each step checks its own field, so calling this with nothing scheduled does nothing.
		if (heartbeatIntent != null) {
			((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).cancel(heartbeatIntent);
			heartbeatIntent = null;
		}
		if (heartbeatReceiver != null) {
			appContext.unregisterReceiver(heartbeatReceiver);
			heartbeatReceiver = null;
		}
	}

	/**
	 * 查询位置轨迹
	 */
	void doQueryLocations(StatLbsQueryOption queryOption) {
		if (queryOption == null) {
			queryOption = new StatLbsQueryOption();
		}
		QueryEvent queryEvent = new QueryEvent(appContext, queryOption);
		StatDispatcher.getInstance(appContext).sendRequest(queryEvent, queryOption);
	}

	/**
	 * 保存用户并上报注册信息
	 */
	final void handleRegister(StatUser user, StatLbsRegisterOption registerOption) {
		// Uses the same last-known fallback as handleRequest. The user is saved before the event
		// is built and sent.
		if (this.lastLocation == null) {
			if (selectProvider() != null) {
				this.lastLocation = locationManager.getLastKnownLocation(selectProvider());
			}
		}

		if (registerOption == null) {
			registerOption = new StatLbsRegisterOption();
		}
		StatLbsHelper.saveUser(appContext, user);
		RegisterEvent registerEvent = new RegisterEvent(appContext, lastLocation);
		StatDispatcher.getInstance(appContext).sendRequest(registerEvent, registerOption);
	}

}
