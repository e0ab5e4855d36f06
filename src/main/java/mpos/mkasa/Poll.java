/*
 * Holds one poll with its code, dates, description, customer link, status and two lists,
 * pollItemsList and appPhotosList, whose contents PhotoControl reads and edits in place. Status
 * takes ANKETA_U_IZRADI, ANKETA_URADJENA or ANKETA_ZAKLJUCENA. The no-argument and id-based
 * constructors start at ANKETA_U_IZRADI, while resetPoll sets -1, a value that matches none of
 * them.
 */
package mpos.mkasa;

import java.util.LinkedList;

public class Poll
{

	/**
	 * PhotoControl compares against these: 2 makes the photo screen read-only, while 0 and 1 allow
	 * editing.
	 */
	public static final int ANKETA_U_IZRADI = 0;
	public static final int ANKETA_URADJENA = 1;
	public static final int ANKETA_ZAKLJUCENA = 2;

	/**
	 * -1 marks a poll with no id, the value set by resetPoll and by the no-argument and third
	 * constructors.
	 */
	private long id = -1;
	private long codeId = -1;
	private String code = "";
	private String name = "";
	private String dateFrom = "";
	private String dateTill = "";
	private String description = "";
	private String pollDate = "";
	private String pollItemsValue = "";
	private boolean customer = false;
	/**
	 * -1 matches no status constant; the third constructor does not assign status, so a poll built
	 * by it keeps this value.
	 */
	private int status = -1;
	/**
	 * Null means no customer id, as set by the no-argument and third constructors and by
	 * resetPoll.
	 */
	private Long customerId = null;

	private LinkedList<PollItem> pollItemsList = new LinkedList<PollItem>();
	private LinkedList<AppPhoto> appPhotosList = new LinkedList<AppPhoto>();

	public Poll()
	{
		id = -1;
		codeId = -1;
		code = "";
		name = "";
		dateFrom = "";
		dateTill = "";
		description = "";
		pollItemsValue = "";
		pollDate = "";
		customer = false;
		status = ANKETA_U_IZRADI;
		customerId = null;
		pollItemsList.clear();
		appPhotosList.clear();
	}

	public Poll(long id, long codeId, String name, Long customerId, String pollDate, String pollItemsValue)
	{
		this.id = id;
		this.codeId = codeId;
		this.name = name;
		this.pollItemsValue = pollItemsValue;
		this.pollDate = pollDate;
		this.customerId = customerId;
		
		code = "";
		dateFrom = "";
		dateTill = "";
		description = "";
		customer = false;
		status = ANKETA_U_IZRADI;
		pollItemsList.clear();
		appPhotosList.clear();
	}

	/**
	 * Sets the descriptive fields only; id stays -1, customerId stays null and the lists start
	 * empty.
	 */
	public Poll(long codeId, String code, String name, String dateFrom, String dateTill, String description,
			boolean customer)
	{
		super();
		this.codeId = codeId;
		this.code = code;
		this.name = name;
		this.dateFrom = dateFrom;
		this.dateTill = dateTill;
		this.description = description;
		this.customer = customer;

		id = -1;
		pollItemsValue = "";
		pollDate = "";
		customerId = null;
		pollItemsList.clear();
		appPhotosList.clear();
	}

	public Poll(Poll poll)
	{
		id = poll.getId();
		codeId = poll.getCodeId();
		customerId = poll.getCustomerId();
		code = poll.getCode();
		name = poll.getName();
		dateFrom = poll.getDateFrom();
		dateTill = poll.getDateTill();
		description = poll.getDescription();
		pollDate = poll.getPollDate();
		pollItemsValue = poll.getPollItemsValue();
		customer = poll.isCustomer();
		status = poll.getStatus();
		// The same LinkedList objects are taken, not copies, so adding to or removing from either
		// list changes it for both Poll instances.
		pollItemsList = poll.getPollItemsList();
		appPhotosList = poll.getAppPhotosList();
	}

	/**
	 * Returns every field to its empty value and empties both lists in place; because the copy
	 * constructor shares lists, a Poll copied from this one loses its items too. Status becomes -1
	 * here, not ANKETA_U_IZRADI.
	 */
	public void resetPoll()
	{
		id = -1;
		codeId = -1;
		code = "";
		name = "";
		dateFrom = "";
		dateTill = "";
		description = "";
		pollItemsValue = "";
		pollDate = "";
		customer = false;
		status = -1;
		customerId = null;
		pollItemsList.clear();
		appPhotosList.clear();
	}

	public long getCodeId()
	{
		return codeId;
	}

	public void setCodeId(long codeId)
	{
		this.codeId = codeId;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDateFrom()
	{
		return dateFrom;
	}

	public void setDateFrom(String dateFrom)
	{
		this.dateFrom = dateFrom;
	}

	public String getDateTill()
	{
		return dateTill;
	}

	public void setDateTill(String dateTill)
	{
		this.dateTill = dateTill;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isCustomer()
	{
		return customer;
	}

	public void setCustomer(boolean customer)
	{
		this.customer = customer;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public LinkedList<PollItem> getPollItemsList()
	{
		return pollItemsList;
	}

	public void setPollItemsList(LinkedList<PollItem> pollItemsList)
	{
		this.pollItemsList = pollItemsList;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public LinkedList<AppPhoto> getAppPhotosList()
	{
		return appPhotosList;
	}

	public void setAppPhotosList(LinkedList<AppPhoto> appPhotosList)
	{
		// Replaces only the reference; a Poll copied earlier keeps the old list.
		this.appPhotosList = appPhotosList;
	}

	public String getPollDate()
	{
		return pollDate;
	}

	public void setPollDate(String pollDate)
	{
		this.pollDate = pollDate;
	}

	public String getPollItemsValue()
	{
		return pollItemsValue;
	}

	public void setPollItemsValue(String pollItemsValue)
	{
		this.pollItemsValue = pollItemsValue;
	}

	public Long getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(Long customerId)
	{
		this.customerId = customerId;
	}
}
