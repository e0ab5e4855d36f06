package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.lang.reflect.Array;
import java.util.LinkedList;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})

public class SQLClass {
	private GlobalVariable					globalVariable;	
	private GlobalApplication				globalApplication;
	

	// Lists the current operator's polls whose status has the code from getAnketaZavrsena. Returns
	// null, not an empty array, when there are no rows, when the table is missing, or when a
	// non-SQL error occurs on an empty cursor.
	public Poll[] getConfirmedPollsList() throws SQLException, Exception {		
		       
		Poll[]   	resultArray = null;
		long     	idSubjektOperater = globalVariable.getIdSubjektOperater();
		Cursor		rs1 = null;				
		
		try {												
			
			try {
				rs1 = globalApplication.getDb().rawQuery("select a.id, a.subjekt, strftime('%d-%m-%Y', a.datum) DATUM, "
													   + "       a.anketa, (select naziv from ks_anketa_sifarnik where id = a.anketa) NAZIV_ANKETE "
													   + "from   ks_ankete a "
													   + "where  putnik = ? and "
													   + "   a.status = (select id"
													   + "                  from   ks_statusi_ankete"
													   + "                  where  sifra = ?"
													   + "                )", 												
													     new String[]{String.valueOf(idSubjektOperater), globalVariable.getAnketaZavrsena().toString()});
			} catch (SQLException sqle) {
				// A missing table counts as no polls and is not logged.
				if(sqle.getMessage().contains("no such table"))
					return null;
				globalVariable.logException("SQLClass.getConfirmedPollsList(1) [1]", sqle);
				throw sqle;
			}
						
			if(rs1.getCount() > 0) {
															
				rs1.moveToFirst();
				
				resultArray = new Poll[rs1.getCount()];
				long   pollId               = 0;
				long   pollSurveyId         = 0;
				String pollDate             = "";
				Long   pollSubjectId        = null;
				String pollSurveyName		= "";
				String confirmedPollItemsValue = "";
							
				for(int i = 0; i < rs1.getCount(); i++) {
									 						  					 						  
					pollId         = rs1.getLong(rs1.getColumnIndex("ID"));
					pollSurveyId   = rs1.getLong(rs1.getColumnIndex("ANKETA"));
					pollDate       = rs1.getString(rs1.getColumnIndex("DATUM"));
					String tmpSt   = rs1.getString(rs1.getColumnIndex("SUBJEKT"));
					// A null or empty subject column maps to a null subject ID. A non-numeric one
					// throws and is logged as [3].
					if((tmpSt != null) && (tmpSt.length() > 0))
						pollSubjectId = Long.parseLong(tmpSt);
					else
						pollSubjectId = null;
					pollSurveyName = rs1.getString(rs1.getColumnIndex("NAZIV_ANKETE"));
					confirmedPollItemsValue = this.getConfirmedPollItemsValue(pollId);
					
					Poll tmpPoll = new Poll(pollId, pollSurveyId, pollSurveyName, pollSubjectId, pollDate, confirmedPollItemsValue);
					// Every poll returned here gets status 2, whatever its row holds.
					tmpPoll.setStatus(2);
					resultArray[i] = tmpPoll;
					
					rs1.moveToNext();
				}
		
			}	
			
			rs1.close();
			
			return resultArray;			
							
		} catch (SQLException sqle) {			
			if(rs1 != null) rs1.close();
			globalVariable.logException("SQLClass.getConfirmedPollsList(1) [2]", sqle);
			throw sqle;
		} catch (Exception e) {			
			// A non-SQL error on an empty cursor returns null instead of being rethrown.
			if((rs1 != null) && (rs1.getCount() == 0)) {
				return null;
			} else {
				if(rs1 != null) rs1.close();
				globalVariable.logException("SQLClass.getConfirmedPollsList(1) [3]", e);
				throw e;
			}						
		}				

	}	
	

