/*
 * Contract for a request that reports its results to an INetWorkListener.
 */
package com.open.appwall.network;

public interface INetWork {

    void request(INetWorkListener listener);

}
