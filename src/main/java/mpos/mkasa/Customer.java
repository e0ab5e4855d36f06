/*
 * Mutable holder for one customer: code, name, idNumber, paymentPeriod, dutyNumber, address, town
 * and blocked text, a valid flag, an optional idNadredjeni and orderLimit, limitNadredjeni, a
 * table row number and a Location. The constructors differ in what they leave null. The no-arg
 * form and resetCustomer give empty strings and a fresh Location. The field constructor leaves
 * location, idNadredjeni and orderLimit null. The copy constructor copies every field, sharing
 * object references.
 */
package mpos.mkasa;

import android.location.Location;

public class Customer {
	/**
	 * Boxed Long, so null can mean no customer; the no-arg constructor and resetCustomer set it to
	 * null.
	 */
	private Long id;
	private String code;
	private String name;
	private String idNumber;
	private String paymentPeriod;
	private String dutyNumber;
	private String address;
	private String town;
	private Long idNadredjeni;
	/**
	 * Kept as a String rather than a flag; nothing here interprets its contents.
	 */
	private String blocked = "";
	private boolean valid = false;
	private int tableRowNumber = -1;//ovo je vidljivi redni broj u tabeli, tek da se zna koliki je kupac po redu
	private Double orderLimit = null;// limit racuna maloprodajni
	private boolean limitNadredjeni = false;
	private Location location = null;

	public Customer() {
		super();
		id = null;
		code = "";
		name = "";
		idNumber = "";
		paymentPeriod = "";
		dutyNumber = "";
		valid = false;
		address = "";
		town = "";
		blocked = "";
		// A Location with an empty provider name, so getLocation is non-null after this
		// constructor.
		this.location = new Location("");
		tableRowNumber = -1;
	}

	/**
	 * location is not set here and stays null, unlike the no-arg form, so getLocation can return
	 * null for customers built this way.
	 */
	public Customer(Long id, String code, String name, String idNumber, String paymentPeriod, String dutyNumber, String address, String town, boolean valid, String blocked) {
		super();
		this.id = id;
		this.code = code;
		this.name = name;
		this.idNumber = idNumber;
		this.paymentPeriod = paymentPeriod;
		this.dutyNumber = dutyNumber;
		this.address = address;
		this.town = town;
		this.valid = valid;
		this.blocked = blocked;
		tableRowNumber = -1;
	}

	public Customer(Customer customer) {
		super();
		id = customer.getId();
		code = customer.getCode();
		name = customer.getName();
		idNumber = customer.getIdNumber();
		paymentPeriod = customer.getPaymentPeriod();
		dutyNumber = customer.getDutyNumber();
		address = customer.getAddress();
		town = customer.getTown();
		valid = customer.isValid();
		blocked = customer.getBlocked();
		tableRowNumber = customer.getTableRowNumber();
		idNadredjeni = customer.getIdNadredjeni();
		orderLimit = customer.getOrderLimit();
		limitNadredjeni = customer.isLimitNadredjeni();
		// Shares the same Location object, so changing it through either customer affects both.
		this.location = customer.getLocation();
	}
	
	/**
	 * Leaves idNadredjeni, orderLimit and limitNadredjeni unchanged, so values from a previous
	 * customer carry over unless set again.
	 */
	public void resetCustomer() {
		this.id = null;
		code = "";
		name = "";
		idNumber = "";
		paymentPeriod = "";
		dutyNumber = "";
		address = "";
		town = "";
		valid = false;
		blocked = "";
		tableRowNumber = -1;
		this.location = new Location("");
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setPaymentPeriod(String paymentPeriod) {
		this.paymentPeriod = paymentPeriod;
	}

	public String getPaymentPeriod() {
		return paymentPeriod;
	}

	public void setDutyNumber(String dutyNumber) {
		this.dutyNumber = dutyNumber;
	}

	public String getDutyNumber() {
		return dutyNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getBlocked() {
		return blocked;
	}

	public void setBlocked(String blocked) {
		this.blocked = blocked;
	}

	public int getTableRowNumber() {
		return tableRowNumber;
	}

	public void setTableRowNumber(int tableRowNumber) {
		this.tableRowNumber = tableRowNumber;
	}

	/**
	 * Null when no limit was given; neither the field constructor nor resetCustomer sets it.
	 */
	public Double getOrderLimit() {
		return orderLimit;
	}

	public void setOrderLimit(Double orderLimit) {
		this.orderLimit = orderLimit;
	}

	public boolean isLimitNadredjeni() {
		return limitNadredjeni;
	}

	public void setLimitNadredjeni(boolean limitNadredjeni) {
		this.limitNadredjeni = limitNadredjeni;
	}

	public Long getIdNadredjeni() {
		return idNadredjeni;
	}

	public void setIdNadredjeni(Long idNadredjeni) {
		this.idNadredjeni = idNadredjeni;
	}
	
	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

}