	// Returns up to four items of a poll that have a non-empty value, as "name:value|" pairs, e.g.
	// "A:1|B:2|". Any failure yields "".
	private String getConfirmedPollItemsValue(long pollId) {	
		Cursor rs1 = null;
		String returnString = "";
				
		try {						
							
			rs1 = globalApplication.getDb().rawQuery("select naziv NAZIV, vrijednost VRIJEDNOST "
											   	   + "from   ks_stavke_ankete "
											   	   + "where  length(ifnull(vrijednost,'')) > 0 and "
											   	   + "   anketa = ? "
											   	   + "limit  4",
							                 	   new String[]{String.valueOf(pollId)});
		
			if(rs1.getCount() > 0) {
																		
				rs1.moveToFirst();										
				
				for(int i = 0; i < rs1.getCount(); i++) {
					String itemName = rs1.getString(rs1.getColumnIndex("NAZIV"));
					String itemValue = rs1.getString(rs1.getColumnIndex("VRIJEDNOST"));
					returnString = returnString + itemName + ":" + itemValue + "|";
									 									 						  										
					//next poll item 
					rs1.moveToNext();							
					
				}				
				
			}
			rs1.close();		
			
		} catch (Exception e) {			
			if(rs1 != null) rs1.close();
			returnString = "";
		}				
		
		return returnString;

	}	


