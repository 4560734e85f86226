/*
 * An empty class that holds no code.
 */
package com.alnedex.datasdk.network;

public class HttpTool {}
