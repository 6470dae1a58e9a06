/*
 * Holds a user's gender code and an age range, used as a neighbor filter and as profile data. It
 * writes a compact JSON whose keys "1", "2" and "3" carry gender, begin age and end age as
 * strings, and its string constructor reads that form back. Zero means unknown or unset for every
 * field, so zero values are omitted on output and missing keys read back as 0. Equality and
 * hashing cover the three numbers only, not ext.
 */
package com.tencent.stat.lbs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUserAttr implements Serializable {

    public static final int UNKNOW = 0;

    /**
     * 1:男
     */
    public static final int MALE = 1;

    /**
     * 2:女
     */
    public static final int FEMALE = 2;

    /**
     * Meant to hold UNKNOW, MALE or FEMALE; setGender stores any int it is given.
     */
    private int gender = UNKNOW;

    private int beginAge = 0;

    private int endAge = 0;

    private JSONObject ext = null;

    public StatUserAttr() {
    }

    public StatUserAttr(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // Values are read as text and converted, so {"1":"2"} yields FEMALE; a non-numeric
            // value throws, is printed, and leaves that field and the later ones at 0.
            this.gender = Integer.valueOf(jobj.optString("1", "0"));
            this.beginAge = Integer.valueOf(jobj.optString("2", "0"));
            this.endAge = Integer.valueOf(jobj.optString("3", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getExt() {
        return ext;
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }

    private boolean isValidAge(int age) {
        // Accepts 0 to 150 inclusive; outside that range the setters return false and keep the old
        // value.
        if (age < 0 || age > 150) {
            return false;
        }
        return true;
    }

    public int getBeginAge() {
        return beginAge;
    }

    /**
     * The result reports whether the age was stored, e.g. setBeginAge(-1) returns false and leaves
     * beginAge unchanged.
     */
    public boolean setBeginAge(int beginAge) {
        if (isValidAge(beginAge)) {
            this.beginAge = beginAge;
            return true;
        }
        return false;
    }

    public int getEndAge() {
        return endAge;
    }

    public boolean setEndAge(int endAge) {
        if (isValidAge(endAge)) {
            this.endAge = endAge;
            return true;
        }
        return false;
    }

    public JSONObject toJsonObject() {
        JSONObject jobj = new JSONObject();
        try {
            // Zero fields are left out and read back as 0, keeping the round trip exact: unknown
            // gender, beginAge 20 and endAge 150 give {"2":"20","3":"150"}.
            if (UNKNOW != gender) {
                jobj.put("1", gender + "");
            }
            if (UNKNOW != beginAge) {
                jobj.put("2", beginAge + "");
            }
            if (UNKNOW != endAge) {
                jobj.put("3", endAge + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    @Override
    public String toString() {
        return "StatUserAttr [gender=" + gender + ", beginAge=" + beginAge
                + ", endAge=" + endAge + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + beginAge;
        result = prime * result + endAge;
        result = prime * result + gender;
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
        StatUserAttr other = (StatUserAttr) obj;
        if (beginAge != other.beginAge) {
            return false;
        }
        if (endAge != other.endAge) {
            return false;
        }
        if (gender != other.gender) {
            return false;
        }
        return true;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

}