	// Reads a poll's items in label order. It reads ks_stavke_ankete, or ks_stavke_ankete_temp
	// with lookup values when openFromTempTables is true.
	public LinkedList<PollItem> getPollItemsList(long pollId, boolean openFromTempTables) throws SQLException, Exception {	
	
		LinkedList<PollItem> resultList = new LinkedList<PollItem>();
		Cursor rs1 = null, rs2 = null;
		String[][] lookupValuesArray = null;
				
		if(!openFromTempTables) {
		// open form from table ks_stavke_ankete
			try {						
				
				try {
					// Labels without an order value sort after all others through the 9999999
					// default.
					rs1 = globalApplication.getDb().rawQuery("select b.id, b.naziv, (select sifra from ks_anketa_labela_tipovi where  id = b.tip) TIP, "
													       + "       ifnull(b.obavezno, 'N') OBAVEZNO, a.id STAVKA_ID, ifnull(a.vrijednost, '') VRIJEDNOST, "
													       + "       ifnull(a.vrijednost_prikaz, '') VRIJEDNOST_PRIKAZ, a.vrijednost_id VRIJEDNOST_ID "
													       + "from   ks_stavke_ankete a, ks_anketa_labele b "
													       + "where  a.stavka_id = b.id and "
													       + "   a.anketa = ? "
													       + "order by ifnull(b.redosljed, 9999999)",
											                 new String[]{String.valueOf(pollId)});
				} catch (SQLException sqle) {
					globalVariable.logException("SQLClass.getPollItemsList() [2]", sqle);
					throw sqle;
				}

							
				if(rs1.getCount() > 0) {
					
					rs1.moveToFirst();										
					
					for(int i = 0; i < rs1.getCount(); i++) {
										
						LinkedList<String[]> tempList = new LinkedList<String[]>();
						String[]             tempItem = null;						
						boolean[]            arrayOfCheckboxes = new boolean[0];
						
						long             itemId            = rs1.getLong(rs1.getColumnIndex("ID"));
						String           itemType          = rs1.getString(rs1.getColumnIndex("TIP"));
						String           itemName          = rs1.getString(rs1.getColumnIndex("NAZIV"));
						String           itemMandatoryFlag = rs1.getString(rs1.getColumnIndex("OBAVEZNO"));
						String           itemValue         = rs1.getString(rs1.getColumnIndex("VRIJEDNOST"));
						String           itemDisplay       = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_PRIKAZ"));
						String           itemValueId       = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_ID"));
						long             itemItemId        = rs1.getLong(rs1.getColumnIndex("STAVKA_ID"));
						boolean          itemMandatory;
						
						if((itemMandatoryFlag != null) && (itemMandatoryFlag.equals("D")))
							itemMandatory = true;
						else
							itemMandatory = false;
						
						// lookupValuesArray is always null here, so this path only gets the
						// placeholder column.
						lookupValuesArray = this.getPollItemValues(itemId, lookupValuesArray, itemType);
						
						
						if((itemType != null) && (itemType.equals("MCTV"))) {
							
							String itemDisplayValues[] = null;
							String itemValues[] = null;
													
							//prepare data
							if((itemDisplay != null) && (itemDisplay.contains(";")))
								itemDisplayValues = itemDisplay.split(";");
							
							// As with the display string, a value without ";" is not split and
							// gives no selected pairs or checkboxes.
							if((itemValue != null) && (itemValue.contains(";")))
								itemValues = itemValue.split(";");
							
							//fill the selected values from the display and value pairs
							if(itemValues != null) {			
								arrayOfCheckboxes = new boolean[itemValues.length];
								// Each value part is paired with the display part at the same
								// index, so the display string must split into at least as many
								// parts. All checkboxes start unticked in this path. Example:
								// value "1;2" and display "A;B" give pairs [A,1], [B,2] and two
								// false checkboxes.
								for(int j = 0; j < itemValues.length; j++) {
									
									tempItem = new String[2];
									tempItem[0] = itemDisplayValues[j];
									tempItem[1] = itemValues[j];		
									tempList.add(tempItem);

									arrayOfCheckboxes[j] = false;
								}
							}							
							
							PollItem tmpPollItem = new PollItem(itemId, itemName, itemType, itemMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], itemValue, itemDisplay, itemValueId, itemItemId, arrayOfCheckboxes);
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
							
						} else {					
							//add a new poll item																					
							PollItem tmpPollItem = new PollItem(itemId, itemName, itemType, itemMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], itemValue, itemDisplay, itemValueId, itemItemId, arrayOfCheckboxes);
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
							
						}
						
						// Reset so the next row's lookup is not built from this row's result.
						lookupValuesArray = null;
				
						//next poll item 
						rs1.moveToNext();							
						
					}				
					
				}
				rs1.close();
								
			} catch (SQLException sqle) {			
				if(rs1 != null) rs1.close();
				if(rs2 != null) rs2.close();
				globalVariable.logException("SQLClass.getPollItemsList() [3]", sqle);
				throw sqle;
			} catch (Exception e) {			
				// A non-SQL failure on an empty cursor returns the list without logging.
				if((rs1 != null) && (rs1.getCount() == 0))
					return resultList;
				else {
					if(rs1 != null) rs1.close();
					if(rs2 != null) rs2.close();
					globalVariable.logException("SQLClass.getPollItemsList() [4]", e);
					throw e;
				}					
			}
	
