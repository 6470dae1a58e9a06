package com.tencent.stat.lbs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户属性类<br>
 * 目的是进行过滤查询。<br>
 */
public class StatUserAttr implements Serializable {

	public static final int UNKNOW = 0;
	public static final int FEMALE = 1;
	public static final int MALE = 2;
	/** 性别，取值StatUserAttr#UNKNOW,StatUserAttr#MALE,StatUserAttr#FEMALE **/
	private int gender = UNKNOW;
	/** 开始年龄 **/
	private int beginAge = 0;
	/** 结束年龄 **/
	private int endAge = 0;
	private JSONObject ext = null;

	public StatUserAttr() {
	};

	public StatUserAttr(String userAttr) {
		try {
			JSONObject obj = new JSONObject(userAttr);
			this.gender = Integer.valueOf(obj.opt("1").toString());
			this.beginAge = Integer.valueOf(obj.opt("2").toString());
			this.endAge = Integer.valueOf(obj.opt("3").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取扩展属性的JSONOBJECT */
	public JSONObject getExt() {
		return ext;
	}

	/** 设置扩展属性，格式为JSONObject(例如：{"key1":"value"}) **/
	public void setExt(JSONObject ext) {
		this.ext = ext;
	}

	private boolean isValidAge(int age) {
		return age >= 0 && age <= 150;
	}

	public int getBeginAge() {
		return beginAge;
	}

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
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("1", this.gender + "");
			jsonObject.put("2", this.beginAge + "");
			jsonObject.put("3", this.endAge + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		return "StatUserAttr [gender=" + gender + ", beginAge=" + beginAge + ", endAge=" + endAge + "]";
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
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatUserAttr other = (StatUserAttr) obj;
		if (beginAge != other.beginAge)
			return false;
		if (endAge != other.endAge)
			return false;
		if (gender != other.gender)
			return false;
		return true;
	}

	/** 获取性别 **/
	public int getGender() {
		return gender;
	}

	/**
	 * 设置性别，取值StatUserAttr#UNKNOW,StatUserAttr#MALE,
	 * StatUserAttr#FEMALE
	 **/
	public void setGender(int gender) {
		this.gender = gender;
	}

}
