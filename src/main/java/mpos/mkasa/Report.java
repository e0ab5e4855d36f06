package mpos.mkasa;

/**
 * A report from iz_izvjestaji_mob. link is the base URL of the report and paramList holds one
 * {parameter code, parameter name} pair per parameter, or is null when there are none.
 */
public class Report {
	
	private long id;
	private String name;
	private String type;
	private String link;
	private String[][] paramList;
	
	public Report(long id, String name, String type, String link, String[][] paramList) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.link = link;
		this.paramList = paramList;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String[][] getParamList() {
		return paramList;
	}
}