			//open from TEMPORARY tables
		} else {
		
			try {
				
				try {
					rs1 = globalApplication.getDb().rawQuery("select b.id, b.naziv, (select sifra from ks_anketa_labela_tipovi where  id = b.tip) TIP, "
														   + "       ifnull(b.obavezno, 'N') OBAVEZNO, a.id STAVKA_ID, a.vrijednost VRIJEDNOST, "
														   + "       a.vrijednost_prikaz VRIJEDNOST_PRIKAZ, a.vrijednost_id VRIJEDNOST_ID "
														   + "from   ks_stavke_ankete_temp a, ks_anketa_labele b "
														   + "where  a.stavka_id = b.id and "
														   + "   a.anketa = ? "
														   + "order by ifnull(b.redosljed, 9999999)",
												             new String[]{String.valueOf(pollId)});
					
					// Loads every valid ('D') lookup value for the labels of this poll's temp
					// items in one query. getPollItemValues then filters it per item.
					rs2 = globalApplication.getDb().rawQuery("select id, anketa_labela, vrijednost, vrijednost_prikaz "
															 + "from   ks_anketa_lab_vri "
															 + "where  ifnull(vazi, 'N') = 'D' and "
															 + "   anketa_labela in (select b.id"
															 + "                          from   ks_stavke_ankete_temp a, ks_anketa_labele b"
															 + "                          where  a.stavka_id = b.id"
															 + "                          and    a.anketa = ?"
															 + "                         )", 
															 new String[]{String.valueOf(pollId)});									
				} catch (SQLException sqle) {
					if(rs1 != null) rs1.close();
					// A missing table returns null rather than an empty list.
					if(sqle.getMessage().contains("no such table"))
						return null;
					globalVariable.logException("SQLClass.getPollItemsList() [1]", sqle);
					throw sqle;
				}
				
				// Stays null when no lookup values exist, which leaves every item with only the
				// placeholder column.
				String[][] arrayValuesArray = null;
				if(rs2.getCount() > 0) {

					rs2.moveToFirst();
					arrayValuesArray = new String[rs2.getCount()][4];
					for(int i = 0; i < rs2.getCount(); i++){
						arrayValuesArray[i][0] = rs2.getString(rs2.getColumnIndex("ANKETA_LABELA")); 
						arrayValuesArray[i][1] = rs2.getString(rs2.getColumnIndex("VRIJEDNOST")); 
						arrayValuesArray[i][2] = rs2.getString(rs2.getColumnIndex("VRIJEDNOST_PRIKAZ")); 
						arrayValuesArray[i][3] = rs2.getString(rs2.getColumnIndex("ID")); 
						rs2.moveToNext();
					}
					
				}
				
				// Closed before the item loop, because all lookup data is already copied into
				// arrayValuesArray.
				rs2.close();
				
				if(rs1.getCount() > 0) {
					rs1.moveToFirst();										
					
					for(int i = 0; i < rs1.getCount(); i++){
					
						LinkedList<String[]> tempList = new LinkedList<String[]>();
						boolean[]            arrayOfCheckboxes = new boolean[0];						
						
						long 	tmpId = rs1.getLong(rs1.getColumnIndex("ID"));
						String	tmpType = rs1.getString(rs1.getColumnIndex("TIP"));
						String	tmpName = rs1.getString(rs1.getColumnIndex("NAZIV"));
						String	tmpMandatoryFlag = rs1.getString(rs1.getColumnIndex("OBAVEZNO"));
						boolean	tmpMandatory = (tmpMandatoryFlag != null) && (tmpMandatoryFlag.equals("D"));
						String	tmpValue = rs1.getString(rs1.getColumnIndex("VRIJEDNOST"));
						String	tmpDisplayValue = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_PRIKAZ"));
						String	tmpValueId = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_ID"));
						long	tmpItemId = rs1.getLong(rs1.getColumnIndex("STAVKA_ID"));
						String  strSelectedDisplayValues[] = null;
						
						lookupValuesArray = getPollItemValues(tmpId, arrayValuesArray, tmpType);													
						
						if((tmpType != null) && (tmpType.equals("MCTV"))) {
							
							// Only a string containing ";" is split, so a single selection with no
							// separator ticks nothing.
							if((tmpDisplayValue != null) && (tmpDisplayValue.contains(";")))
								strSelectedDisplayValues = tmpDisplayValue.split(";");
							
							//mark the lookup values that match the selected display values
							arrayOfCheckboxes = new boolean[lookupValuesArray[2].length];									
							
							if(strSelectedDisplayValues != null) 
								for(int j = 0; j < strSelectedDisplayValues.length; j++){
									
									for(int k = 0; k < lookupValuesArray[2].length; k++){
										// Each selected part is compared with row 2 of the lookup,
										// which holds the lookup row IDs, and the pair added is
										// [row 2 entry, row 0 entry]. Only the first match for
										// each part is taken, and its checkbox is ticked.
										if(lookupValuesArray[2][k].equals(strSelectedDisplayValues[j])){													
											tempList.add(new String[]{lookupValuesArray[2][k], lookupValuesArray[0][k]});
											arrayOfCheckboxes[k] = true;												
											break;
										}
										
									}
								}
							
							PollItem tmpPollItem = new PollItem(tmpId, tmpName, tmpType, tmpMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], tmpValue, tmpDisplayValue, tmpValueId, tmpItemId, arrayOfCheckboxes);
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
					
						} else {					
							//add a new poll item																					
							PollItem tmpPollItem = new PollItem(tmpId, tmpName, tmpType, tmpMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], tmpValue, tmpDisplayValue, tmpValueId, tmpItemId, arrayOfCheckboxes);					
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
						}
							
							//next poll item 
							rs1.moveToNext();
										
					}									
				
				}
				rs1.close();				
				
			} catch (SQLException sqle) {
				if(rs1 != null) rs1.close();
				if(rs2 != null) rs2.close();
				globalVariable.logException("SQLClass.getPollItemsList() [3]", sqle);
				throw sqle;
			} catch (Exception e) {			
				// Same rule as the other path: an empty cursor swallows a non-SQL failure.
				if((rs1 != null) && (rs1.getCount() == 0))
					return resultList;
				else {
					if(rs1 != null) rs1.close();
					if(rs2 != null) rs2.close();
					globalVariable.logException("SQLClass.getPollItemsList() [4]", e);
					throw e;
				}					
			}
		}
		
		return resultList;
		
	}	
	
	// Builds a 3-row lookup for one item from rows shaped [label id, value, display, id]. Row 0
	// holds values, row 1 displays and row 2 IDs. Non-MCTV types get a leading empty column; MCTV
	// and a null type do not. Example: item 7 with two matching rows gives 3x3 with column 0
	// blank, or 3x2 as MCTV.
	private String[][] getPollItemValues(long pollItemId, String[][] valuesArray, String pollItemType) {	
		
		int[] dimArrayValues;
		// With no source rows or no match the result stays 3x1. It holds blanks for non-MCTV and
		// nulls for MCTV or a null type.
		String tempValuesArray[][] = (String[][]) Array.newInstance(String.class, dimArrayValues = new int[] {3, 1});
		
		//if not MCTV pollItem, the first element is an empty one
		if((pollItemType != null) && (!pollItemType.equals("MCTV"))) {
			tempValuesArray[0][0] = "";
			tempValuesArray[1][0] = "";
			tempValuesArray[2][0] = "";
		}
		int kkC = 0;
		if(valuesArray != null) {
			
			for(int j = 0; j < valuesArray.length; j++){
				// Item IDs are matched as text against the first field of each row.
				if((String.valueOf(pollItemId)).equals(valuesArray[j][0])){
					kkC++;					
				}									
			}
			if(kkC > 0) {
				int coef = 0;					
				
				if((pollItemType != null) && (!pollItemType.equals("MCTV"))) {
					tempValuesArray = (String[][]) Array.newInstance(String.class, dimArrayValues = new int[] {3,kkC + 1});
					tempValuesArray[0][0] = "";
					tempValuesArray[1][0] = "";
					tempValuesArray[2][0] = "";
					coef = 1;
				} else {
					tempValuesArray = (String[][]) Array.newInstance(String.class, dimArrayValues = new int[] {3,kkC });
					coef = 0;
				}
				
				// The match count is reused as the write position once the array is sized.
				kkC = 0;								
				
				for(int j = 0; j < valuesArray.length; j++){
					if((String.valueOf(pollItemId)).equals(valuesArray[j][0])){						
						tempValuesArray[0][kkC + coef] = valuesArray[j][1];	
						tempValuesArray[1][kkC + coef] = valuesArray[j][2] ;
						tempValuesArray[2][kkC + coef] = valuesArray[j][3];																	
						kkC++;
					}
				}
			}

		}								
		
		return tempValuesArray;
	
	}	
	
	
	
} //class
