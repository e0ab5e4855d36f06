/*
 * Edits one concurent article held in the shared GlobalVariable, using the fields and spinner of
 * its VisitsConcurentArticleItemActivity. initializeVisitsConcurentArticleItem loads the position
 * rows once into visitsPositionArray and binds their names to the spinner, so row i of the array
 * is spinner item i. onResume and saveConcurentArticleItem both rely on that index match, and both
 * read the array, so initialize should run before them. onResume copies the article into the
 * fields and makes the form editable or read-only according to the visit's isEditable. Save,
 * delete, cancel and back all return to the article-item screen through a CLEAR_TOP intent, and
 * each method reports failures in a popup.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class VisitsConcurentArticleItemControl {

	private VisitsConcurentArticleItemActivity visitsConcurentArticleItemActivity;
	/**
	 * Position rows from getPositionList: column 0 holds the id as a string (compared with
	 * getPozicijaId and parsed as a long on save), and column 1 holds the name shown in the
	 * spinner. It stays null until initialize succeeds and is never reloaded afterwards.
	 */
	private String[][] visitsPositionArray = null;
	private GlobalVariable globalVariable;
	
	public VisitsConcurentArticleItemControl(VisitsConcurentArticleItemActivity visitsConcurentArticleItemActivity, GlobalVariable globalVariable) {
		this.visitsConcurentArticleItemActivity = visitsConcurentArticleItemActivity;
		this.globalVariable = globalVariable;
	}
	
	/**
	 * Queries the position list only on the first call; later calls rebuild the adapter from the
	 * cached rows. An empty list gives an empty spinner, whose selected position is then -1, which
	 * save's range check rejects.
	 */
	public void initializeVisitsConcurentArticleItem(){
		try{
			
			if(visitsPositionArray == null) {
				visitsPositionArray = this.visitsConcurentArticleItemActivity.getGlobalApplication().getSqlClass().getPositionList();
			}
			
			// Takes only column 1 (the name), keeping row order so that a spinner index can be
			// used directly as an index into visitsPositionArray.
			String[] spinnerArray = new String[visitsPositionArray.length];

	        for (int i=0; i<spinnerArray.length; i++) {
	        	spinnerArray[i] = visitsPositionArray[i][1];
	        }
			
			ArrayList<String> spinnerArrayList = new ArrayList<String>();
			
			for (int i=0; i<spinnerArray.length; i++) {
				spinnerArrayList.add(spinnerArray[i]);
			}

	        ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(this.visitsConcurentArticleItemActivity, R.drawable.payment_spinner, spinnerArrayList);
	        positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().setAdapter(positionAdapter);
			
		}
		catch(SQLException e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.initializeVisitsConcurentArticleItem() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(visitsConcurentArticleItemActivity.getResources().getString(R.string.error), e.getMessage());
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.initializeVisitsConcurentArticleItem() [2]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(visitsConcurentArticleItemActivity.getResources().getString(R.string.error), e.getMessage());
		}
		
	}
	
	/**
	 * Clears the form first so values from a previously shown article never remain when the
	 * current one has fewer values or none.
	 */
	public void onResume(){
		try{
			
			this.resetLocalVariables();
			
			if(this.globalVariable.getCurrentVisitsConcurentArticle()!=null){
				this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemNameTextView().setText(globalVariable.getCurrentVisitsConcurentArticle().getSifra() + " - " + globalVariable.getCurrentVisitsConcurentArticle().getNaziv());
				// Each number goes through GlobalVariable.round with 2 places before display,
				// matching the rounding save applies before storing, so an unchanged value saves
				// back as it was shown.
				this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setText(String.valueOf(GlobalVariable.round((globalVariable.getCurrentVisitsConcurentArticle()).getFacing(), 2)));
				this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setText(String.valueOf(GlobalVariable.round((globalVariable.getCurrentVisitsConcurentArticle()).getVisina(), 2)));
				this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setText(String.valueOf(GlobalVariable.round((globalVariable.getCurrentVisitsConcurentArticle()).getDubina(), 2)));
				this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setText(String.valueOf(GlobalVariable.round((globalVariable.getCurrentVisitsConcurentArticle()).getCijena(), 2)));
				// The stored spinner index is used as is; it is only valid while the position list
				// keeps the order it had when the index was saved.
				this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().setSelection((globalVariable.getCurrentVisitsConcurentArticle()).getPozicijaSpinnera());
								
				// Editable visit: the four number fields accept input and focus, the spinner
				// replaces the read-only position text, and the edit layout is shown instead of
				// the confirmed-button layout.
				if(globalVariable.getVisit().isEditable()){
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setEnabled(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setFocusable(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setFocusableInTouchMode(true);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setEnabled(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setFocusable(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setFocusableInTouchMode(true);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setEnabled(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setFocusable(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setFocusableInTouchMode(true);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setEnabled(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setFocusable(true);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setFocusableInTouchMode(true);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().setVisibility(View.VISIBLE);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionReadOnlyTextView().setVisibility(View.GONE);
										
				
					this.visitsConcurentArticleItemActivity.getConfirmedVisitsConcurentArticleItemButtonLayout().setVisibility(View.GONE);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemLayout().setVisibility(View.VISIBLE);
				}
				else{
					// Read-only visit: the fields are locked, the spinner is hidden, and the
					// position name is shown as text instead. This branch also writes the spinner
					// index and name back into the shared article.
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setEnabled(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setFocusable(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setFocusableInTouchMode(false);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setEnabled(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setFocusable(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setFocusableInTouchMode(false);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setEnabled(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setFocusable(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setFocusableInTouchMode(false);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setEnabled(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setFocusable(false);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setFocusableInTouchMode(false);
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().setVisibility(View.GONE);					
					// Defaults used when no row matches the article's id: index 0 and the first
					// row's name, or an empty name when the list is null or empty.
					globalVariable.getCurrentVisitsConcurentArticle().setPozicijaSpinnera(0);
					globalVariable.getCurrentVisitsConcurentArticle().setPozicijaNaziv(visitsPositionArray != null && visitsPositionArray.length > 0 ? visitsPositionArray[0][1] : "");
					
					if(visitsPositionArray != null){
						// Looks up the row whose column 0 equals the stored pozicijaId as text.
						// Example: with pozicijaId 7 and a row "7" at index 2, the index becomes 2
						// and the name is that row's column 1. An id of -1, as set by delete,
						// matches no row unless a row's id is "-1", so the defaults stay.
						for(int i = 0; i < this.visitsPositionArray.length; i++){
					        // Rows with a null id are skipped so the equals call cannot throw.
					        if(this.visitsPositionArray[i][0] != null 
					        		&& this.visitsPositionArray[i][0].equals(String.valueOf(globalVariable.getCurrentVisitsConcurentArticle().getPozicijaId()))){        	
					        	globalVariable.getCurrentVisitsConcurentArticle().setPozicijaSpinnera(i);
					        	globalVariable.getCurrentVisitsConcurentArticle().setPozicijaNaziv(visitsPositionArray[i][1]);
					        	break;
					        }
					    }
					}
					
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionReadOnlyTextView().setText(globalVariable.getCurrentVisitsConcurentArticle().getPozicijaNaziv());
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionReadOnlyTextView().setVisibility(View.VISIBLE);
										
				
					this.visitsConcurentArticleItemActivity.getConfirmedVisitsConcurentArticleItemButtonLayout().setVisibility(View.VISIBLE);
					this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemLayout().setVisibility(View.GONE);
				}				
			}
			else{
				// With no current article there is nothing to show, so the screen returns to the
				// visits activity, and CLEAR_TOP drops the activities above it.
				this.visitsConcurentArticleItemActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.visitsConcurentArticleItemActivity.startActivity(this.visitsConcurentArticleItemActivity.getVisitsIntent());
			}
			
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.onResume() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), e.getMessage());
		}
	}
	
	/**
	 * Empties every field; the spinner is reset only when the rows are loaded, because before
	 * initialize it has no adapter to select from.
	 */
	public void resetLocalVariables(){
		try{
	        
	        this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemNameTextView().setText("");
	        this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().setText("");
	        this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().setText("");
	        this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().setText("");
	        this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().setText("");
	        if(visitsPositionArray != null){
	        	this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().setSelection(0);
	        }
			
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.resetLocalVariables() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), "VisitsConcurentArticleItemControl.resetLocalVariables() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Closes the dialog shown by showPopUpMessage.
	 */
	public void popupOkButtonClicked(){
		try{
			this.visitsConcurentArticleItemActivity.getDialog().cancel();
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.popupOkButtonClicked() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), "VisitsConcurentArticleItemControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Leaves the shared article untouched, so any typed input is discarded, and returns to the
	 * article-item screen.
	 */
	public void cancelConcurentArticleItem(){
		try{
			this.resetLocalVariables();
			this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.visitsConcurentArticleItemActivity.startActivity(this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent());
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.cancelConcurentArticleItem() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), "VisitsConcurentArticleItemControl.cancelConcurentArticleItem() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Resets every measurement on the shared article to 0 and its position to -1 with an empty
	 * name, and clears the evaluated flag. The article then reads as not yet entered, and onResume
	 * in read-only mode falls back to the first position's name.
	 */
	public void deleteConcurentArticleItem(){
		try{
			
			globalVariable.getCurrentVisitsConcurentArticle().setDubina(0);				
			globalVariable.getCurrentVisitsConcurentArticle().setCijena(0);
			globalVariable.getCurrentVisitsConcurentArticle().setFacing(0);
			globalVariable.getCurrentVisitsConcurentArticle().setPozicijaId(-1);
			globalVariable.getCurrentVisitsConcurentArticle().setPozicijaNaziv("");
			globalVariable.getCurrentVisitsConcurentArticle().setPozicijaSpinnera(0);
			globalVariable.getCurrentVisitsConcurentArticle().setVisina(0);
			globalVariable.getCurrentVisitsConcurentArticle().setEvaluated(false);
			
			this.resetLocalVariables();
			
			this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.visitsConcurentArticleItemActivity.startActivity(this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent());
			
			
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.deleteConcurentArticleItem() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), "VisitsConcurentArticleItemControl.deleteConcurentArticleItem() [1]: \n" + e.getMessage());
		}
	}	
	
	public void saveConcurentArticleItem(){
		try{
				
			// Each input starts as an empty string, so a field whose getText returns null counts
			// as missing in the required check below.
			String facingString = "";
			String visinaString = "";
			String cijenaString = "";
			String dubinaString = "";
			String pozicijaIdString = "";
			
			
			if(this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().getText() != null){
				facingString = this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemFacingEditText().getText().toString().trim();
			}
			if(this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().getText() != null){
				visinaString = this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemHeightEditText().getText().toString().trim();
			}
			if(this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().getText() != null){
				cijenaString = this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPriceEditText().getText().toString().trim();
			}
			if(this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().getText() != null){
				dubinaString = this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemDepthEditText().getText().toString().trim();
			}
			
			// The position id comes from the selected spinner row. The bounds check covers -1
			// (nothing selected) and a spinner larger than the array, leaving the id empty so the
			// required check fails.
			int selectedPosition = this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().getSelectedItemPosition();
			if(visitsPositionArray != null && selectedPosition >= 0 && selectedPosition < visitsPositionArray.length){
				pozicijaIdString = visitsPositionArray[selectedPosition][0];
			}
			
						
			// All four numbers and a position id must be non-empty after trimming. Otherwise the
			// required-fields popup is shown and the shared article is not changed.
			if(facingString != null && facingString.length() > 0
					&& visinaString != null && visinaString.length() > 0
					&& cijenaString != null && cijenaString.length() > 0
					&& dubinaString != null && dubinaString.length() > 0
					&& visitsPositionArray != null && pozicijaIdString != null && pozicijaIdString.length() > 0 ){
								
				
				// handling of . and , tera error jos uvijek na double parse
				
				double facing = GlobalVariable.round(Double.parseDouble(facingString), 2);
				// All parsing finishes before the first setter below. A value that does not parse,
				// such as "1,5" or text, throws NumberFormatException and leaves the article
				// exactly as it was.
				double visina = GlobalVariable.round(Double.parseDouble(visinaString), 2);
				double cijena = GlobalVariable.round(Double.parseDouble(cijenaString), 2);
				double dubina = GlobalVariable.round(Double.parseDouble(dubinaString), 2);
				// The position id string from column 0 must also be a valid long, or the same
				// number error popup appears.
				long pozicijaId = Long.parseLong(pozicijaIdString);
								
				// Values are stored already rounded to 2 places, so reopening the item shows the
				// same numbers.
				globalVariable.getCurrentVisitsConcurentArticle().setFacing(facing);				
				globalVariable.getCurrentVisitsConcurentArticle().setVisina(visina);
				globalVariable.getCurrentVisitsConcurentArticle().setDubina(dubina);
				globalVariable.getCurrentVisitsConcurentArticle().setCijena(cijena);
				globalVariable.getCurrentVisitsConcurentArticle().setPozicijaId(pozicijaId);
				// Reads the selection again to index the row; within this call it is the same
				// index checked above, so the lookup stays in range.
				globalVariable.getCurrentVisitsConcurentArticle().setPozicijaNaziv(visitsPositionArray[this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().getSelectedItemPosition()][1]);				
				globalVariable.getCurrentVisitsConcurentArticle().setPozicijaSpinnera(this.visitsConcurentArticleItemActivity.getVisitsConcurentArticleItemPositionSpinner().getSelectedItemPosition());				
				// Marks the article as entered; delete is the only method here that clears this
				// flag.
				globalVariable.getCurrentVisitsConcurentArticle().setEvaluated(true);
				
				
					
				// vracanje na prethodni activity
				this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.visitsConcurentArticleItemActivity.startActivity(this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent());
					
			}
			else{
				this.visitsConcurentArticleItemActivity.showPopUpMessage(visitsConcurentArticleItemActivity.getResources().getString(R.string.error), visitsConcurentArticleItemActivity.getResources().getString(R.string.visitsArticleItemFieldsRequired));
			}
		}
		catch(NumberFormatException e){
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), this.visitsConcurentArticleItemActivity.getResources().getString(R.string.visitsArticleItemNumberError));
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.saveConcurentArticleItem() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), "VisitsConcurentArticleItemControl.saveConcurentArticleItem() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Returns to the article-item screen like cancel but without clearing the fields; nothing is
	 * written to the shared article, so unsaved input is lost either way.
	 */
	protected void backButtonPressed(){
		try{
			this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.visitsConcurentArticleItemActivity.startActivity(this.visitsConcurentArticleItemActivity.getVisitsArticleItemIntent());
		}
		catch(Exception e){
			this.globalVariable.logException("VisitsConcurentArticleItemControl.backButtonPressed() [1]", e);
			this.visitsConcurentArticleItemActivity.showPopUpMessage(this.visitsConcurentArticleItemActivity.getResources().getString(R.string.error), "VisitsConcurentArticleItemControl.backButtonPressed() [1]: \n" + e.getMessage());
		}
	}
}
