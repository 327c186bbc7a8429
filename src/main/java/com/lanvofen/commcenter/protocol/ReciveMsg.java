/*
 * Empty base class; the fixed serialVersionUID keeps serialized messages readable after the class
 * changes.
 */
package com.lanvofen.commcenter.protocol;

import java.io.Serializable;

/**
 * A message pushed by the server, as decoded by ProtocolInterface.decodeRecivePacket.
 */
public class ReciveMsg implements Serializable {
    private static final long serialVersionUID = 1L;
}
