/*
 * Serializable data holder: an sn and ext string plus a list of server addresses, each with ip,
 * port, protocol and apply fields.
 */
package com.lanvofen.commcenter.service;

import java.io.Serializable;
import java.util.List;

public class AuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String sn;
    public String ext;
    public List<ServerAddress> serverAddress;
    
    static public class ServerAddress{
        public String ip;
        public int port;
        public String protocol;
        public String apply;
    }
}
