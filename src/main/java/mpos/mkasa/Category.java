/*
 * Holds a product group's id, code and name, all set once by the constructor and afterwards only
 * read through its three getters.
 */
package mpos.mkasa;

/**
 * A product group from ro_robnegrupe.
 */
public class Category {
	
	private long id;
	private String code;
	private String name;
	
	public Category(long id, String code, String name) {
		super();
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
