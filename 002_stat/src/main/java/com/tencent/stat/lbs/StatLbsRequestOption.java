package com.tencent.stat.lbs;

import android.text.TextUtils;

import java.util.Map;

public class StatLbsRequestOption extends Option
{
  /**
   * Defaults to 20; setLimit keeps it non-negative but zero is accepted.
   */
  private int limit = 20;
  private StatUserAttr filterUserAttr = null;
  private Map<String, String> ext = null;

  public static final int GPS_LEVEL_DEFAULT = 0;
  public static final int GPS_LEVEL_REQUEST = 1;
  public static final int GPS_LEVEL_NECESSARY = 2;
  /**
   * Holds one of the GPS_LEVEL constants, but the setter stores any int unchecked.
   */
  private int gpsLevel = 0;

  public StatUserAttr getFilterUserAttr()
  {
    return this.filterUserAttr;
  }

  public void setFilterUserAttr(StatUserAttr filterUserAttr) {
    this.filterUserAttr = filterUserAttr;
  }

  public Map<String, String> getExt() {
    return this.ext;
  }

  public void setExt(Map<String, String> ext) {
    this.ext = ext;
  }

  public int getLimit()
  {
    return this.limit;
  }

  // Negative limits are ignored.
  public void setLimit(int limit)
  {
    if (limit >= 0) {
      this.limit = limit;
    }
  }

  public int getGpsLevel()
  {
    return this.gpsLevel;
  }

  public void setGpsLevel(int gpsLevel)
  {
    this.gpsLevel = gpsLevel;
  }

  @Override
  public String getUrl()
  {
    // An empty or null url falls back to the built-in neighbor endpoint, so callers need not set
    // one.
    return TextUtils.isEmpty(this.url) ? "http://api.mta.qq.com:80/lbs/neighbor/v1" : this.url;
  }
}
