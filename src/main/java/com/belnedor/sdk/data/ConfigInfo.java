/*
 * Carries one game's server-side configuration as a plain mutable bean. The constructor fixes the
 * service URL, app id and coop id, and each remaining value is written and read through its own
 * setter and getter. The other int fields are switches for third-party login, forum, registration,
 * login, payment, real-name and notice entries, and each starts at 0 until a setter changes it.
 * Nothing here validates or synchronises, so whatever a setter receives, including a null string,
 * comes back unchanged from the matching getter.
 */
package com.belnedor.sdk.data;

import java.util.ArrayList;

public class ConfigInfo {

    /**
     * Field initialisers run before the constructor body, so URL_GAMESERVICE, APPID and COOPID
     * briefly hold these defaults and are then overwritten by the constructor arguments.
     */
    private String URL_GAMESERVICE = "";
    private int APPID = 0;
    private int COOPID = 0;
    /**
     * Third-party app credentials start as empty strings, and nothing here checks that they are
     * filled before use.
     */
    private String SINA_APPID = "";
    private String SINA_APPSECRET = "";
    private String QQ_APPID = "";
    private String QQ_APPSECRET = "";
    private int THIRDSTATUS = 0;//第三方登录网页进入总开关
    private int QQ_LOGIN_STATUS = 0;//是否支持qq登录
    private int WEIBO_LOGIN_STATUS = 0;//是否支持新浪微博登录
    private int WEIXIN_LOGIN_STATUS = 0;//是否支持微信登录
    private int BBS = 0;//是否显示论坛
    private int MOREAPP = 0;//是否显示更多游戏
    private int MANAGE = 0;//是否开启账号管理
    private int PLAYLOG = 0;//是否开启游戏中心
    private int PACK = 0;//是否开启兑换中心
    private int CLOSEREG = 0;//是否开启关闭注册入口
    private int CLOSELOGIN = 0;//是否开启关闭登陆入口
    private int CLOSEPAY = 0;//是否开启关闭支付入口
    private int ISCHECK = 0;
    private int ISUSEONEREGISTER = 0;//一键注册入口
    private int ISUSEPHONEREGISTER = 0;//手机号注册入口
    private int ISSHIMING = 0;//是否开启实名通道
    private int ISOPENSHIMING = 0;//强制实名
    private int GONG_GAO_STATUS = 0;//公告
    /**
     * Holds the notice address read by getGongGaoUrl; it is independent of GONG_GAO_STATUS, so a
     * URL can be set while the status stays 0.
     */
    private String GONG_GAO_URL = "";
    private String KEFU = "";

    /**
     * The parameter names shadow the fields, so the this. prefix is what makes each assignment
     * reach the field rather than reassign the parameter.
     */
    public ConfigInfo(String URL, int APPID, int COOPID) {
        this.URL_GAMESERVICE = URL;
        this.APPID = APPID;
        this.COOPID = COOPID;
    }

    public String getURL_GAMESERVICE() {
        return URL_GAMESERVICE;
    }

    public void setURL_GAMESERVICE(String URL_GAMESERVICE) {
        this.URL_GAMESERVICE = URL_GAMESERVICE;
    }

    public int getAPPID() {
        return APPID;
    }

    public void setAPPID(int APPID) {
        this.APPID = APPID;
    }

    public int getCOOPID() {
        return COOPID;
    }

    public void setCOOPID(int COOPID) {
        this.COOPID = COOPID;
    }

    public String getSINA_APPID() {
        return SINA_APPID;
    }

    /**
     * Real-name settings live in two separate ints, ISSHIMING and ISOPENSHIMING, each with its own
     * setter, and setting one never changes the other.
     */
    public void setISSHIMING(int isshiming) {
        this.ISSHIMING = isshiming;
    }

    public int getISSHIMING() {
        return this.ISSHIMING;
    }

    public void setISOPENSHIMING(int isopenshiming) {
        this.ISOPENSHIMING = isopenshiming;
    }

    public void setGongGaoStatus(int status) {
        this.GONG_GAO_STATUS = status;
    }

    public int getGongGaoStatus() {
        return this.GONG_GAO_STATUS;
    }

    public void setGongGaoUrl(String url) {
        this.GONG_GAO_URL = url;
    }

    public String getGongGaoUrl() {
        return this.GONG_GAO_URL;
    }


    public int getISOPENSHIMING() {
        return this.ISOPENSHIMING;
    }

    public void setSINA_APPID(String SINA_APPID) {
        this.SINA_APPID = SINA_APPID;
    }

