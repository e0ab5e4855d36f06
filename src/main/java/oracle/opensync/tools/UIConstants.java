/*
 * Integer identifiers in two ranges: labels and the menu item from 13000 to 13008, and stage names
 * from 13020 to 13024.
 */
package oracle.opensync.tools;

public interface UIConstants
{
	static final int USERNAME_LABEL = 13000;
	static final int PASSWORD_LABEL = 13001;
	static final int SAVE_PASSWORD_LABEL = 13002;
	static final int SERVER_LABEL = 13003;
	static final int TITLE_LABEL = 13004;
	static final int SYNC_BUTTON_LABEL = 13005;
	static final int SYNC_PROGRESS_BAR_LABEL = 13006;
	static final int CANCEL_BUTTON_LABEL = 13007;
	static final int SYNC_AGENT_MENU_ITEM = 13008;
	static final int PREPARE_STAGE = 13020;
	static final int SEND_STAGE = 13021;
	static final int RECEIVE_STAGE = 13022;
	static final int PROCESS_STAGE = 13023;
	static final int UNKNOWN_STAGE = 13024;
}
