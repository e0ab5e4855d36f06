/*
 * Holds one poll question and its answer for the polls screens: the label, input type, mandatory
 * flag, three parallel option arrays (stored values, shown text, ids) with a boolean selection
 * array, and the current answer as value, shown text and id. Setting any of the three answer
 * fields marks the item as updated and not inserted, while both constructors start with both flags
 * false. Arrays and the selection list are kept by reference, so changes made through a getter's
 * result are seen by every holder of this item.
 */
package mpos.mkasa;

import java.util.LinkedList;

public class PollItem
{
	/**
	 * Two distinct ids: pollLabelItemId comes from a constructor's id argument, while id comes
	 * from tableId and stays 0 with the shorter constructor.
	 */
	private long id = 0, pollLabelItemId = 0;
	private String valueId = "", labelName = "", values[] = null, valuesId[] = null, valuesShow[] = null, type = "", value = "", valueShow = "";
	private LinkedList<String[]> selectedValuesList = new LinkedList<String[]>();
	private boolean mandatory = false, insert = false, update = false, selectedValues[];
	
	public PollItem()
	{
		
	}
	
	/**
	 * The first argument sets pollLabelItemId, not id, and tableId sets id; for example new
	 * PollItem(5, ..., 42, sel) gives getPollLabelItemId() 5 and getId() 42.
	 */
	public PollItem(long id, String labelName, String type, boolean mandatory, String values[], String valuesShow[], String valuesId[], 
			String value, String valueShow, String valueId, long tableId, boolean selectedValues[])
	{
		pollLabelItemId = id;
		this.labelName = labelName;
		this.type = type;
		this.mandatory = mandatory;
		this.values = values;
		this.valuesId = valuesId;
		this.valuesShow = valuesShow;
		insert = false;
		update = false;
		this.value = value;
		this.valueShow = valueShow;
		this.valueId = valueId;
		this.id = tableId;
		this.selectedValues = selectedValues;
		selectedValuesList.clear();
	}
	
	/**
	 * Leaves value, valueShow and valueId as empty strings and id as 0, for an item that has no
	 * stored answer yet.
	 */
	public PollItem(long id, String labelName, String type, boolean mandatory, String values[], String valuesShow[], String valuesId[], boolean selectedValues[])
	{
		pollLabelItemId = id;
		this.labelName = labelName;
		this.type = type;
		this.mandatory = mandatory;
		this.values = values;
		this.valuesId = valuesId;
		this.valuesShow = valuesShow;
		this.selectedValues = selectedValues;
		selectedValuesList.clear();
		insert = false;
		update = false;
	}	

	public long getPollLabelItemId() 
	{
		return pollLabelItemId;
	}

	public void setPollILabeltemId(long pollLabelItemId) 
	{
		this.pollLabelItemId = pollLabelItemId;
	}

	public String getLabelName() 
	{
		return labelName;
	}

	public void setLabelName(String labelName) 
	{
		this.labelName = labelName;
	}

	public String[] getValues() 
	{
		return values;
	}
	
	public void setValues(String values[])
	{
		this.values = values;
	}

	public String getType() 
	{
		return type; 
	}
	
	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isMandatory() 
	{
		return mandatory;
	}
	
	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	public String[] getValuesShow() 
	{
		return valuesShow;
	}

	public void setValuesShow(String[] valuesShow) 
	{
		this.valuesShow = valuesShow;
	}

	public boolean isInsert() 
	{
		return insert;
	}

	public void setInsert(boolean insert) 
	{
		this.insert = insert;
	}

	public boolean isUpdate() 
	{
		return update;
	}

	public void setUpdate(boolean update) 
	{
		this.update = update;
	}	
	
	public long getId() 
	{
		return id;
	}

	public void setId(long tableId) 
	{
		this.id = tableId;
	}

	public String getValue() 
	{
		return value;
	}

	public void setValue(String value) 
	{
		// Any assignment, even of the same text, sets update true and insert false; setValueShow
		// and setValueId do the same.
		this.value = value;
		insert = false;
		update = true;
	}

	public String getValueShow()
	{
		return valueShow;
	}
	
	public void setValueShow(String valueShow)
	{
		this.valueShow = valueShow;
		insert = false;
		update = true;
	}
	
	public void setPollLabelItemId(long pollLabelItemId)
	{
		this.pollLabelItemId = pollLabelItemId;
	}

	public String getValueId() 
	{
		return valueId;
	}

	public void setValueId(String valueId) 
	{
		this.valueId = valueId;
		insert = false;
		update = true;
	}

	public String[] getValuesId() 
	{
		return valuesId;
	}

	public void setValuesId(String valuesId[]) 
	{
		this.valuesId = valuesId;
	}
	
	public boolean[] getSelectedValues() 
	{
		return selectedValues;
	}

	public void setSelectedValues(boolean selectedValues[]) 
	{
		this.selectedValues = selectedValues;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this item's selection.
	 */
	public LinkedList<String[]> getSelectedValuesList() 
	{
		return selectedValuesList;
	}

	public void setSelectedValuesList(LinkedList<String[]> valuesList) 
	{
		this.selectedValuesList = valuesList;
	}
}
