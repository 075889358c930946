/*
 * Holds base-station parameters as a plain bean: setters store values without checks, and the int
 * fields start at 0. MCC and MNC are strings, which keeps leading zeros, so an MNC of "00" stays
 * "00" where an int would give 0.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf.request;

/**
 * 基站参数
 */
public class KDXFCsInfoEntity {

    /**
     * 移动国家代码（中国为460）
     */
    private String mMCC;
    /**
     * 移动网络号码（中国移动为00，中国联通为01）
     */
    private String mMNC;
    /**
     * 网络类型
     */
    private int mPType;
    /**
     * 基站编号
     */
    private int mCId;
    /**
     * 位置区域码
     */
    private int mLac;
    /**
     * 物理小区识别码
     */
    private int mSId;
    /**
     * 系统编号
     * <p>
     * CDMA 专属参数
     */
    private int mBId;
    /**
     * 网络编号
     * <p>
     * CDMA 专属参数
     */
    private int mNId;

    public String getMCC() {
        return mMCC;
    }

    /**
     * Any string is accepted; no length or digit check is made.
     */
    public void setMCC(String MCC) {
        this.mMCC = MCC;
    }

    public String getMNC() {
        return mMNC;
    }

    public void setMNC(String MNC) {
        this.mMNC = MNC;
    }

    public int getPType() {
        return mPType;
    }

    public void setPType(int PType) {
        this.mPType = PType;
    }

    public int getCId() {
        return mCId;
    }

    public void setCId(int CId) {
        this.mCId = CId;
    }

    public int getLac() {
        return mLac;
    }

    public void setLac(int lac) {
        this.mLac = lac;
    }

    public int getSId() {
        return mSId;
    }

    public void setSId(int SId) {
        this.mSId = SId;
    }

    public int getBId() {
        return mBId;
    }

    public void setBId(int BId) {
        this.mBId = BId;
    }

    public int getNId() {
        return mNId;
    }

    public void setNId(int NId) {
        this.mNId = NId;
    }
}
