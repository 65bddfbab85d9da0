/*
 * Holds one page of a customer's resource-package query result, with paging counters, totals, and
 * one nested detail record. Both classes are mutable beans whose setters keep values as given.
 */
package com.melvelia.sdk.core;

/**
 * resPackDetail is a single object rather than a list, so each instance carries at most one
 * package's detail.
 */
public final class ResPackInfo {
  /* 服务代码 */
  private String servCode;
  /* 当前页 */
  private int curPage;
  /* 总页数 */
  private int totalPage;
  /* 当前可用容量总数 */
  private float totalAvailCapacity;
  /* 资源包总数量 */
  private int totalNum;
  /* 资源包详情 */
  private ResPackDetail resPackDetail;

  public String getServCode() {
    return servCode;
  }

  public void setServCode(String servCode) {
    this.servCode = servCode;
  }

  /**
   * curPage and totalPage are plain ints; nothing here keeps curPage between 1 and totalPage or
   * rejects zero or negative values.
   */
  public int getCurPage() {
    return curPage;
  }

  public void setCurPage(int curPage) {
    this.curPage = curPage;
  }

  public int getTotalPage() {
    return totalPage;
  }

  public void setTotalPage(int totalPage) {
    this.totalPage = totalPage;
  }

  /**
   * totalAvailCapacity is a float, so very large totals lose precision beyond about seven
   * significant digits.
   */
  public float getTotalAvailCapacity() {
    return totalAvailCapacity;
  }

  public void setTotalAvailCapacity(float totalAvailCapacity) {
    this.totalAvailCapacity = totalAvailCapacity;
  }

  public int getTotalNum() {
    return totalNum;
  }

  public void setTotalNum(int totalNum) {
    this.totalNum = totalNum;
  }

  public ResPackDetail getResPackDetail() {
    return resPackDetail;
  }

  public void setResPackDetail(ResPackDetail resPackDetail) {
    this.resPackDetail = resPackDetail;
  }

  /**
   * resPackDetail is printed through its own toString, or as "null" when it was never set.
   */
  @Override
  public String toString() {
    return "ResPackInfo{"
        + "servCode='"
        + servCode
        + '\''
        + ", curPage="
        + curPage
        + ", totalPage="
        + totalPage
        + ", totalAvailCapacity="
        + totalAvailCapacity
        + ", totalNum="
        + totalNum
        + ", resPackDetail="
        + resPackDetail
        + '}';
  }

  /**
   * Declared static, so a detail can be built and filled without any ResPackInfo instance. Its
   * fields describe one package: identifiers, a status code, four capacity figures and a validity
   * window.
   */
  public static class ResPackDetail {
    /* 实例号 */
    private String instanceNum;
    /* 商品代码 */
    private String goodsCode;
    /* 具体服务 */
    private String resItem;
    /* 资源包状态 */
    private int resPackStatus;
    /* 总容量 */
    private float totalCapacity;
    /* 可用容量 */
    private float availCapacity;
    /* 冻结容量 */
    private float frozenCapacity;
    /* 已使用的 */
    private float usedCapacity;
    /* 资源包有效期的起始时间 */
    private long startTime;
    /* 资源包有效期的终止时间 */
    private long endTime;

    public String getInstanceNum() {
      return instanceNum;
    }

    public void setInstanceNum(String instanceNum) {
      this.instanceNum = instanceNum;
    }

    public String getGoodsCode() {
      return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
      this.goodsCode = goodsCode;
    }

    public String getResItem() {
      return resItem;
    }

    public void setResItem(String resItem) {
      this.resItem = resItem;
    }

    public int getResPackStatus() {
      return resPackStatus;
    }

    public void setResPackStatus(int resPackStatus) {
      this.resPackStatus = resPackStatus;
    }

    public float getTotalCapacity() {
      return totalCapacity;
    }

    public void setTotalCapacity(float totalCapacity) {
      this.totalCapacity = totalCapacity;
    }

    public float getAvailCapacity() {
      return availCapacity;
    }

    public void setAvailCapacity(float availCapacity) {
      this.availCapacity = availCapacity;
    }

    public float getFrozenCapacity() {
      return frozenCapacity;
    }

    public void setFrozenCapacity(float frozenCapacity) {
      this.frozenCapacity = frozenCapacity;
    }

    public float getUsedCapacity() {
      return usedCapacity;
    }

    public void setUsedCapacity(float usedCapacity) {
      this.usedCapacity = usedCapacity;
    }

    public long getStartTime() {
      return startTime;
    }

    public void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    public long getEndTime() {
      return endTime;
    }

    public void setEndTime(long endTime) {
      this.endTime = endTime;
    }

    @Override
    public String toString() {
      return "ResPackDetail{"
          + "instanceNum='"
          + instanceNum
          + '\''
          + ", goodsCode='"
          + goodsCode
          + '\''
          + ", resItem='"
          + resItem
          + '\''
          + ", resPackStatus="
          + resPackStatus
          + ", totalCapacity="
          + totalCapacity
          + ", availCapacity="
          + availCapacity
          + ", frozenCapacity="
          + frozenCapacity
          + ", usedCapacity="
          + usedCapacity
          + ", startTime="
          + startTime
          + ", endTime="
          + endTime
          + '}';
    }
  }
}
