/*
 * Runs on the client's background looper and maps each message code to the matching StatLbsClient
 * method, unpacking the payload each one needs.
 */
package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于Lbs服务的handler
 */
class StatLbsHandler extends Handler {

	  public static final int MSG_STOP_LOCATION_UPDATE = 0x4;
	  public static final int MSG_START_LOCATION_UPDATE = 0x3;
	  public static final int MSG_REQUEST = 2;
	  public static final int MSG_REGISTER = 1;
	  public static final int MSG_CLEAR = 0;
	  final StatLbsClient statLbsClient;

	public StatLbsHandler(StatLbsClient statLbsClient, Looper looper){
		super(looper);
		this.statLbsClient = statLbsClient;
	}
	
	@Override
	public void handleMessage(Message msg) {
		StatLbsClient.logger.d("LocationHandler>>handleMessage msg:" + msg);
		switch (msg.what) {
		case MSG_CLEAR:
			StatLbsClearOption clearOption = (StatLbsClearOption) msg.obj;
			this.statLbsClient.handleClear(clearOption);
			break;
		case MSG_REGISTER:
			JSONObject registration = (JSONObject) msg.obj;
			try {
				// get throws JSONException when "user" is absent, so the registration is logged
				// and dropped. opt simply returns null for a missing option, which handleRegister
				// replaces with a default.
				StatUser user = (StatUser) registration.get("user");
				StatLbsRegisterOption registerOption = (StatLbsRegisterOption) registration.opt("option");
				this.statLbsClient.handleRegister(user, registerOption);
			} catch (JSONException e) {
				StatLbsClient.logger.w(e);
			}
			break;
		case MSG_REQUEST:
			StatLbsRequestOption requestOption = (StatLbsRequestOption) msg.obj ;
			this.statLbsClient.handleRequest(requestOption);
			break;
		case MSG_START_LOCATION_UPDATE:
			//开启定位
			this.statLbsClient.startLocationUpdates();
			break;
		case MSG_STOP_LOCATION_UPDATE:
			//停止定位
			this.statLbsClient.stopLocationUpdates();
			break;
		default:
			// Unrecognised codes fall through to Handler's default handleMessage, which does
			// nothing.
			super.handleMessage(msg);
		}
	}
}
