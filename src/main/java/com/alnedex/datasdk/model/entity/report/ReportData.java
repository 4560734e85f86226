package com.alnedex.datasdk.model.entity.report;

import com.alnedex.datasdk.model.entity.common.CommonParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报数据
 * One upload to the report endpoint: the common values at the time the events were drained, and
 * the events as a JSON array string. A failed upload is stored as it is (DataSDKDB report_data) and
 * sent again later; id is its row id then, 0 before it is stored.
 */
public class ReportData {

    public final int id;
    public final int version;
    public final String productId;
    public final String promotion;
    public final String fuid;
    public final String uid;
    public final String appVer;
    public final String sdkVer;
    public final String apiVer;
    public final String tk;
    public final String reportTime;
    public final String network;
    public final int sid;
    public final int seq;
    public final String imei;
    public final String aid;
    public final String brand;
    public final String model;
    public final String osv;
    public final String platform;
    public final String language;
    public final String appLan;
    public final String mcc;
    public final String mnc;
    public final String nmcc;
    public final String nmnc;
    public final String upack;
    public final String referrer;
    public final String data;

    private ReportData(Builder builder) {
        this.id = builder.id;
        this.version = builder.version;
        this.productId = builder.productId;
        this.promotion = builder.promotion;
        this.fuid = builder.fuid;
        this.uid = builder.uid;
        this.appVer = builder.appVer;
        this.sdkVer = builder.sdkVer;
        this.apiVer = builder.apiVer;
        this.sid = builder.sid;
        this.seq = builder.seq;
        this.imei = builder.imei;
        this.aid = builder.aid;
        this.brand = builder.brand;
        this.model = builder.model;
        this.osv = builder.osv;
        this.platform = builder.platform;
        this.language = builder.language;
        this.appLan = builder.appLan;
        this.mcc = builder.mcc;
        this.mnc = builder.mnc;
        this.nmcc = builder.nmcc;
        this.nmnc = builder.nmnc;
        this.upack = builder.upack;
        this.referrer = builder.referrer;
        this.data = builder.data;
        // Time, network and token are those of the sending, so a stored report is signed anew
        // when it is sent again.
        this.reportTime = String.valueOf(System.currentTimeMillis() / 1000);
        this.network = CommonParams.getInstance().getNetwork();
        this.tk = CommonParams.getInstance().signReport(uid, reportTime);
    }

    /**
     * The form posted to the report endpoint, one field per column.
     */
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(version));
        params.put("product_id", productId);
        params.put("promotion", promotion);
        params.put("fuid", fuid);
        params.put("uid", uid);
        params.put("app_ver", appVer);
        params.put("sdk_ver", sdkVer);
        params.put("api_ver", apiVer);
        params.put("tk", tk);
        params.put("report_time", reportTime);
        params.put("network", network);
        params.put("sid", String.valueOf(sid));
        params.put("seq", String.valueOf(seq));
        params.put("imei", imei);
        params.put("aid", aid);
        params.put("brand", brand);
        params.put("model", model);
        params.put("osv", osv);
        params.put("platform", platform);
        params.put("language", language);
        params.put("app_lan", appLan);
        params.put("mcc", mcc);
        params.put("mnc", mnc);
        params.put("nmcc", nmcc);
        params.put("nmnc", nmnc);
        params.put("upack", upack);
        params.put("referrer", referrer);
        params.put("data", data);
        return params;
    }

    @Override
    public String toString() {
        return "ReportData{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", sid=" + sid +
                ", seq=" + seq +
                ", reportTime='" + reportTime + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Builder {
        private final int id;
        private final int version;
        private final String productId;
        private final String promotion;
        private final String uid;
        private final String appVer;
        private final String apiVer;
        private final int sid;
        private final int seq;
        private final String imei;
        private final String aid;
        private final String brand;
        private final String model;
        private final String platform;
        private final String appLan;
        private final String upack;
        private final String data;
        private String fuid;
        private String sdkVer;
        private String osv;
        private String language;
        private String mcc;
        private String mnc;
        private String nmcc;
        private String nmnc;
        private String referrer;

        public Builder(int id, int version, String productId, String promotion, String uid, String appVer,
                       String apiVer, int sid, int seq, String imei, String aid, String brand, String model,
                       String platform, String appLan, String upack, String data) {
            this.id = id;
            this.version = version;
            this.productId = productId;
            this.promotion = promotion;
            this.uid = uid;
            this.appVer = appVer;
            this.apiVer = apiVer;
            this.sid = sid;
            this.seq = seq;
            this.imei = imei;
            this.aid = aid;
            this.brand = brand;
            this.model = model;
            this.platform = platform;
            this.appLan = appLan;
            this.upack = upack;
            this.data = data;
        }

        public Builder setFuid(String fuid) {
            this.fuid = fuid;
            return this;
        }

        public Builder setSdkVer(String sdkVer) {
            this.sdkVer = sdkVer;
            return this;
        }

        public Builder setOsv(String osv) {
            this.osv = osv;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setMcc(String mcc) {
            this.mcc = mcc;
            return this;
        }

        public Builder setMnc(String mnc) {
            this.mnc = mnc;
            return this;
        }

        public Builder setNmcc(String nmcc) {
            this.nmcc = nmcc;
            return this;
        }

        public Builder setNmnc(String nmnc) {
            this.nmnc = nmnc;
            return this;
        }

        public Builder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public ReportData build() {
            return new ReportData(this);
        }
    }
}
