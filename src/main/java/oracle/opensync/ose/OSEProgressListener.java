/*
 * Callback receiving the current sync phase and a message count.
 */
package oracle.opensync.ose;

public interface OSEProgressListener
{
    int IDLE = 0;
    int PREPARE = 1;
    int SEND = 2;
    int RECEIVE = 3;
    int PROCESS = 4;

    void progress(int phase, int msgs);
}
