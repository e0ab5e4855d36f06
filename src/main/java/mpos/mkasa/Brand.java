/*
 * Holds a brand's id, code and name, all set once by the constructor; the class offers getters
 * only, no setters.
 */
package mpos.mkasa;

/**
 * A brand from ro_brendovi.
 */
public class Brand {
	
	private long id;
	private String code;
	private String name;
	
	public Brand(long id, String code, String name) {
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
