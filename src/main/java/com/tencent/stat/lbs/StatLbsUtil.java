/*
 * Provides static helpers for storing the current StatUser in preferences as a URL-encoded
 * Java-serialized string and for describing the serving cell as JSON. loadUser and saveUser share
 * a static cache, so after the first successful load or save the stored value is not read again.
 * getCellInfo builds its JSON from the GSM or CDMA cell location and adds readable neighbouring
 * cells.
 */
package com.tencent.stat.lbs;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tencent.stat.common.StatLogger;
import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.common.StatPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于LBS功能的工具箱类。
 */
public class StatLbsUtil {

	private static StatLogger logger = StatCommonUtil.getLogger();
	/**
	 * Once set, loadUser returns it without reading preferences; saveUser replaces it only after a
	 * successful write.
	 */
	private static StatUser cachedUser = null;

	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		// ISO-8859-1 maps each byte to one char from 0 to 255, so the bytes survive the trip
		// through a String.
		String serStr = baos.toString("ISO-8859-1");
		// URL encoding turns those chars into plain text for the preference string; deserialize
		// reverses both steps in the opposite order.
		serStr = java.net.URLEncoder.encode(serStr, "UTF-8");
		oos.close();
		baos.close();
		return serStr;
	}
	public static Object deserialize(String serStr) throws StreamCorruptedException, IOException, ClassNotFoundException {
		String decodedStr = java.net.URLDecoder.decode(serStr, "UTF-8");
		ByteArrayInputStream bais = new ByteArrayInputStream(decodedStr.getBytes("ISO-8859-1"));
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object object = ois.readObject();
		ois.close();
		bais.close();
		return object;
	}

	public static StatUser loadUser(Context context) {
		if (cachedUser != null) {
			return cachedUser;
		}
		try {
			String userString = StatPreferences.getString(context, "com.tencent.mta.lbs.user", null);
			// A missing key or a failed read leaves the cache null, so the next call tries again.
			if (userString != null) {
				cachedUser = (StatUser) deserialize(userString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cachedUser;
	}

	public static void saveUser(Context context, StatUser statUser) {
		try {
			StatPreferences.putString(context, "com.tencent.mta.lbs.user", serialize(statUser));
			cachedUser = statUser;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONObject getCellInfo(Context context) {
		try {
			JSONObject cellLoc = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			CellLocation loc = tm.getCellLocation();
			if (loc instanceof GsmCellLocation) {
				logger.i("CellLocation type:GsmCellLocation:" + loc);
				cellLoc.put("t", "gsm");
				cellLoc.put("lac", ((GsmCellLocation) loc).getLac()); // 位置区域码
																		// (gsm)
				cellLoc.put("cid", ((GsmCellLocation) loc).getCid()); // 基站小区号
				// The first three chars are the country code and the rest the network code; for
				// example, "31026" gives mcc "310" and mnc "26". Shorter strings are left out
				// entirely.
				if (operator != null && operator.length() >= 5) {
					cellLoc.put("op", operator);
					cellLoc.put("mcc", operator.substring(0, 3));
					cellLoc.put("mnc", operator.substring(3));
				}
			} else if (loc instanceof CdmaCellLocation) {
				logger.i("CellLocation type:CdmaCellLocation:" + loc);
				CdmaCellLocation cdmaLoc = (CdmaCellLocation) loc;
				cellLoc.put("t", "cdma");
				cellLoc.put("lac", cdmaLoc.getNetworkId()); // 位置区域码 (cdma)
				cellLoc.put("cid", cdmaLoc.getBaseStationId()); // 基站小区号
				cellLoc.put("lat", cdmaLoc.getBaseStationLatitude()); // 基站地址纬度
				cellLoc.put("lon", cdmaLoc.getBaseStationLongitude()); // 基站地址经度
				if (operator != null && operator.length() >= 5) {
					cellLoc.put("op", operator);
					cellLoc.put("mcc", operator.substring(0, 3));
					// For CDMA, mnc comes from the system id rather than from the operator string.
					cellLoc.put("mnc", cdmaLoc.getSystemId() + "");
				}
			} else {
				logger.w("error CellLocation type");
				// Any location that is neither GSM nor CDMA, including null, yields null.
				return null;
			}
			cellLoc.put("nt", tm.getNetworkType()); // 网络类型

			logger.i("cellLoc:" + cellLoc);
			
			JSONArray cellArray = new JSONArray();
			List<NeighboringCellInfo> infoLists = tm.getNeighboringCellInfo(); // 获取邻区基站信息
			if (infoLists != null && infoLists.size() > 0) {
				logger.i("infoLists:" + infoLists + "     size:" + infoLists.size());
				for (NeighboringCellInfo info : infoLists) {
					logger.i("get neighboringCellInfo:" + info);
					// Neighbours with an unknown signal or cell id are skipped.
					if (info.getRssi() != NeighboringCellInfo.UNKNOWN_RSSI&&info.getCid()!=NeighboringCellInfo.UNKNOWN_CID) {
						JSONObject infoObject = new JSONObject();
						// Converts the reported rssi to dBm; for example, rssi 10 gives -113 + 20
						// = -93 dBm.
						int dBm = -113 + 2 * info.getRssi();
						infoObject.put("dBm", dBm);
						infoObject.put("rssi", info.getRssi());
						infoObject.put("lac", info.getLac());
						infoObject.put("cid", info.getCid());
						cellArray.put(infoObject);
					}
				}
			}
			// The "nb" key appears only when at least one neighbour qualified.
			if (cellArray != null && cellArray.length() > 0) {
				cellLoc.put("nb", cellArray);
			}			
			
			return cellLoc;
		} catch (Throwable e) {
			// Any failure, such as a missing permission, is logged and the method returns null.
			logger.e(e);
		}
		return null;
	}
}
