package com.norlanex.mdt.core.bean;

import android.util.SparseArray;

import java.util.Map;

/**
 * The ad SDK config: timeouts, hosts, mediations, placements and instances.
 */
public class Config {
    private int tg;
    private int preloadTimeout;
    private int videoTimeout;
    private int stRate;
    private int at;
    private String atj;
    private int d;
    private String gtPlacementId;
    private Map<HostKey, String> hosts;
    private SparseArray<String> mediations;
    private Map<String, Placement> placements;
    private Map<String, Instance> instances;

    public void setTg(int tg) {
        this.tg = tg;
    }

    public void setPreloadTimeout(int preloadTimeout) {
        this.preloadTimeout = preloadTimeout;
    }

    public int getVideoTimeout() {
        return videoTimeout;
    }

    public void setVideoTimeout(int videoTimeout) {
        this.videoTimeout = videoTimeout;
    }

    public void setStRate(int stRate) {
        this.stRate = stRate;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public void setAtj(String atj) {
        this.atj = atj;
    }

    public int getD() {
        return d;
    }

    public void setD(int d) {
        this.d = d;
    }

    public String getGtPlacementId() {
        return gtPlacementId;
    }

    public void setGtPlacementId(String gtPlacementId) {
        this.gtPlacementId = gtPlacementId;
    }

    public void setHosts(Map<HostKey, String> hosts) {
        this.hosts = hosts;
    }

    public void setMediations(SparseArray<String> mediations) {
        this.mediations = mediations;
    }

    public Map<String, Placement> getPlacements() {
        return placements;
    }

    public void setPlacements(Map<String, Placement> placements) {
        this.placements = placements;
    }

    public Map<String, Instance> getInstances() {
        return instances;
    }

    public void setInstances(Map<String, Instance> instances) {
        this.instances = instances;
    }

    public String getHostByHostKey(HostKey key) {
        return hosts == null ? null : hosts.get(key);
    }

    public Placement getPlacement(String id) {
        return placements == null ? null : placements.get(id);
    }

    public Instance getInstance(String id) {
        return instances == null ? null : instances.get(id);
    }

}