    public String getSINA_APPSECRET() {
        return SINA_APPSECRET;
    }

    public void setSINA_APPSECRET(String SINA_APPSECRET) {
        this.SINA_APPSECRET = SINA_APPSECRET;
    }

    public String getQQ_APPID() {
        return QQ_APPID;
    }

    public void setQQ_APPID(String QQ_APPID) {
        this.QQ_APPID = QQ_APPID;
    }

    public String getQQ_APPSECRET() {
        return QQ_APPSECRET;
    }

    public void setQQ_APPSECRET(String QQ_APPSECRET) {
        this.QQ_APPSECRET = QQ_APPSECRET;
    }

    public int getISCHECK() {
        return ISCHECK;
    }

    public void setISCHECK(int ISCHECK) {
        this.ISCHECK = ISCHECK;
    }

    public int getTHIRDSTATUS() {
        return THIRDSTATUS;
    }

    public void setTHIRDSTATUS(int THIRDSTATUS) {
        this.THIRDSTATUS = THIRDSTATUS;
    }

    public int getQQ_LOGIN_STATUS() {
        return QQ_LOGIN_STATUS;
    }

    public void setQQ_LOGIN_STATUS(int QQ_LOGIN_STATUS) {
        this.QQ_LOGIN_STATUS = QQ_LOGIN_STATUS;
    }

    public int getWEIBO_LOGIN_STATUS() {
        return WEIBO_LOGIN_STATUS;
    }

    public void setWEIBO_LOGIN_STATUS(int WEIBO_LOGIN_STATUS) {
        this.WEIBO_LOGIN_STATUS = WEIBO_LOGIN_STATUS;
    }

    public int getWEIXIN_LOGIN_STATUS() {
        return WEIXIN_LOGIN_STATUS;
    }

    public void setWEIXIN_LOGIN_STATUS(int WEIXIN_LOGIN_STATUS) {
        this.WEIXIN_LOGIN_STATUS = WEIXIN_LOGIN_STATUS;
    }

    public int getBBS() {
        return BBS;
    }

    public void setBBS(int bbs) {
        this.BBS = bbs;
    }

    public int getMOREAPP() {
        return MOREAPP;
    }

    public void setMOREAPP(int moreapp) {
        this.MOREAPP = moreapp;
    }

    public int getMANAGE() {
        return MANAGE;
    }

    public void setMANAGE(int manage) {
        this.MANAGE = manage;
    }

    public int getPLAYLOG() {
        return PLAYLOG;
    }

    public void setPLAYLOG(int playlog) {
        this.PLAYLOG = playlog;
    }

    public int getPACK() {
        return PACK;
    }

    public int getCLOSEREG() {
        return CLOSEREG;
    }

    public int getCLOSELOGIN() {
        return CLOSELOGIN;
    }

    public int getCLOSEPAY() {
        return CLOSEPAY;
    }

    /**
     * The setters for PACK and the three CLOSE flags store any int, not only 0 or 1, and the
     * getters hand back exactly that value.
     */
    public void setPACK(int pack) {
        this.PACK = pack;
    }

    public void setCLOSEREG(int closereg) {
        this.CLOSEREG = closereg;
    }

    public void setCLOSELOGIN(int closelogin) {
        this.CLOSELOGIN = closelogin;
    }

    public void setCLOSEPAY(int closepay) {
        this.CLOSEPAY = closepay;
    }

    public int getISUSEONEREGISTER() {
        return this.ISUSEONEREGISTER;
    }

    public void setISUSEONEREGISTER(int isuseoneregister) {
        this.ISUSEONEREGISTER = isuseoneregister;
    }

    public int getISUSEPHONEREGISTER() {
        return this.ISUSEPHONEREGISTER;
    }

    public void setISUSEPHONEREGISTER(int isusephoneregister) {
        this.ISUSEPHONEREGISTER = isusephoneregister;
    }

    public String getKEFU() {
        return KEFU;
    }

    public void setKEFU(String kefu) {
        // The parameter is lower-case, so the bare KEFU here already names the field and needs no
        // this. prefix.
        KEFU = kefu;
    }

    /**
     * Builds a fresh list on every call, so a caller may sort or modify it without affecting later
     * callers; static final means a subclass cannot hide it.
     */
    public static final ArrayList<String> getCountryCodes() {
        ArrayList<String> codes = new ArrayList<String>();
        // The order is fixed: index 0 holds "886" and index 1 holds "86".
        codes.add("886");   // 中国台湾
        codes.add("86");    // 中国
        return codes;
    }
}
