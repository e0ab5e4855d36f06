/*
 * Supplies the English text for numeric message codes used across the sync client: error reports,
 * sync agent notifications, and user-interface labels and states. The single constructor fills the
 * inherited contents array with Element pairs, each holding a code and a message template.
 * Negative codes carry error messages, grouped by the subsystem whose exceptions raise them.
 * Non-negative codes carry status notifications, state names and screen captions. Templates number
 * their substitution points from {0}; for example, in -10110 the failed file operation sits at {0}
 * and the file name at {1}.
 */
package oracle.opensync.i18n;

import oracle.opensync.ose.OSEExceptionConstants;
import oracle.opensync.syncagent.BGExceptionConstants;
import oracle.opensync.syncagent.BGMessageConstants;
import oracle.opensync.syncagent.BGUIConstants;
import oracle.opensync.tools.UIConstants;
import oracle.opensync.util.MessageBundle;
import oracle.opensync.util.UtilExceptionConstants;
import oracle.opensync.util.XMLExceptionConstants;

/**
 * Implementing the constant interfaces brings their code names into this class's scope. However,
 * the table below writes every code as a literal number, so a new or renumbered constant needs a
 * matching literal entry added here by hand.
 */
public class MainBundle extends MessageBundle implements UtilExceptionConstants, XMLExceptionConstants, OSEExceptionConstants, BGExceptionConstants, BGMessageConstants,
		BGUIConstants, UIConstants
{
	/**
	 * Each instance builds its own table when it is constructed, and nothing here is kept in a
	 * static field, so every new bundle allocates a fresh array and fresh Element objects.
	 */
	public MainBundle()
	{
		// Entries are grouped by subsystem under the section comments rather than sorted by code.
		// Within a group some codes appear out of numeric order, for example -12105 before -12102
		// and 13008 before 13006. Numbers skipped between neighbouring codes, such as -12049 to
		// -12100, have no entry in this table. Notification arguments are positional: in 12013 the
		// network name fills {0}, the speed in bits per second fills {1}, and the delay in
		// milliseconds fills {2}. Error texts ending in "see the cause" refer the reader to an
		// underlying cause instead of including its detail.
		contents = new Element[]
		{
			//UtilException and XMLException constants
			new Element(-10002, "Invalid base64 string"),
			new Element(-10003, "Invalid arguments specified for function \"{0}\""),
			new Element(-10005, "{0} is not supported"),
			new Element(-10101, "IO operation was canceled"),
			new Element(-10102, "Transport call \"{0}\" is out of sequence"),
			new Element(-10110, "File operation \"{0}\" failed on \"{1}\""),
			new Element(-10111, "Trying to write {0} bytes over the limit"),
			new Element(-10112, "Database operation failed, see the cause"),
			new Element(-10113, "Storage card is full or not accessible for database creation"),
			new Element(-10200, "Could not find attribute \"{0}\" at element \"{1}\""),
			new Element(-10206, "End element tag \"{0}\" does not match start element tag \"{1}\""),
			new Element(-10210, "Element \"{0}\" is not expected here, it should be under parent \"{1}\""),
			new Element(-10220, "Invalid attribute value \"{0}\" for attribute \"{1}\" of element \"{2}\""),
			new Element(-10221, "Unexpected text at element \"{0}\""),
			new Element(-10222, "Element \"{0}\" is invalid in this document"),
			new Element(-10223, "XML Writer call \"{0}\" is out of sequence"),
			new Element(-10224, "XML Writer output stream is not initialized"),
			new Element(-10225, "Invalid text \"{0}\" at element \"{1}\""),
			new Element(-10226, "Parser error, see the cause"),
			new Element(-10227, "Failed to create XML reader, see the cause"),

			//OSEException constants
			new Element(-12000, "Sync was canceled"),
			new Element(-12001, "Expecting opcode '{0}', received '{1}'"),
			new Element(-12002, "Could not find database \"{0}\""),
			new Element(-12003, "User is not specified and the last user was not saved"),
			new Element(-12004, "Password is not specified and was not saved for user \"{0}\""),
			new Element(-12005, "Received invalid record DML type {0}"),
			new Element(-12006, "Received invalid opcode '{0}'"),
			new Element(-12008, "{0} bytes for opcode '{1}' have not been read"),
			new Element(-12011, "Plugin has thrown an exception, see the cause"),
			new Element(-12012, "Invalid sync direction specified: {0}"),
			new Element(-12016, "Invalid transport type specified: {0}"),
			new Element(-12017, "Could not find plugin with id {0}"),
			new Element(-12018, "Got a record with blobs for a plugin not supporting blobs"),
			new Element(-12019, "Could not find publication \"{0}\""),
			new Element(-12021, "Could not find snapshot with id {0}"),
			new Element(-12023, "Snapshot with id {0} already exists"),
			new Element(-12024, "Opcode '{0}' was not expected at this time"),
			new Element(-12030, "Sent encryption id {0} + 1 does not match received {1}"),
			new Element(-12031, "Received erroneous unencrypted data"),
			new Element(-12032, "Received erroneous uncompressed data"),
			new Element(-12033, "URL is not specified and was not saved for user \"{0}\""),
			new Element(-12034, "Invalid encryption type specified: {0}"),
			new Element(-12035, "Unsuccessfull http response: {0} {1}"),
			new Element(-12038, "Server error, id = {0}: \"{1}\""),
			new Element(-12039, "Internal error has occured (see the cause)"),
			new Element(-12040, "Plugin is missing default database needed to create snapshot \"{0}\""),
			new Element(-12041, "Http Transport error has occurred (see the cause)"),
			new Element(-12042, "User Transport error has occurred (see the cause)"),
			new Element(-12043, "Could not find publication with id {0}"),
			new Element(-12044, "Could not find plugin class \"{0}\""),
			new Element(-12047, "Invalid priority specified: {0}"),
			new Element(-12048, "Failed to resume sending data"),
			new Element(-12049, "Failed to resume receiving data"),

			new Element(-12100, "Failed to initialize plugin class \"{0}\""),
			new Element(-12101, "Blank password is not allowed"),
			new Element(-12105, "User name cannot be blank"),
			new Element(-12102, "Publication id {0} for snapshot with id {1} does not match publication id {2} in the current transaction"),
			new Element(-12103, "Invalid string length {0} received in opcode '{1}'"),
			new Element(-12104, "Failed to get credentials from the server (the current credetials are invalid or missing)"),
			new Element(-12106, "Failed to connect to server at \"{0}\""),

			// SyncException constants
			new Element(-12500, "Compose of priority {0} has failed for database \"{1}\" (see the cause)"),
			new Element(-12501, "Sync of priority {0} has failed for publications \"{1}\" (see the cause)"),
			new Element(-12502, "Apply has failed for database \"{0}\" (see the cause)"),
			new Element(-12503, "Could not load rule \"{0}\" for publication \"{1}\" (see the cause)"),
			new Element(-12504, "Failed to evaluate rule \"{0}\" for publication \"{1}\""),
			new Element(-12505, "Network manager error has occured (see the cause)"),
			new Element(-12506, "Power manager error has occured (see the cause)"),
			new Element(-12507, "Internal error has occured (the cause may have more information)"),
			new Element(-12508, "Found platform rule \"{0}\" in non-platform database \"{1}\""),
			new Element(-12509, "Failed to establish dialup connection (see the cause)"),
			new Element(-12510, "Failed to process server notification of priority {0} for publication \"{1}\" (see the cause)"),
			new Element(-12513, "Invalid server notification received: \"{0}\""),
			new Element(-12516, "Operation not allowed because sync agent is in state \"{0}\""),
			new Element(-12518, "Invalid rule type: \"{0}\""),
			new Element(-12519, "Invalid rule subtype: \"{1}\""),
			new Element(-12520, "Invalid rule class: \"{0}\""),
			new Element(-12521, "Invalid rule subtype \"{0}\" for rule type \"{1}\""),
			new Element(-12522, "Invalid date format: \"{0}\""),
			new Element(-12523, "Invalid subtype \"{0}\" for an event rule"),
			new Element(-12524, "Invalid subtype \"{0}\" for a condition rule"),
			new Element(-12525, "Invalid type \"{0}\" for an event rule"),
			new Element(-12526, "Invalid type \"{0}\" for a condition rule"),
			new Element(-12527, "Query is missing for a SQL rule"),
			new Element(-12528, "Found duplicate platform databases: \"{0}\" and \"{1}\""),
			new Element(-12533, "Invalid status to wait for: {0}"),
			new Element(-12539, "Cannot start sync agent because it has been disabled"),
			new Element(-12540, "No background sync enabled publications were found on the client"),
			new Element(-12541, "Failed to evaluate rules for database \"{0}\" because it is locked by an application"),

			// Notification messages
			new Element(12000, "Sync agent has been started"),
			new Element(12001, "Sync agent has been stopped"),
			new Element(12002, "Sync agent has been paused"),
			new Element(12003, "Sync agent has been resumed"),
			new Element(12004, "Compose of priority {0} has started for database \"{1}\""),
			new Element(12005, "Compose of priority {0} has finished for database \"{1}\""),
			new Element(12006, "Sync of priority {0} has started for publications \"{1}\""),
			new Element(12007, "Sync of priority {0} has finished for publications \"{1}\""),
			new Element(12008, "Apply has started for database \"{0}\""),
			new Element(12009, "Apply has finished for database \"{0}\""),
			new Element(12010, "Server notification of priority {0} has been received for publication \"{1}\""),
			new Element(12011, "Network has changed from \"{0}\" to \"{1}\""),
			new Element(12013, "Evaluated network, name: \"{0}\", speed: {1} bps, delay: {2} ms"),

			new Element(12014, "Trace message: {0}"),

			// Java constants
			new Element(12012, "No network"),
			new Element(12014, "Unknown"),

			// Power manager messages
			new Element(12200, "Battery power is low ({0} %)"),
			new Element(12201, "Memory is low ({0} bytes available)"),

			// Sync manager UI constants
			new Element(12400, "Stopped"),
			new Element(12401, "Start Pending"),
			new Element(12402, "Running"),
			new Element(12403, "Pause Pending"),
			new Element(12404, "Paused"),
			new Element(12405, "Resume Pending"),
			new Element(12406, "Stop Pending"),

			new Element(12500, "Idle"),
			new Element(12501, "Prepare"),
			new Element(12502, "Send"),
			new Element(12503, "Receive"),
			new Element(12504, "Process"),
			new Element(12600, "None"),
			new Element(12601, "Succeeded"),
			new Element(12602, "Failed"),
			new Element(12603, "In Progress"),

			new Element(12604, "Status:"),
			new Element(12605, "Sync Agent Information"),
			new Element(12606, "Sync:"),
			new Element(12607, "Details"),
			new Element(12608, "Database:"),
			new Element(12609, "Compose:"),
			new Element(12610, "Apply:"),
			new Element(12611, "Refresh"),
			new Element(12612, "Hide"),
			new Element(12613, "Pause"),
			new Element(12614, "Resume"),
			new Element(12615, "Stop"),
			new Element(12616, "Oracle Sync Agent"),
			new Element(12617, "User Name:"),
			new Element(12618, "Process Id:"),
			new Element(12619, "Network Name:"),
			new Element(12620, "Network Speed:"),
			new Element(12621, "Battery Power:"),
			new Element(12622, "Back"),

			new Element(12623, "Sync Status Details"),
			new Element(12624, "State:"),
			new Element(12625, "Start Time:"),
			new Element(12626, "End Time:"),
			new Element(12627, "Priority:"),
			new Element(12628, "Publications Synced:"),
			new Element(12629, "Error Information:"),
			new Element(12630, "Compose Status Details"),
			new Element(12631, "Apply Status Details"),

			// Sync manager login UI constants
			new Element(13000, "Username:"),
			new Element(13001, "Password:"),
			new Element(13002, "Save Password"),
			new Element(13003, "Server:"),
			new Element(13004, "Oracle Sync Client"),
			new Element(13005, "Sync"),
			new Element(13007, "Cancel"),

			// Sync manager system tray UI constants
			new Element(13008, "Show Sync Agent"),
			new Element(13006, "Sync Status"),

			new Element(13020, "Preparing"),
			new Element(13021, "Sending"),
			new Element(13022, "Receiving"),
			new Element(13023, "Processing"),
			new Element(13024, "Unknown stage: ")
		};
	}
}
