/*
 * Describes one user for LBS: a unique id, an account list kept free of duplicates, extension
 * fields and attributes. When built from a server record it also carries a location, a rank index
 * and a distance. Equality and hashing use only the uuid, accounts and attributes, so location,
 * ext, index, distance and creation time never make two users differ. Being Serializable, whole
 * users with their accounts can be written and read back.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息：保存用户基本信息及账号信息列表
 */
public class StatUser implements Serializable {

    /**
     * 地理位置
     */
    private StatLocationInfo location = null;

    /**
     * 扩展信息
     */
    private Map<String, String> ext = new HashMap<String, String>();

    /**
     * 用户唯一id
     */
    private String uuid = "";

    /**
     * -1 means unset; only the JSON constructor fills it, from "index".
     */
    private int index = -1;

    /**
     * Stays 0 for locally built users; the JSON constructor uses -1 when the record has no
     * "distance".
     */
    private int distance = 0;

    public StatLocationInfo getLocation() {
        return location;
    }

    /**
     * 账号列表
     */
    private List<StatLbsAccount> accountList = new ArrayList<StatLbsAccount>(3);

    /**
     * Taken when the object is created; nothing here updates it afterwards.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    private StatUserAttr userAttr = null;

    /**
     * @param uniqueId
     *            用户唯一id
     */
    public StatUser(String uniqueId) {
        // The id is stored as given, null included; hashCode and equals both handle a null uuid.
        this.uuid = uniqueId;
    }

    /**
     * Package-private constructor parsing one server user record; mode is not read. Any exception,
     * such as malformed JSON or a non-numeric account key, is printed and ends parsing, so fields
     * set before it keep their values and later ones keep their initial defaults.
     */
    StatUser(int mode, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // optString gives "" when "uuid" is absent, so the uuid is not null on this path.
            this.uuid = jobj.optString("uuid");

            // Passing null for a missing "geo" gives a StatLocationInfo at 0,0 rather than a null
            // location.
            this.location = new StatLocationInfo(jobj.optString("geo", null));

            // "account" maps account type to account id, e.g. {"1":"alice"} becomes account
            // "alice" of type 1; a key that is not a number makes Integer.parseInt throw and stops
            // parsing.
            String accountString = jobj.optString("account");
            if (!TextUtils.isEmpty(accountString)) {
                JSONObject account = new JSONObject(accountString);
                Iterator<String> iterator = account.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Going through addAccount skips empty ids and keeps duplicate id-type pairs
                    // only once.
                    this.addAccount(account.getString(key),
                            Integer.parseInt(key));
                }
            }

            String extString = jobj.optString("ext");
            if (!TextUtils.isEmpty(extString)) {
                JSONObject extJson = new JSONObject(extString);
                Iterator<String> iterator = extJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Values are copied as strings into the map the field already holds.
                    ext.put(key, extJson.getString(key));
                }
            }

            String comString = jobj.optString("com");
            if (!TextUtils.isEmpty(comString)) {
                // "com" carries the attribute JSON that StatUserAttr parses, keyed "1", "2" and
                // "3".
                this.userAttr = new StatUserAttr(comString);
            }

            this.index = jobj.optInt("index", -1);
            // A missing distance becomes -1 here, unlike the 0 of users built with the public
            // constructor.
            this.distance = jobj.optInt("distance", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getExt() {
        return ext;
    }

    /**
     * 设置用户信息扩展字段
     */
    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public int getDistance() {
        return distance;
    }

    public StatUserAttr getUserAttr() {
        return userAttr;
    }

    public void setUserAttr(StatUserAttr userAttr) {
        this.userAttr = userAttr;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the list itself, so changes made through it bypass the duplicate check in
     * addAccount.
     */
    public List<StatLbsAccount> getAccountList() {
        return accountList;
    }

    /**
     * 添加账号
     * 
     * @param acct
     *            - 账号
     */
    public void addAccount(StatLbsAccount acct) {
        // contains relies on StatLbsAccount.equals, so an account with the same id and type as one
        // already held is dropped; null is ignored.
        if (acct != null && !accountList.contains(acct)) {
            accountList.add(acct);
        }
    }

    /**
     * 添加用户账号
     * 
     * @param account
     *            账号ID
     * @param accountType
     *            账号类型
     */
    public void addAccount(String account, int accountType) {
        // Null or empty ids are ignored, so this method never adds an account with an empty id.
        if (!TextUtils.isEmpty(account)) {
            addAccount(new StatLbsAccount(account, accountType));
        }
    }

    /**
     * 删除用户账号
     * 
     * @param acct
     *            - 账号
     */
    public void removeAccount(StatLbsAccount acct) {
        if (acct != null) {
            // List.remove drops the first equal element; because addAccount keeps pairs unique,
            // that is the only match.
            accountList.remove(acct);
        }
    }

    /**
     * 删除用户账号
     * 
     * @param account
     *            账号ID
     * @param accountType
     *            账号类型
     */
    public void removeAccount(String account, int accountType) {
        if (!TextUtils.isEmpty(account)) {
            removeAccount(new StatLbsAccount(account, accountType));
        }
    }

    /**
     * 清空账号列表
     */
    public void clearAccountList() {
        accountList.clear();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same three fields equals compares, keeping the equals and hashCode contract.
        result = prime * result
                + ((accountList == null) ? 0 : accountList.hashCode());
        result = prime * result + ((userAttr == null) ? 0 : userAttr.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StatUser other = (StatUser) obj;
        if (accountList == null) {
            if (other.accountList != null) {
                return false;
            }
        } else if (!accountList.equals(other.accountList)) {
            return false;
        }
        if (userAttr == null) {
            if (other.userAttr != null) {
                return false;
            }
        } else if (!userAttr.equals(other.userAttr)) {
            return false;
        }
        if (uuid == null) {
            if (other.uuid != null) {
                return false;
            }
        } else if (!uuid.equals(other.uuid)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "StatUser [location=" + location + ", ext=" + ext + ", uuid="
                + uuid + ", index=" + index + ", distance=" + distance
                + ", accountList=" + accountList + ", lastUpdateTime="
                + lastUpdateTime + ", userAttr=" + userAttr + "]";
    }

}
