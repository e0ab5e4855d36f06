package mpos.mkasa;

/**
 * One row of the list tables. rowValues[line][column]: line 0 holds the big texts and line 1 the
 * small texts, one entry per column. rowId is the database id (0 for a header row), checked marks
 * the row as selected and color is an optional text colour for Color.parseColor, or null.
 */
public class TableRowData {
	
	private String[][] rowValues;
	private long rowId;
	private boolean checked;
	private String color;
	
	public TableRowData(String[][] rowValues, long rowId, boolean checked, String color) {
		super();
		this.rowValues = rowValues;
		this.rowId = rowId;
		this.checked = checked;
		this.color = color;
	}

	public String[][] getRowValues() {
		return rowValues;
	}

	public long getRowId() {
		return rowId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getColor() {
		return color;
	}
}
