// Stand-in for the cretin auto-update library's DownloadInfo (not served here): the new version the update dialog describes.
package com.cretin.www.cretinautoupdatelibrary.model;

public class DownloadInfo {
    private String apkUrl;
    private long fileSize;
    private int prodVersionCode;
    private String prodVersionName;
    private int forceUpdateFlag;
    private String updateLog;

    public DownloadInfo setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadInfo setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public DownloadInfo setProdVersionCode(int prodVersionCode) {
        this.prodVersionCode = prodVersionCode;
        return this;
    }

    public DownloadInfo setProdVersionName(String prodVersionName) {
        this.prodVersionName = prodVersionName;
        return this;
    }

    /** Not checked: the stand-in downloads nothing itself. */
    public DownloadInfo setMd5Check(String md5Check) {
        return this;
    }

    /** 0: the user may put the update off; anything else: the update is forced. */
    public DownloadInfo setForceUpdateFlag(int forceUpdateFlag) {
        this.forceUpdateFlag = forceUpdateFlag;
        return this;
    }

    public DownloadInfo setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getProdVersionCode() {
        return prodVersionCode;
    }

    public String getProdVersionName() {
        return prodVersionName;
    }

    public int getForceUpdateFlag() {
        return forceUpdateFlag;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
