package mpos.mkasa;

/**
 * A photo attached to a poll document. type is the photo type id, or null when none is set.
 */
public class AppPhoto {
	
	private long id;
	private long documentId;
	private String name = "";
	private String description = "";
	private Long type = null;
	
	public AppPhoto() {
		super();
	}
	
	public AppPhoto(long id) {
		super();
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDocumentId(long documentId) {
		this.documentId = documentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(Long type) {
		this.type = type;
	}
}
