/*
 * Helper routines for the location client. They turn objects into URL-encoded Java-serialized
 * strings and back, and persist the StatUser in preferences behind a static cache. They also
 * compare dotted version strings, build a JSON description of the serving and neighboring cells,
 * and compute the app's SHA-1 signing fingerprint and an MD5 digest over signature, package name,
 * lbsId and timestamp. Once the user or signature cache holds a value, later calls return it
 * without reading preferences or the package manager again.
 */
package com.tencent.stat.lbs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.common.StatLogger;
import com.tencent.stat.common.StatPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatLbsHelper {

    private static StatLogger logger = StatCommonUtil.getLogger();

    /**
     * Filled by getUser after a successful read, or by saveUser; once it is non-null, getUser
     * stops reading preferences.
     */
    private static StatUser cachedUser = null;

    /**
     * Volatile so a fingerprint computed on one thread is visible to others; it stays null when
     * computing fails, so the next call tries again.
     */
    private static volatile String cachedSignature = null;

    /**
     * Maps each serialized byte to one character through ISO-8859-1, which is a one-to-one byte
     * and char mapping, and then URL-encodes the result. deserialize undoes both steps in reverse
     * order to get the same bytes back.
     */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
        objectOutputStream.writeObject(object);
        String code = out.toString("ISO-8859-1");
        // 由于序列化后的字符串含有特殊字符，这里需要进行编码转换
        code = URLEncoder.encode(code, "UTF-8");

        objectOutputStream.close();
        out.close();
        return code;
    }

    public static Object deserialize(String in)
            throws StreamCorruptedException, IOException,
            ClassNotFoundException {
        // 由于序列化后的字符串含有特殊字符，这里需要先进行解码转换
        in = URLDecoder.decode(in, "UTF-8");

        // Encoding back through ISO-8859-1 recovers exactly the bytes that serialize turned into
        // characters.
        ByteArrayInputStream bis = new ByteArrayInputStream(
                in.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bis);
        // The result is returned as a plain Object, and callers cast it, as getUser does to
        // StatUser.
        Object object = ois.readObject();

        ois.close();
        bis.close();
        return object;
    }

    /**
     * 获取之前同步过的用户信息，如果成功同步一次之后，保存到SharedPrefrence中，没有做checksum
     * 
     * @param context
     *            - 上下文
     * @return 返回同步过的用户信息
     */
    public static StatUser getUser(Context context) {
        // Because saveUser sets this cache before writing, a saved user is returned here even if
        // the preference write failed.
        if (cachedUser != null) {
            return cachedUser;
        }

        try {
            String userString = StatPreferences.getString(context,
                    "com.tencent.mta.lbs.user", null);
            // A missing key leaves the cache null, so each call reads preferences again until a
            // user is stored. A deserialization failure is printed and also yields null.
            if (userString != null) {
                cachedUser = (StatUser) StatLbsHelper.deserialize(userString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedUser;
    }

    public static void saveUser(Context context, StatUser user) {
        try {
            // The cache is set before serializing, so even when serialization or the write throws,
            // getUser in this process still returns this user.
            cachedUser = user;
            StatPreferences.putString(context,
                    "com.tencent.mta.lbs.user",
                    StatLbsHelper.serialize(user));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较两个版本
     * 
     * @param curVersion
     *            当前使用的版本
     * @param otherVersion
     *            要比较的版本号
     * @return 若curVersion等于otherVersion，则返回0，若curVersion大于otherVersion，则返回1
     *         ；若curVersion小于otherVersion，则返回 -1
     */
    public static int compareVersion(String curVersion, String otherVersion) {
        // Null or empty versions rank lowest: two of them compare equal, and one of them is less
        // than any non-empty version.
        if (TextUtils.isEmpty(curVersion) && TextUtils.isEmpty(otherVersion)) {
            return 0;
        }
        if (TextUtils.isEmpty(curVersion)) {
            return -1;
        }
        if (TextUtils.isEmpty(otherVersion)) {
            return 1;
        }
        if (curVersion.equalsIgnoreCase(otherVersion)) {
            return 0;
        }
        // Pads the shorter version with ".0" until both have the same number of segments. For
        // example, "1.2" against "1.2.3" becomes "1.2.0" against "1.2.3", which parse to 10200 and
        // 10203, giving -1.
        while (curVersion.split("\\.").length < otherVersion.split("\\.").length) {
            curVersion += ".0";
        }
        while (otherVersion.split("\\.").length < curVersion.split("\\.").length) {
            otherVersion += ".0";
        }
        // A non-numeric segment makes parseVersion throw NumberFormatException, which propagates
        // to the caller.
        long curVer = parseVersion(curVersion);
        long otherVer = parseVersion(otherVersion);
        int ret = 0;
        if (curVer > otherVer) {
            ret = 1;
        } else if (curVer < otherVer) {
            ret = -1;
        }
        logger.d("verCompare curVersion:" + curVer + " ,otherVersion:"
                + otherVer + " ,ret:" + ret);
        return ret;
    }

    /**
     * Treats each dot-separated segment as a base-100 digit, so "2.10.3" becomes (2*100+10)*100+3
     * = 21003.
     */
    public static long parseVersion(String version) {
        long ver = 0;
        String[] tmp = version.split("\\.");
        for (int i = 0; i < tmp.length; i++) {
            ver = ver * 100 + Integer.valueOf(tmp[i]);
        }
        return ver;
    }

    public static JSONObject getCellLocationJson(Context cx) {
        try {
            JSONObject cellLoc = new JSONObject();
            TelephonyManager manager = (TelephonyManager) cx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager.getNetworkOperator();
            CellLocation cell = manager.getCellLocation();
            if (cell instanceof GsmCellLocation) {
                logger.i("CellLocation type:GsmCellLocation:" + cell);
                GsmCellLocation gsmLoc = (GsmCellLocation) cell;
                cellLoc.put("t", "gsm");
                cellLoc.put("lac", gsmLoc.getLac());
                cellLoc.put("cid", gsmLoc.getCid());
                // The operator string is the three-digit MCC followed by the MNC, so five or more
                // characters are needed to split it. A null or shorter string leaves out op, mcc
                // and mnc.
                if (operator != null && operator.length() >= 5) {
                    cellLoc.put("op", operator);
                    cellLoc.put("mcc", operator.substring(0, 3));
                    cellLoc.put("mnc", operator.substring(3));
                }
            } else if (cell instanceof CdmaCellLocation) {
                logger.i("CellLocation type:CdmaCellLocation:" + cell);
                CdmaCellLocation cdmaLoc = (CdmaCellLocation) cell;
                cellLoc.put("t", "cdma");
                // For CDMA, the network id and base station id go into the same lac and cid keys
                // used for GSM, and the base station coordinates are added.
                cellLoc.put("lac", cdmaLoc.getNetworkId());
                cellLoc.put("cid", cdmaLoc.getBaseStationId());
                cellLoc.put("lat", cdmaLoc.getBaseStationLatitude());
                cellLoc.put("lon", cdmaLoc.getBaseStationLongitude());
                if (operator != null && operator.length() >= 5) {
                    cellLoc.put("op", operator);
                    cellLoc.put("mcc", operator.substring(0, 3));
                    // For CDMA, mnc comes from the system id rather than from the operator suffix.
                    cellLoc.put("mnc", cdmaLoc.getSystemId() + "");
                }
            } else {
                // Any other cell type, including a null CellLocation, returns null before the
                // network type or neighbors are added.
                logger.w("error CellLocation type");
                return null;
            }

            cellLoc.put("nt", manager.getNetworkType());
            logger.i("cellLoc:" + cellLoc);

            JSONArray neighboringJson = new JSONArray();
            List<NeighboringCellInfo> infoLists = manager
                    .getNeighboringCellInfo();
            if (infoLists != null && infoLists.size() > 0) {
                logger.i("infoLists:" + infoLists + "     size:"
                        + infoLists.size());
                for (NeighboringCellInfo ncInfo : infoLists) {
                    logger.i("get neighboringCellInfo:" + ncInfo);

                    // Neighbors with an unknown signal strength or unknown cell id are skipped.
                    if (ncInfo.getRssi() == NeighboringCellInfo.UNKNOWN_RSSI
                            || ncInfo.getCid() == NeighboringCellInfo.UNKNOWN_CID) {
                        continue;
                    }

                    JSONObject cellJson = new JSONObject();
                    // Converts the ASU value to dBm as -113 + 2*asu; for example, rssi 10 gives
                    // -93.
                    cellJson.put("dBm", -113 + 2 * ncInfo.getRssi());
                    cellJson.put("rssi", ncInfo.getRssi());
                    cellJson.put("lac", ncInfo.getLac());
                    cellJson.put("cid", ncInfo.getCid());
                    neighboringJson.put(cellJson);
                }
            }

            // "nb" is added only when at least one neighbor passed the filter.
            if (neighboringJson != null && neighboringJson.length() > 0) {
                cellLoc.put("nb", neighboringJson);
            }

            return cellLoc;
        } catch (Throwable e) {
            // Any failure, such as a SecurityException when location permission is missing, is
            // logged and the method returns null.
            logger.e(e);
        }
        return null;
    }

    /**
     * 获得SHA1签名
     */
    public static String getSignatureSha1(Context context) {
        // Only a non-empty cached value is reused; after a failed lookup it is still null, so the
        // package manager is queried again.
        if (!TextUtils.isEmpty(cachedSignature)) {
            return cachedSignature;
        }

        try {
            PackageInfo packageinfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = packageinfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] fingerprint = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            // Each digest byte becomes two uppercase hex digits, zero-padded and joined by colons;
            // for example, bytes 0x0A and 0xFF give "0A:FF".
            for (int i = 0, len = fingerprint.length; i < len; i++) {
                String appendString = Integer.toHexString(0xFF & fingerprint[i])
                        .toUpperCase();
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
                if (i != (len - 1)) {
                    hexString.append(":");
                }
            }
            cachedSignature = hexString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cachedSignature;
    }

    /**
     * 由应用签名、包名、lbsId和时间戳计算MD5消息摘要
     * 
     * @return 消息摘要
     */
    public static String generateDigest(Context context, long timestamp) {
        // Concatenating with "" turns whatever getLbsId returns into its string form.
        String lbsId = StatLbsClient.getInstance(context).getLbsId() + "";
        try {
            String signature = StatLbsHelper.getSignatureSha1(context); // 获取应用签名
            // TreeSet sorts the four strings and drops duplicates, so the input order depends on
            // content rather than insertion order. For example, signature "AB:CD", package
            // "com.example", lbsId "42" and timestamp 1000 join as "1000;42;AB:CD;com.example;",
            // including the trailing semicolon.
            Set<String> treeSet = new TreeSet<String>();
            treeSet.add(signature);
            treeSet.add(context.getPackageName());
            treeSet.add(lbsId);
            treeSet.add(String.valueOf(timestamp));
            Iterator<String> iters = treeSet.iterator();

            StringBuffer sb = new StringBuffer();
            while (iters.hasNext()) {
                sb.append(iters.next()).append(";");
            }

            byte[] md5SourceBytes = sb.toString().getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(md5SourceBytes);
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, which
            // the loop restores to the fixed 32 hex characters.
            String rs = new BigInteger(1, bytes).toString(16);
            while (rs.length() < 32) {
                rs = "0" + rs;
            }
            return rs;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty string is returned when MD5 or UTF-8 is unavailable.
        return "";
    }

}
