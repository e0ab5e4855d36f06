/*
 * Mutable holder for one visit's form state. It keeps the selected list positions for reason,
 * score, type and order, a remark, a date, a customer, the visited articles and an editable flag.
 * Instances are filled through setters and cleared in place with resetVisits.
 */
package mpos.mkasa;

import java.util.LinkedList;

public class Visit 
{
	private int 			reasonPosition = 0;
	private int 			scorePosition = 0;
	private int 			typePosition = 0;
	private int 			orderPosition = 0;
	private String 			remark = "";
	private String			date = "";
	/**
	 * Customer and articles start non-null, so resetVisits can reset and iterate them without
	 * checks unless a setter replaced them with null.
	 */
	private Customer 		customer = new Customer();
	private LinkedList<ArtikalVisits> articles = new LinkedList<ArtikalVisits>();
	private boolean			editable = true;
	
	
	public Visit() {
		this.reasonPosition			= 0;
		this.scorePosition			= 0;
		this.typePosition			= 0;
		this.orderPosition			= 0;
		this.remark					= "";
		this.date					= "";
		this.editable				= true;
	}
	
	/**
	 * Customer and articles keep their fresh defaults here.
	 */
	public Visit(int reasonPosition, int scorePosition, int typePosition, int orderPosition, String remark, String date, boolean editable) {
		this.reasonPosition			= reasonPosition;
		this.scorePosition			= scorePosition;
		this.typePosition			= typePosition;
		this.orderPosition			= orderPosition;
		this.remark					= remark;
		this.date					= date;
		this.editable				= editable;
	}
	
	/**
	 * Copies the positions and remark and shares the same Customer object. The date stays "",
	 * editable stays true and articles start as a new empty list.
	 */
	public Visit(Visit cRequest) {
		this.reasonPosition			= cRequest.getReasonPosition();
		this.scorePosition			= cRequest.getScorePosition();
		this.typePosition			= cRequest.getTypePosition();
		this.orderPosition			= cRequest.getOrderPosition();
		this.remark					= cRequest.getRemark();
		this.customer				= cRequest.getCustomer();
	}
	
	/**
	 * Each article's inner concurrent collection is cleared before the list itself, so
	 * ArtikalVisits objects still referenced elsewhere also lose it. The customer is reset in
	 * place, which also affects any Visit sharing it through the copy constructor.
	 */
	public void resetVisits() {
		this.reasonPosition			= 0;
		this.scorePosition			= 0;
		this.typePosition			= 0;
		this.orderPosition			= 0;
		this.remark					= "";
		this.date					= "";
		this.editable				= true;
		this.customer.resetCustomer();
		for (int index = 0; index < articles.size(); index++) {
			articles.get(index).getConcurentArtikalVisits().clear();
		}
		this.articles.clear();
	}

	public int getReasonPosition() {
		return this.reasonPosition;
	}

	public void setReasonPosition(final int reasonPosition) {
		this.reasonPosition = reasonPosition;
	}

	public int getScorePosition() {
		return this.scorePosition;
	}

	public void setScorePosition(final int scorePosition) {
		this.scorePosition = scorePosition;
	}

	public int getTypePosition() {
		return typePosition;
	}

	public void setTypePosition(final int typePosition) {
		this.typePosition = typePosition;
	}
	
	public int getOrderPosition() {
		return this.orderPosition;
	}

	public void setOrderPosition(final int orderPosition) {
		this.orderPosition = orderPosition;
	}
	
	public String getRemark() {
		return this.remark;
	}

	public void setRemark(final String remark) {
		this.remark = remark;
	}
	
	/**
	 * Returns the live list, so callers' changes affect this visit.
	 */
	public LinkedList<ArtikalVisits> getArticles() {
		return articles;
	}
	
	/**
	 * Stores the caller's list itself, which resetVisits will later clear.
	 */
	public void setArticles(final LinkedList<ArtikalVisits> articles) {
		this.articles = articles;
	}
	
	public Customer getCustomer() {
		return this.customer;
	}
	
	public void setCustomer(final Customer customer) {
		this.customer = customer;
	}
	
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
