/*
 * Holds the client version, CPU id, device tag, phase and flags sent as the sync metadata.
 */
package oracle.opensync.ose;

class MData implements Opcodes {

    static final int BACKGROUND = 0x08;
    static final int PROCESS_CLI_VERS = 0x20;


    String ver;
    String cpuId;
    String devTag;
    int phase;
    int flags;


    MData() {
        ver = "3.00";
        cpuId = "oracle.lite.sync.m68k";
        devTag = "SQLiteJava.UTF8";
        phase = 1;
        flags = 0;
    }


    /**
     * Each string counts its length plus three more; with the defaults that is 7 + 24 + 18, plus
     * 8, for 57.
     */
    int length() {
        return ver.length()
              + 0x1 + 0x2
              + cpuId.length()
              + 0x1 + 0x2
              + devTag.length()
              + 0x1 + 0x2
              + 0x8;
    }


}
