package com.telvevel.commsetup.wifi;

/**
 * Wifi Topologies.
 * 
 * 
 */
public enum WifiTopology { Client, Server }
