package oracle.opensync.syncagent;

import oracle.opensync.util.StringList;

/**
 * Callback interface for FormBG.
 */
public interface FormApp {
    /**
     * Invokes runnable in UI thread.
     * 
     * @param r runnable
     */
    void invoke(Runnable r);

    /**
     * Sets agent status. Called as the result of agent status change.
     * 
     * @param status agent status
     */
    void setAgentStatus(String status);

    /**
     * Displays "In Progress" in apply status area.
     */
    void setApplyInProgress();

    /**
     * Sets apply status area.
     * 
     * @param status apply operation status
     * @param endTime end time as string, formatted
     */
    void setApplyStatus(String status, String endTime);

    /**
     * Displays "In Progress" in compose status area.
     */
    void setComposeInProgress();

    /**
     * Sets compose status area.
     * 
     * @param status compose operation status
     * @param endTime end time as string, formatted
     */
    void setComposeStatus(String status, String endTime);

    /**
     * Sets databases list. Called as the result of agent status change.
     * 
     * @param dbs databases
     * @param selection selected DB index
     */
    void setDatabaseList(StringList dbs, int selection);

    /**
     * Sets info in network status details area. Called as the result of
     * network status change.
     * 
     * @param name network name
     * @param speed network speed, as formatted string
     */
    void setNetworkStatus(String name, String speed);

    /**
     * Sets info in power status details area. Called as the result of
     * power status change.
     * 
     * @param power status (e.g. 59%)
     */
    void setPowerStatus(String power);

    /**
     * Sets UI object.
     * 
     * @param ui BGUI ui
     */
    void setUI(BGUI ui);

    /**
     * Displays "In Progress" in sync status area.
     */
    void setSyncInProgress();

    /**
     * Sets sync status area.
     * 
     * @param status sync operation status
     * @param endTime end time as string, formatted
     */
    void setSyncStatus(String status, String endTime);

    /**
     * Shows agent details form.
     * 
     * @param statusName status name
     * @param clientId client ID
     * @param pid process ID as string
     * @param netName network name
     * @param netSpeed network speed as string, formatted
     * @param batPower battery power (e.g. as 59%)
     */
    void showAgentDetails(String statusName, String clientId, String pid, 
        String netName, String netSpeed, String batPower);

    /**
     * Shows apply details form.
     * 
     * @param stateName apply status name
     * @param dbName database name
     * @param startTime start time, formatted
     * @param endTime end time, formatted
     * @param error error, if encountered during apply
     */
    void showApplyDetails(String stateName, String dbName, String startTime, 
        String endTime, String error);

    /**
     * Shows compose details form.
     * 
     * @param stateName compose status name
     * @param dbName database name
     * @param startTime start time, formatted
     * @param endTime end time, formatted
     * @param prio priority
     * @param error error, if encountered during compose
     */
    void showComposeDetails(String stateName, String dbName, String startTime, 
        String endTime, String prio, String error);

    /**
     * Shows error info.
     * 
     * @param name exception class name
     * @param msg message 
     * @param text text as string
     */
    void showError(String name, String msg, String text);

    /**
     * Shows main form. 
     */
    void showMainForm();

    /**
     * Shows sync details.
     * 
     * @param stateName sync status name
     * @param startTime start time, formatted
     * @param endTime end time, formatted
     * @param prio sync priority, string
     * @param pubs publications being synchronized, list of names 
     * @param error error, if encountered during sync
     */
    void showSyncDetails(String stateName, String startTime, String endTime, 
        String prio, String pubs, String error);
}
