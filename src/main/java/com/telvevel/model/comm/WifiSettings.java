package com.telvevel.model.comm;

/**
 * Holds the address, port and status of one TCP connection.
 */
public class WifiSettings {
    //WIFI
    String name;
    String address;
    int port;

    int status; // 1 - connected , 0 - disconnected, 2 - connecting
}
