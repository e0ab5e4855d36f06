/*
 * Drives the poll-filling screen: it rebuilds the whole form from the poll held in GlobalVariable,
 * copies widget input back into PollItem objects, writes changes through the activity's SQL class,
 * and handles photos and the bottom button bar. populatePoll fills the views array so that
 * views[i] is the widget for poll item i, and the focus, spinner, dialog and text-sync handlers
 * all rely on that shared index. Status 0 and 1 get editable widgets, status 2 disabled ones. A
 * poll is stored lazily: the first change on a poll whose id is not positive inserts a header and
 * every item, and later changes rewrite the items under the stored id. Dialog callbacks need
 * selectedEditTextSpinner or selectedMultipleChoiceTextView to have been set by the matching open
 * call first.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedList;

/**
 * Suppresses the lint warning for the locale-less toUpperCase calls used when matching ACTV text
 * against the item's values.
 */
@SuppressLint("DefaultLocale")
public class NewPollControl {

	/**
	 * Owning activity: supplies the inflater, dialogs, intents and SQL access, and is registered
	 * as the click, focus, touch, selection and dialog listener on everything built here.
	 */
	private NewPollActivity newPollActivity;
	/**
	 * Shared state: the current poll, the customer reached through getRacun(), the photo row
	 * indexes, the reset flag and GPS settings.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Built by populatePoll with one slot per poll item in list order; slots stay null for item
	 * types that produce no widget, so loops over it must check for null.
	 */
	private View[] views;
	/**
	 * Scratch references reused by each row built; only the latest row or view is held.
	 */
	private TableRow photoTableRow;
	private TextView photoTextView;
	private Button button;
	/**
	 * Pixel height of single-line inputs; 100 until populatePoll recomputes it from the activity's
	 * getDip() value.
	 */
	private int rowHeight;
	/**
	 * Layout params scratch object, reassigned before each widget; margins written to it after
	 * setLayoutParams still change the widget that already holds it.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Index of the poll item whose single-choice dialog is open, or -1 when none; read and cleared
	 * by onPollAlertDialogClick.
	 */
	private int selectedEditTextSpinner;
	/**
	 * Index of the poll item whose multi-choice dialog was opened, or -1;
	 * multipleChoiceDialogClicked does nothing while it is -1.
	 */
	private int selectedMultipleChoiceTextView;	
	/**
	 * DATE_ADDED of the last captured image as read from MediaStore, zeroed each time a new
	 * capture starts.
	 */
	private long lastPictureDateAdded;
	
	public NewPollControl(NewPollActivity newPollActivity, GlobalVariable globalVariable) {
		// Placeholder height until populatePoll scales it to the screen.
		this.rowHeight = 100;
		this.selectedEditTextSpinner = -1;
		this.selectedMultipleChoiceTextView = -1;
		this.lastPictureDateAdded = 0;
		this.newPollActivity = newPollActivity;
		this.globalVariable = globalVariable;
	}
	
	/**
	 * Rebuilds the form when the activity resumes, but only once: resetLocalVariables already
	 * calls populatePoll when the reset flag is set.
	 */
	protected void onResume() {
		try {
			// A true result means the reset path ran and the form is already rebuilt, so the
			// second populatePoll is skipped.
			if (!resetLocalVariables()) {
				populatePoll();
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.onResume() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onResume() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Rebuilds every row from scratch: customer line, title, one row per poll item, the photo
	 * section and the button bar, in that order inside the main layout. It runs again after a
	 * photo is deleted, so it must stay repeatable.
	 */
	private void populatePoll() {
		try {
			// Without clearing, each rebuild would append a second copy of every row.
			newPollActivity.getPollMainLinearLayout().removeAllViews();	
			
			if (globalVariable.getRacun().getCustomer().isValid()) {
				// The customer line is shown only for a valid customer; otherwise it is hidden
				// with GONE so it takes no space.
				newPollActivity.getNewPollCustomerTextView().setVisibility(newPollActivity.getNewPollCustomerTextView().VISIBLE);
				newPollActivity.getNewPollCustomerTextView().setText(newPollActivity.getResources().getString(R.string.newPollCustomer)+""+globalVariable.getRacun().getCustomer().getName());
			} else {
				newPollActivity.getNewPollCustomerTextView().setVisibility(newPollActivity.getNewPollCustomerTextView().GONE);
				newPollActivity.getNewPollCustomerTextView().setText("");
			}
			
			// Inputs are a fifth of the getDip() value; for example a value of 400 gives rows 80
			// pixels tall.
			rowHeight = (int)(newPollActivity.getDip() * 0.20);
			LinearLayout linearLayout = null;		
			// A poll without a positive id is not stored yet, so its header and items are reloaded
			// from the template picked in the poll list (getPollSelectedRow indexes
			// getPollsArray), replacing the global poll object.
			if (globalVariable.getPoll().getId() <= 0) {		
				long pollCodeId = globalVariable.getPollsArray()[globalVariable.getPollSelectedRow()].getCodeId();			
				globalVariable.setPoll(newPollActivity.getGlobalApplication().getSqlClass().checkPoll(pollCodeId));
				globalVariable.getPoll().setPollItemsList(newPollActivity.getGlobalApplication().getSqlClass().getNewPollItemsList(pollCodeId));
			}
			
			// Title follows the status: 0, 1 and 2 each pick their own resource, with the customer
			// name appended after " - " when the customer is valid; other status values leave the
			// title untouched.
			if (globalVariable.getPoll().getStatus() == 0) {
				if (globalVariable.getRacun().getCustomer().isValid()) {				
					newPollActivity.getNewPollTitle().setText(newPollActivity.getResources().getString(R.string.new_poll_main)+" - "+globalVariable.getRacun().getCustomer().getName());
				} else {
					newPollActivity.getNewPollTitle().setText(R.string.new_poll_main);
				}
			} else if (globalVariable.getPoll().getStatus() == 1) {
				if (globalVariable.getRacun().getCustomer().isValid()) {				
					newPollActivity.getNewPollTitle().setText(newPollActivity.getResources().getString(R.string.new_poll_unconfirmed)+" - "+globalVariable.getRacun().getCustomer().getName());
				} else {
					newPollActivity.getNewPollTitle().setText(R.string.new_poll_unconfirmed);
				}				
			} else if (globalVariable.getPoll().getStatus() == 2) {
				if (globalVariable.getRacun().getCustomer().isValid()) {				
					newPollActivity.getNewPollTitle().setText(newPollActivity.getResources().getString(R.string.new_poll_confirmed)+" - "+globalVariable.getRacun().getCustomer().getName());
				} else {
					newPollActivity.getNewPollTitle().setText(R.string.new_poll_confirmed);
				}
			}
			PollItem pollItem = new PollItem();		
			// Sized before the loop so views[i] lines up with poll item i for every later handler.
			views = new View[globalVariable.getPoll().getPollItemsList().size()];
			for (int i=0; i<globalVariable.getPoll().getPollItemsList().size(); i++) {
				pollItem = globalVariable.getPoll().getPollItemsList().get(i);
				// Status 0 and 1 build editable widgets; status 2 is handled by the read-only
				// branch below.
				if (globalVariable.getPoll().getStatus() == 0 || globalVariable.getPoll().getStatus() == 1) {
					// TVH items become header rows holding only their label; the label itself goes
					// into views so the index stays filled.
					if (pollItem.getType().equals("TVH")) {
						linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout_header, null);
						TextView textView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_textview_header, null);
						params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
						textView.setText(pollItem.getLabelName());
						textView.setLayoutParams(params);
						linearLayout.addView(textView);
						views[i] = textView;
					} else {
						// Every other type gets a label row, with "*" appended for mandatory
						// items, followed by the type's input widget.
						linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
						TextView textView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
						params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, 3f);
						// Label weight 3 and input weight 2 set how the row's width is shared
						// between them.
						textView.setText(pollItem.getLabelName()+(pollItem.isMandatory() ? "*" : ""));
						textView.setLayoutParams(params);
						linearLayout.addView(textView);
						if (pollItem.getType().equals("ET")) {
							EditText editText = (EditText) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_edittext, null);
							editText.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									rowHeight, 2f));
							// Typed text is only copied into the item when focus leaves the field
							// or when checkEditTextUpdated runs before a save.
							editText.setOnFocusChangeListener(newPollActivity);
							editText.setText(pollItem.getValue());
							linearLayout.addView(editText);
							views[i] = editText;
						} else if (pollItem.getType().equals("SP")) {
							Spinner spinner = (Spinner) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_spinner, null);
							spinner.setPrompt(pollItem.getLabelName());
							// The spinner lists getValues(); onItemSelected later reads the
							// matching entries of getValuesShow() and getValuesId() by the same
							// position, so all three arrays must be the same length and order.
							ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(newPollActivity, R.drawable.poll_spinner, pollItem.getValues());
							spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(spin_adapter);
							spinner.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									rowHeight, 2f));
							spinner.setOnItemSelectedListener(newPollActivity);
							// Restores the saved choice by matching the stored value id against
							// getValuesId(); if several match the last wins, and with no match the
							// first entry stays selected.
							if (pollItem.getValueId() != null) {
								for (int j=0; j<pollItem.getValues().length; j++) {
									if (pollItem.getValueId().equals(pollItem.getValuesId()[j])) {
										spinner.setSelection(j);
									}
								}							
							}
							linearLayout.addView(spinner);
							views[i] = spinner;
						} else if (pollItem.getType().equals("ETSP")) {
							// ETSP fields get a touch listener besides the focus listener; their
							// value is set from the value list in onPollAlertDialogClick.
							EditText editText = (EditText) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_edittext_spinner, null);
							editText.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								rowHeight, 2f));
							editText.setText(pollItem.getValue());
							editText.setOnFocusChangeListener(newPollActivity);
							editText.setOnTouchListener(newPollActivity);
							linearLayout.addView(editText);
							views[i] = editText;
						} else if (pollItem.getType().equals("ACTV")) {
							AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) newPollActivity.getLayoutInflater().inflate(R.drawable.poll_autocomplete_textview, null);
							autoCompleteTextView.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									rowHeight, 2f));
							autoCompleteTextView.setOnFocusChangeListener(newPollActivity);
							autoCompleteTextView.setText(pollItem.getValue());
							// A threshold of 0 is treated by AutoCompleteTextView as 1, so
							// suggestions appear after the first typed character.
							autoCompleteTextView.setThreshold(0);
							// Suggestions come from a cursor for this item's label item id,
							// wrapped in AutoCompleteCursorAdapter.
							Cursor ac_cursor = newPollActivity.getGlobalApplication().getSqlClass().getPollItemAutoCompleteCursor(pollItem.getPollLabelItemId());
							autoCompleteTextView.setAdapter(new AutoCompleteCursorAdapter(newPollActivity, ac_cursor, newPollActivity.getGlobalApplication(), pollItem.getPollLabelItemId()));
							linearLayout.addView(autoCompleteTextView);
							views[i] = autoCompleteTextView;
						} else if (pollItem.getType().equals("MCTV")) {
							// MCTV items show the chosen labels one per line and open the
							// multi-choice dialog when clicked; the text is rebuilt from
							// getSelectedValuesList().
							TextView multipleChoiceTextView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.multiple_choice_textview, null);
							multipleChoiceTextView.setOnClickListener(newPollActivity);
							multipleChoiceTextView.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
							multipleChoiceTextView.setText(getMultipleChoiceValue(pollItem.getSelectedValuesList()));
							linearLayout.addView(multipleChoiceTextView);
							views[i] = multipleChoiceTextView;

						}
					}
				} else if (globalVariable.getPoll().getStatus() == 2) {
					if (pollItem.getType().equals("TVH")) {
						linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout_header, null);
						TextView textView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_textview_header, null);
						params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
						textView.setText(pollItem.getLabelName());
						textView.setLayoutParams(params);
						linearLayout.addView(textView);
						views[i] = textView;
					} else {
						linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
						TextView textView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
						params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, 3f);
						textView.setText(pollItem.getLabelName()+(pollItem.isMandatory() ? "*" : ""));
						textView.setLayoutParams(params);
						linearLayout.addView(textView);
						// ET and ACTV both show their stored value in a disabled read-only edit
						// text.
						if (pollItem.getType().equals("ET") || pollItem.getType().equals("ACTV")) {
							EditText editText = (EditText) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_edittext_readonly, null);
							editText.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								rowHeight, 2f));
							editText.setText(pollItem.getValue());
							editText.setEnabled(false);
							linearLayout.addView(editText);
							views[i] = editText;
						} else if (pollItem.getType().equals("SP")) {
							Spinner spinner = (Spinner) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_spinner, null);
							// The disabled spinner is given a one-entry array holding only the
							// stored value, so it always shows that value.
							String[] p_value = { pollItem.getValue() };
							ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(newPollActivity, R.drawable.poll_spinner_disable, p_value);
							spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(spin_adapter);
							spinner.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								rowHeight, 2f));
							spinner.setEnabled(false);
							linearLayout.addView(spinner);
							views[i] = spinner;
						} else if (pollItem.getType().equals("ETSP")) {
							EditText editText = (EditText) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_edittext_spinner_readonly, null);
							editText.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								rowHeight, 2f));
							editText.setText(pollItem.getValue());
							editText.setEnabled(false);
							linearLayout.addView(editText);
							views[i] = editText;
						} else if (pollItem.getType().equals("MCTV")) {
							TextView multipleChoiceTextView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.multiple_choice_textview, null);
							multipleChoiceTextView.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
							multipleChoiceTextView.setText(getMultipleChoiceValue(pollItem.getSelectedValuesList()));
							linearLayout.addView(multipleChoiceTextView);
							views[i] = multipleChoiceTextView;

						}
					}					
				}
				// Each item's row is added as soon as it is built, keeping the on-screen order
				// equal to the poll item list order.
				newPollActivity.getPollMainLinearLayout().addView(linearLayout);		
			}
			
			// Photo section: a vertical block with a header and then one row per stored photo.
			linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// Editable polls get a header row holding the add-photo button, which starts the
			// camera through newPhotoButtonActionPerformed.
			if (globalVariable.getPoll().getStatus() == 0 || globalVariable.getPoll().getStatus() == 1) {
				TableLayout tableLayout = (TableLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_table_layout, null);
				photoTableRow = (TableRow) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_photo_row_header, null);
				newPollActivity.setNewPhotoButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_add_photo_button, null));
				newPollActivity.getNewPhotoButton().setText(R.string.pollsPhotoHeader);
				// A minimum height of 1 lets the button shrink to its content instead of the
				// default minimum.
				newPollActivity.getNewPhotoButton().setMinHeight(1);
				newPollActivity.getNewPhotoButton().setOnClickListener(newPollActivity);
				params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				newPollActivity.getNewPhotoButton().setLayoutParams(params);			
				photoTableRow.addView(newPollActivity.getNewPhotoButton());
				tableLayout.addView(photoTableRow);
				linearLayout.addView(tableLayout);
			} else if (globalVariable.getPoll().getStatus() == 2) {
				TextView textView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_textview_header, null);
				textView.setText(R.string.pollsPhotoHeader);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				linearLayout.addView(textView);			
			}
			// The table is handed to the activity so photoRowButtonClicked and highlightPhotoTable
			// can walk its rows; row i always matches getAppPhotosList() entry i, which
			// deletePollPhoto relies on.
			TableLayout photoTableLayout = (TableLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_table_layout, null);
			newPollActivity.setPhotoTableLayout(photoTableLayout);
			for (int i=0; i<globalVariable.getPoll().getAppPhotosList().size(); i++) {
				photoTableRow = getPhotoTableRow(globalVariable.getPoll().getAppPhotosList().get(i));		
				newPollActivity.getPhotoTableLayout().addView(photoTableRow);
			}
			linearLayout.addView(newPollActivity.getPhotoTableLayout());
			newPollActivity.getPollMainLinearLayout().addView(linearLayout);
			
			// The button bar comes last, below the photo section.
			linearLayout = getButtonLinearLayout();		
			newPollActivity.getPollMainLinearLayout().addView(linearLayout);
			
		} catch (SQLException e) {
			globalVariable.logException("NewPollControl.populatePoll() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.populatePoll() [1]: \n"+e.getMessage());
        } catch (Exception e) {
			globalVariable.logException("NewPollControl.populatePoll() [2]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.populatePoll() [2]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Builds the bottom bar of three equal-weight buttons and registers each with the activity.
	 * Status 0 and 1 give save, save-for-changes and delete; status 2 gives save, back and delete
	 * with save and delete made INVISIBLE, so only back is usable but the spacing stays. Any other
	 * status, or a failure, returns null.
	 */
	private LinearLayout getButtonLinearLayout() {
		LinearLayout linearLayout = null;
		try {
			if (globalVariable.getPoll().getStatus() == 0) {
				linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);

				newPollActivity.setPollSaveButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollSaveButton().setText(R.string.pollSaveButton);
				newPollActivity.getPollSaveButton().setOnClickListener(newPollActivity);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				newPollActivity.getPollSaveButton().setLayoutParams(params);	
				linearLayout.addView(newPollActivity.getPollSaveButton());

				newPollActivity.setPollSaveForChangesButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollSaveForChangesButton().setText(R.string.pollSaveForChangesButton);
				newPollActivity.getPollSaveForChangesButton().setOnClickListener(newPollActivity);
				// This margin is set on the params object the save button already holds, before
				// params is replaced for the next button.
				params.rightMargin = 3;
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				newPollActivity.getPollSaveForChangesButton().setLayoutParams(params);
				linearLayout.addView(newPollActivity.getPollSaveForChangesButton());

				newPollActivity.setPollDeleteButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollDeleteButton().setText(R.string.pollCancelButton);
				newPollActivity.getPollDeleteButton().setOnClickListener(newPollActivity);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				// Left margin on the delete button's own params separates it from the middle
				// button.
				params.leftMargin = 3;
				newPollActivity.getPollDeleteButton().setLayoutParams(params);
				linearLayout.addView(newPollActivity.getPollDeleteButton());	

			} else if (globalVariable.getPoll().getStatus() == 1) {
				linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);

				newPollActivity.setPollSaveButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollSaveButton().setText(R.string.pollSaveButton);
				newPollActivity.getPollSaveButton().setOnClickListener(newPollActivity);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				newPollActivity.getPollSaveButton().setLayoutParams(params);	
				linearLayout.addView(newPollActivity.getPollSaveButton());

				newPollActivity.setPollSaveForChangesButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollSaveForChangesButton().setText(R.string.pollSaveForChangesButton);
				newPollActivity.getPollSaveForChangesButton().setOnClickListener(newPollActivity);
				// As for status 0, the right margin lands on the save button's params.
				params.rightMargin = 3;
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				newPollActivity.getPollSaveForChangesButton().setLayoutParams(params);
				linearLayout.addView(newPollActivity.getPollSaveForChangesButton());

				newPollActivity.setPollDeleteButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollDeleteButton().setText(R.string.pollCancelButton);
				newPollActivity.getPollDeleteButton().setOnClickListener(newPollActivity);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				params.leftMargin = 3;
				newPollActivity.getPollDeleteButton().setLayoutParams(params);
				linearLayout.addView(newPollActivity.getPollDeleteButton());	

			} else if (globalVariable.getPoll().getStatus() == 2) {
				linearLayout = (LinearLayout) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);

				newPollActivity.setPollSaveButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollSaveButton().setText(R.string.pollSaveButton);
				newPollActivity.getPollSaveButton().setOnClickListener(newPollActivity);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				newPollActivity.getPollSaveButton().setLayoutParams(params);	
				linearLayout.addView(newPollActivity.getPollSaveButton());

				newPollActivity.setPollBackButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollBackButton().setText(R.string.pollBackButton);
				newPollActivity.getPollBackButton().setOnClickListener(newPollActivity);
				// The right margin lands on the save button's params here too.
				params.rightMargin = 3;
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				newPollActivity.getPollBackButton().setLayoutParams(params);
				linearLayout.addView(newPollActivity.getPollBackButton());

				newPollActivity.setPollDeleteButton((Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_poll_button, null));
				newPollActivity.getPollDeleteButton().setText(R.string.pollCancelButton);
				newPollActivity.getPollDeleteButton().setOnClickListener(newPollActivity);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				params.leftMargin = 3;
				newPollActivity.getPollDeleteButton().setLayoutParams(params);
				linearLayout.addView(newPollActivity.getPollDeleteButton());		
				// INVISIBLE rather than GONE keeps the back button in the middle third of the bar.
				newPollActivity.getPollDeleteButton().setVisibility(View.INVISIBLE);
				newPollActivity.getPollSaveButton().setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.getButtonLinearLayout() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.getButtonLinearLayout() [1]: \n"+e.getMessage());
        }
		return linearLayout;
	}
	
	/**
	 * Closes the activity's popup message dialog.
	 */
	public void popupOkButtonClicked() {
		try {
			newPollActivity.getDialog().cancel();
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.popupOkButtonClicked() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.popupOkButtonClicked() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Final save: pending input is flushed, then the poll must already be stored (positive id) and
	 * have every mandatory item filled before confirmPoll runs. On success a GPS row is written if
	 * enabled, the reset flag is set and the poll list activity is brought back.
	 */
	protected void pollSaveButtonActionPerformed() {
		try {			
			// Clearing focus first lets any focused field hand its text over through its focus
			// listener before the values are checked.
			clearFocus();
			// Picks up any typed text not yet copied into the items, and stores the poll if that
			// was the first change.
			checkEditTextUpdated();
			// A poll that was never changed has no positive id and cannot be confirmed; message07
			// is shown instead.
			if (globalVariable.getPoll().getId() > 0) {
				if (checkMandatoryFields()) {
					// The id is taken before confirmPoll so the GPS row below is linked to this
					// poll.
					long mPollId = globalVariable.getPoll().getId();
					// confirmPoll reports failure as a non-empty string, which is shown as the
					// error; null or empty means success.
					String returnValue = newPollActivity.getGlobalApplication().getSqlClass().confirmPoll();
					if (returnValue != null && returnValue.length() > 0) {
						newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), returnValue);
					} else {
						newPollActivity.setActivityActive(false);
						// Insert GPS location
			            if (globalVariable.isGpsEnabled()) {
			            	try {
			            		String oldLocation = globalVariable.getDefaultLocation();
			            		if (!globalVariable.isDefaultGPSLocation() && globalVariable.getLastKnownLocation() != null) {
			            			// The refresh interval is in minutes and is turned into
			            			// milliseconds; with an interval of 5 the limit is 300000 ms,
			            			// so a fix 6 minutes old takes getOldLocation() and a 2 minute
			            			// old fix takes getNewLocation().
			            			if (System.currentTimeMillis()-globalVariable.getLastKnownLocation().getTime() > globalVariable.getVrijemeOsvjezavanjaLokacije()*60000) {
			            				oldLocation = globalVariable.getOldLocation();
			            			} else {
			            				oldLocation = globalVariable.getNewLocation();
			            			}
			            		} else if (globalVariable.getLastKnownLocation() != null) {
			            			// With the default GPS location in use, the last known fix is
			            			// re-stamped to now before it is stored.
			            			globalVariable.getLastKnownLocation().setTime(System.currentTimeMillis());
			            		}

			            		newPollActivity.getGlobalApplication().getSqlClass().insertGPSLocation(globalVariable.getLastKnownLocation(), oldLocation, globalVariable.getGpsAnketa(), mPollId);
			            	} catch (Exception e) { 
			            		globalVariable.logException("NewPollControl.pollSaveButtonActionPerformed() [1]", e);
			            	}
			            }
						
						// The reset flag makes the next resume of this screen clear its photo
						// indexes and rebuild; pollsModel is set to 0 for the list screen.
						globalVariable.setResetNewPoll(true);
						globalVariable.setPollsModel(0);
						// FLAG_ACTIVITY_CLEAR_TOP returns to an existing poll list activity and
						// finishes the activities above it.
						newPollActivity.getPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						newPollActivity.startActivity(newPollActivity.getPollIntent());
					}
				} else {
					newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.message), newPollActivity.getResources().getString(R.string.message08));
				}
			} else {
				newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.message), newPollActivity.getResources().getString(R.string.message07));
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.pollSaveButtonActionPerformed() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.pollSaveButtonActionPerformed() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Deletes the poll, only for status 0 or 1, and returns to the poll list; a poll never stored
	 * (id not positive) has nothing to delete, so only the navigation happens.
	 */
	protected void deleteButtonActionPerformed() {
		try {
			if (globalVariable.getPoll().getStatus() == 0 || globalVariable.getPoll().getStatus() == 1) {
				if (globalVariable.getPoll().getId() > 0) {
					newPollActivity.getGlobalApplication().getSqlClass().deletePoll(globalVariable.getPoll().getId());
				}
				newPollActivity.setActivityActive(false);
						
				newPollActivity.getPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newPollActivity.startActivity(newPollActivity.getPollIntent());
				// Set so the next visit to this screen starts from a reset form.
				globalVariable.setResetNewPoll(true);
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.deleteButtonActionPerformed() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.deleteButtonActionPerformed() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Like the final save, but calls savePollForChanges instead of confirmPoll and writes no GPS
	 * row; the same stored-id and mandatory checks apply, and only status 0 and 1 are handled.
	 */
	protected void saveForChangesButtonActionPerformed() {
		try {
			clearFocus();
			checkEditTextUpdated();
			if (globalVariable.getPoll().getStatus() == 0 || globalVariable.getPoll().getStatus() == 1) {
				if (globalVariable.getPoll().getId() > 0) {
					if (checkMandatoryFields()) {
						newPollActivity.getGlobalApplication().getSqlClass().savePollForChanges(globalVariable.getPoll().getId());
						newPollActivity.setActivityActive(false);
						
						newPollActivity.getPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						newPollActivity.startActivity(newPollActivity.getPollIntent());
						globalVariable.setResetNewPoll(true);
					} else {
						newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.message), newPollActivity.getResources().getString(R.string.message08));
					}
				} else {
					newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.message), newPollActivity.getResources().getString(R.string.message07));
				}
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.saveForChangesButtonActionPerformed() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.saveForChangesButtonActionPerformed() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Returns false at the first mandatory item whose value is null or empty, true when all pass,
	 * and false if reading the items throws. A multi-choice value such as "A;" counts as filled.
	 */
	private boolean checkMandatoryFields() {
		boolean returnValue = false;
		try {
			for (int i=0; i<globalVariable.getPoll().getPollItemsList().size(); i++) {
				PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(i);
				if (pollItem.isMandatory() && (pollItem.getValue() == null || pollItem.getValue().length() <= 0)) {
					return returnValue;
				}
			}
			returnValue = true;
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.checkMandatoryFields() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.checkMandatoryFields() [1]: \n"+e.getMessage());
        }
		return returnValue;
	}
	
	/**
	 * Spinner callback; position is the poll item index, also used to find the spinner in views.
	 * Only SP items react, and only when the selection differs from the stored value, so
	 * re-selecting the same entry writes nothing.
	 */
	protected void onItemSelected(int position) {
		try {
			PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(position);
			if (pollItem.getType().equals("SP")) {
				Spinner spinner = (Spinner)views[position];
				// Value, display value and id are taken from the three parallel arrays at the
				// spinner's current position.
				if (!pollItem.getValue().equals(pollItem.getValues()[spinner.getSelectedItemPosition()])) {
					pollItem.setValue(pollItem.getValues()[spinner.getSelectedItemPosition()]);
					pollItem.setValueShow(pollItem.getValuesShow()[spinner.getSelectedItemPosition()]);
					pollItem.setValueId(pollItem.getValuesId()[spinner.getSelectedItemPosition()]);
					// First change on an unsaved poll: every item is marked for insert and the
					// header plus items are written, which gives the poll its id.
					if (globalVariable.getPoll().getId() <= 0) {
						setPollItemsInsert(true);
						insertNepotvrdjeneAnkete(globalVariable.getRacun().getCustomer().isValid() ? globalVariable.getRacun().getCustomer().getId() : null, globalVariable.getPoll().getCodeId());
					} else {					
						// Already stored: items are written again under the existing id with the
						// flag false.
						newPollActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneAnkete(globalVariable.getPoll().getId(), false);
					}
				}
			}
		} catch (SQLException e) {
			globalVariable.logException("NewPollControl.onItemSelected() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onItemSelected() [1]: \n"+e.getMessage());
        } catch (Exception e) {
			globalVariable.logException("NewPollControl.onItemSelected() [2]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onItemSelected() [2]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Focus-loss callback for item index position. ET and ETSP copy the text into value and
	 * display value and clear the value id; ACTV additionally tries to map the text to one of its
	 * fixed values. Nothing is written when the text equals the stored value.
	 */
	protected void onFocusLost(int position) {
		try {			
			PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(position);		
			if (pollItem.getType().equals("ET") || pollItem.getType().equals("ETSP")) {
				EditText editText = (EditText)views[position];
				if (!pollItem.getValue().equals(editText.getText().toString())) {
					pollItem.setValue(editText.getText().toString());
					pollItem.setValueShow(editText.getText().toString());
					pollItem.setValueId(null);
					if (globalVariable.getPoll().getId() <= 0) {
						setPollItemsInsert(true);
						insertNepotvrdjeneAnkete(globalVariable.getRacun().getCustomer().isValid() ? globalVariable.getRacun().getCustomer().getId() : null, globalVariable.getPoll().getCodeId());
					} else {					
						newPollActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneAnkete(globalVariable.getPoll().getId(), false);
					}
				}
			}
			if (pollItem.getType().equals("ACTV")) {
				AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)views[position];
				if (!pollItem.getValue().equals(autoCompleteTextView.getText().toString())) {
					pollItem.setValue(autoCompleteTextView.getText().toString());
					// Case-insensitive match against getValues(); the first hit replaces the typed
					// text with the canonical spelling and sets the display value and id, for
					// example "zagreb" becomes the value "ZAGREB" if that is an entry. With no hit
					// the typed text is kept and the old id stays.
					for (int i=0; i<pollItem.getValues().length; i++) {
						if (autoCompleteTextView.getText().toString().toUpperCase().equals(pollItem.getValues()[i].toUpperCase())) {
							pollItem.setValue(pollItem.getValues()[i]);
							pollItem.setValueShow(pollItem.getValuesShow()[i]);
							pollItem.setValueId(pollItem.getValuesId()[i]);							
							autoCompleteTextView.setText(pollItem.getValues()[i]);
							break;
						} 
					}
					if (globalVariable.getPoll().getId() <= 0) {
						setPollItemsInsert(true);
						insertNepotvrdjeneAnkete(globalVariable.getRacun().getCustomer().isValid() ? globalVariable.getRacun().getCustomer().getId() : null, globalVariable.getPoll().getCodeId());
					} else {					
						newPollActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneAnkete(globalVariable.getPoll().getId(), false);
					}
				}
			}
		} catch (SQLException e) {
			globalVariable.logException("NewPollControl.onFocusLost() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onFocusLost() [1]: \n"+e.getMessage());
        } catch (Exception e) {
			globalVariable.logException("NewPollControl.onFocusLost() [2]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onFocusLost() [2]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Creates the header row for the poll, stores the returned id on the global poll, then writes
	 * all items under it. Callers set every item to insert first, because nothing exists to update
	 * yet.
	 */
	private void insertNepotvrdjeneAnkete(Long customerId, long pollCodeId) {
		try {
			globalVariable.getPoll().setId(newPollActivity.getGlobalApplication().getSqlClass().insertZaglavljaNepotvrdjeneAnkete(customerId, pollCodeId));
			newPollActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneAnkete(globalVariable.getPoll().getId(), false);
		} catch (SQLException e) {
			globalVariable.logException("NewPollControl.insertNepotvrdjeneAnkete() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.insertNepotvrdjeneAnkete() [1]: \n"+e.getMessage());
        } catch (Exception e) {
			globalVariable.logException("NewPollControl.insertNepotvrdjeneAnkete() [2]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.insertNepotvrdjeneAnkete() [2]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Clears focus on whichever built widget holds it and hides the keyboard for it; clearing
	 * focus also fires that widget's focus listener.
	 */
	protected void clearFocus() {
		try {
			for (int i=0; i<views.length; i++) {
				if (views[i] != null && views[i].hasFocus()) {
					views[i].clearFocus();
					newPollActivity.hideAmountVirturalKeyboard(views[i]);
				}
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.clearFocus() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.clearFocus() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Row tap on the photo table: the first tap selects a row, a second tap on the same row opens
	 * it.
	 */
	public void photoRowClicked(View v) {
		try {
			highlightPhotoTable(v);
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.photoRowClicked() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.tableRowClicked() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Finds which row's delete button was pressed, stores that row index as photoDeleteRow and
	 * asks for confirmation; deletePollPhoto acts once the dialog confirms.
	 */
	protected void photoRowButtonClicked(View v) {
		try {
			globalVariable.setPhotoDeleteRow(-1);
			for (int i=0; i<newPollActivity.getPhotoTableLayout().getChildCount(); i++) {
				TableRow photoTableRow = (TableRow)newPollActivity.getPhotoTableLayout().getChildAt(i);
				// Child 1 is the delete button because getPhotoTableRow adds the name text first
				// and the button second.
				Button photoButton = (Button)photoTableRow.getChildAt(1);	
				if (v == photoButton) {
					globalVariable.setPhotoDeleteRow(i);
					newPollActivity.showPhotoDeleteDialog();
				}
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.photoRowButtonClicked() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.photoRowButtonClicked() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Deletes the photo chosen in photoRowButtonClicked from the database and from the list, then
	 * rebuilds the form so rows and list indexes match again; -1 means no pending deletion.
	 */
	protected void deletePollPhoto() {
		try {
			if (globalVariable.getPhotoDeleteRow() >= 0) {
				AppPhoto appPhoto = globalVariable.getPoll().getAppPhotosList().get(globalVariable.getPhotoDeleteRow());
				newPollActivity.getGlobalApplication().getSqlClass().deletePhoto(appPhoto.getId());
				globalVariable.getPoll().getAppPhotosList().remove(globalVariable.getPhotoDeleteRow());
				globalVariable.setPhotoDeleteRow(-1);
				populatePoll();
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.deletePollPhoto() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.deletePollPhoto() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Highlights the tapped row and resets the others. Tapping row 2 when another row is selected
	 * stores 2 as photoSelectedRow; tapping row 2 again opens the photo activity for it with
	 * newPhoto false.
	 */
	private void highlightPhotoTable(View v) {
		try {
			for (int i=0; i<newPollActivity.getPhotoTableLayout().getChildCount(); i++) {
				TableRow childView = (TableRow)newPollActivity.getPhotoTableLayout().getChildAt(i);
				if (v == childView) {
					childView.setBackgroundResource(R.drawable.border_photo_highlighted);
					if (globalVariable.getPhotoSelectedRow() == i) {
						globalVariable.setNewPhoto(false);
						newPollActivity.getPhotoIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						newPollActivity.getPhotoIntent().putExtra("ACTIVITY", 1);
						newPollActivity.startActivity(newPollActivity.getPhotoIntent());
						// Returning here leaves rows after the tapped one with their previous
						// background.
						return;
					} else {
						globalVariable.setPhotoSelectedRow(i);
					}
				} else {
					childView.setBackgroundResource(R.drawable.border_photo);
				}
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.highlightPopulateTable() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.highlightPopulateTable() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Starts a camera capture: clears the photo selection, creates an empty MediaStore image entry
	 * to receive the picture, and stores its URI on the activity for insertNewImage.
	 */
	protected void newPhotoButtonActionPerformed() {
		try {
			lastPictureDateAdded = 0;
			clearFocus();
			globalVariable.setPhotoSelectedRow(-1);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "");
			newPollActivity.setImageUri(newPollActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			i.putExtra(MediaStore.EXTRA_OUTPUT, newPollActivity.getImageUri());
			// The camera result comes back to the activity under request code 1337.
			newPollActivity.startActivityForResult(i, 1337);
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.newPhotoButtonActionPerformed() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.newPhotoButtonActionPerformed() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Handles a finished capture: reads the file path and DATE_ADDED of the MediaStore entry,
	 * makes sure the poll is stored, saves a resized copy as a blob linked to the poll, removes
	 * the MediaStore entry and opens the photo activity with the new photo selected.
	 */
	protected void insertNewImage() {
		File file = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED };
			Cursor cursor = null;
			try {
				cursor = newPollActivity.getContentResolver().query(newPollActivity.getImageUri(), proj, null, null, null);
				// Path and date are only read if the cursor has a first row; if the query fails it
				// is just logged, file stays null and the later getPath call lands in the outer
				// catch.
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					file = new File(cursor.getString(column_index));
					lastPictureDateAdded = Long.parseLong(cursor.getString(cursor.getColumnIndex(proj[2])));
				}
			} catch (Exception e2) {
				globalVariable.logException("NewPollControl.insertNewImage() [3]", e2);
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    		}			
			// The blob needs a poll id, so an unsaved poll is stored first exactly as on a field
			// change.
			if (globalVariable.getPoll().getId() <= 0) {
				setPollItemsInsert(true);
				insertNepotvrdjeneAnkete(globalVariable.getRacun().getCustomer().isValid() ? globalVariable.getRacun().getCustomer().getId() : null, globalVariable.getPoll().getCodeId());
			}
			// The picture is resized with the 1600 and 960 limits before the full file is
			// released.
			Bitmap imageBitmap = globalVariable.resizeToThumbnail(file.getPath(), 1600, 960);
			
			// The MediaStore entry is deleted only after the bitmap is loaded, because the resize
			// reads that file.
			newPollActivity.getContentResolver().delete(newPollActivity.getImageUri(), null, null);
			// The value returned by insertImageBlob becomes photoSelectedRow, and
			// setNewPhoto(true) tells the photo activity this is a fresh capture.
			globalVariable.setPhotoSelectedRow(newPollActivity.getGlobalApplication().getSqlClass().insertImageBlob(imageBitmap, "", "", globalVariable.getPoll().getId(), -1L, globalVariable.getGpsAnketa()));								
			globalVariable.setNewPhoto(true);
			newPollActivity.getPhotoIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			newPollActivity.getPhotoIntent().putExtra("ACTIVITY", 1);
			newPollActivity.startActivity(newPollActivity.getPhotoIntent());
		} catch (SQLException e) {
			globalVariable.logException("NewPollControl.insertNewImage() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.insertNewImage() [1]: \n"+e.getMessage());
        } catch (Exception e) {
			globalVariable.logException("NewPollControl.insertNewImage() [2]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.insertNewImage() [2]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Runs only when the reset flag is set: rebuilds the form, clears photo indexes, the new-photo
	 * flag and both dialog indexes, and clears the flag. Returns true in that case so onResume
	 * skips its own rebuild.
	 */
	public boolean resetLocalVariables() {
		boolean returnValue = false;
		try {
			if (globalVariable.isResetNewPoll()) {
				// Rebuilt before the flags are cleared, so a failure in populatePoll is reported
				// by populatePoll itself and the flags are still cleared.
				populatePoll();
				globalVariable.setPhotoDeleteRow(-1);
				globalVariable.setPhotoSelectedRow(-1);
				globalVariable.setNewPhoto(false);
				globalVariable.setResetNewPoll(false);
				
				selectedMultipleChoiceTextView = -1;
				selectedEditTextSpinner = -1;
				returnValue = true;
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.resetLocalVariables() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.resetLocalVariables() [1]: \n"+e.getMessage());
        }
		return returnValue;
	}
	
	/**
	 * Builds one photo row: name text plus delete button. Editable polls get a clickable button
	 * sized to 0.15 of the getDip() value on each side; other statuses get an invisible button
	 * with no click listener. Rows are clickable in both cases.
	 */
	private TableRow getPhotoTableRow(AppPhoto appPhoto) {
		TableRow row = null;
		try {
			if (globalVariable.getPoll().getStatus() == 0 || globalVariable.getPoll().getStatus() == 1) {
				row = (TableRow) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_photo_row, null);
				
				photoTextView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_photo_textview, null);
				// Weight 1000 against the button's 1 gives nearly all spare width to the name.
				params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1000f);
				photoTextView.setText(appPhoto.getName());
				photoTextView.setLayoutParams(params);
				
				button = (Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_del_photo_button, null);
				params = new TableRow.LayoutParams((int)(newPollActivity.getDip() * 0.15), (int)(newPollActivity.getDip() * 0.15), 1f);
				button.setOnClickListener(newPollActivity);
				button.setLayoutParams(params);
				
				row.addView(photoTextView);
				row.addView(button);
				row.setOnClickListener(newPollActivity);
			} else {
				row = (TableRow) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_photo_row, null);
				
				photoTextView = (TextView) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_photo_textview, null);
				params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1000f);
				photoTextView.setText(appPhoto.getName());
				photoTextView.setLayoutParams(params);
				
				button = (Button) newPollActivity.getLayoutInflater().inflate(R.drawable.partial_del_photo_button, null);
				params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				button.setLayoutParams(params);
				button.setVisibility(View.INVISIBLE);
				
				row.addView(photoTextView);
				row.addView(button);
				row.setOnClickListener(newPollActivity);
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.getPhotoTableRow() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.getPhotoTableRow() [1]: \n"+e.getMessage());
        }
		return row;
	}
	
	/**
	 * Marks every poll item insert true and update false, ready for the first write after the
	 * header is created.
	 */
	private void setPollItemsInsert(boolean insert) {
		try {
			for (int i=0; i<globalVariable.getPoll().getPollItemsList().size(); i++) {			
				PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(i);
				pollItem.setInsert(true);
				pollItem.setUpdate(false);
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.setPollItemsInsert() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.setPollItemsInsert() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Returns to the poll list without setting the reset flag, so the form state is kept for the
	 * next visit.
	 */
	protected void pollBackButtonActionPerformed() {
		try {
			newPollActivity.getPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newPollActivity.startActivity(newPollActivity.getPollIntent());
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.pollBackButtonActionPerformed() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.pollBackButtonActionPerformed() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Opens the single-choice list for an ETSP item and remembers its index for
	 * onPollAlertDialogClick; on failure the index is reset to -1.
	 */
	protected void openPollItemsAlertDialog(int position) {
		try {
			int selectedRow = 0;
			PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(position);
			selectedEditTextSpinner = position;
			
			// Preselects the entry whose id matches the stored value id, the last match winning;
			// with no id or no match entry 0 is preselected.
			if (pollItem.getValueId() != null) {
				for (int j=0; j<pollItem.getValues().length; j++) {
					if (pollItem.getValueId().equals(pollItem.getValuesId()[j])) {
						selectedRow = j;
					}
				}							
			}
			
			newPollActivity.getPollAlertDialog().setTitle(pollItem.getLabelName());
			newPollActivity.getPollAlertDialog().setSingleChoiceItems(pollItem.getValues(), selectedRow, newPollActivity);

			newPollActivity.getPollAlertDialog().show();
			// Focus is cleared after showing the dialog so the field's keyboard goes away.
			clearFocus();
		} catch (Exception e) {
			selectedEditTextSpinner = -1;
			globalVariable.logException("NewPollControl.openPollItemsAlertDialog() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.openPollItemsAlertDialog() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Applies a choice from the single-choice list to the item remembered by
	 * openPollItemsAlertDialog. The text always shows the chosen entry; the item and database are
	 * written only when it differs from the stored value. The remembered index is cleared on every
	 * path.
	 */
	protected void onPollAlertDialogClick(int which) {
		try {
			// The range check stops a stale or cleared index from reaching the item list.
			if (selectedEditTextSpinner >= 0 && selectedEditTextSpinner < globalVariable.getPoll().getPollItemsList().size()) {
				PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(selectedEditTextSpinner);
				if (pollItem.getType().equals("ETSP")) {			
					EditText editText = (EditText)views[selectedEditTextSpinner];
					editText.setText(pollItem.getValues()[which]);
					if (!pollItem.getValue().equals(pollItem.getValues()[which])) {
						pollItem.setValue(pollItem.getValues()[which]);
						pollItem.setValueShow(pollItem.getValuesShow()[which]);
						pollItem.setValueId(pollItem.getValuesId()[which]);
						if (globalVariable.getPoll().getId() <= 0) {
							setPollItemsInsert(true);
							insertNepotvrdjeneAnkete(globalVariable.getRacun().getCustomer().isValid() ? globalVariable.getRacun().getCustomer().getId() : null, globalVariable.getPoll().getCodeId());
						} else {					
							newPollActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneAnkete(globalVariable.getPoll().getId(), false);
						}
					}
				}
			}
			selectedEditTextSpinner = -1;
		} catch (SQLException e) {
			selectedEditTextSpinner = -1;
			globalVariable.logException("NewPollControl.onPollAlertDialogClick() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onPollAlertDialogClick() [1]: \n"+e.getMessage());
        } catch (Exception e) {
        	selectedEditTextSpinner = -1;
			globalVariable.logException("NewPollControl.onPollAlertDialogClick() [2]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onPollAlertDialogClick() [2]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Copies the current text of every ET, ETSP and ACTV field into its item, like onFocusLost but
	 * for all fields at once, and writes to the database once if anything changed.
	 */
	@SuppressLint("DefaultLocale")
	protected void checkEditTextUpdated() {
		try {
			boolean change = false;
			// Bounded by views.length and reads the item at the same index, so views and the item
			// list must come from the same populatePoll run.
			for (int i=0; i<views.length; i++) {
				PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(i);
				if (pollItem.getType().equals("ET") || pollItem.getType().equals("ETSP")) {		
					EditText editText = (EditText)views[i];
					if (!pollItem.getValue().equals(editText.getText().toString())) {
						pollItem.setValue(editText.getText().toString());
						pollItem.setValueShow(editText.getText().toString());
						pollItem.setValueId(null);
						change = true;
					}
				} else if (pollItem.getType().equals("ACTV")) {
					AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)views[i];
					if (!pollItem.getValue().equals(autoCompleteTextView.getText().toString())) {
						pollItem.setValue(autoCompleteTextView.getText().toString());
						for (int j=0; j<pollItem.getValues().length; j++) {	
							// Unlike onFocusLost there is no break, so if several values match
							// case-insensitively the last one wins.
							if (autoCompleteTextView.getText().toString().toUpperCase().equals(pollItem.getValues()[j].toUpperCase())) {
								pollItem.setValue(pollItem.getValues()[j]);
								pollItem.setValueShow(pollItem.getValuesShow()[j]);
								pollItem.setValueId(pollItem.getValuesId()[j]);							
								autoCompleteTextView.setText(pollItem.getValues()[j]);
							}
						}
						change = true;
					}
				}
			}
			// One write covers all changed fields; an unsaved poll is created here exactly as on a
			// single field change.
			if (change) {
				if (globalVariable.getPoll().getId() <= 0) {
					setPollItemsInsert(true);
					insertNepotvrdjeneAnkete(globalVariable.getRacun().getCustomer().isValid() ? globalVariable.getRacun().getCustomer().getId() : null, globalVariable.getPoll().getCodeId());
				} else {					
					newPollActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneAnkete(globalVariable.getPoll().getId(), false);
				}
			}
		} catch (SQLException e) {
			globalVariable.logException("NewPollControl.checkEditTextUpdated() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onFocusLost() [1]: \n"+e.getMessage());
        } catch (Exception e) {
			globalVariable.logException("NewPollControl.checkEditTextUpdated() [2]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.onFocusLost() [2]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Finds the clicked widget by identity in views, remembers its index, and for an MCTV item
	 * opens a multi-choice dialog whose checked boxes come from getSelectedValues().
	 */
	public void multipleChoiceButtonClicked(View v) {
		try {
			for (int i=0; i<views.length; i++) {
				if (v == views[i]) {
					selectedMultipleChoiceTextView = i;
					PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(selectedMultipleChoiceTextView);
					if (pollItem.getType().equals("MCTV")) {			
						AlertDialog.Builder builder = new AlertDialog.Builder(newPollActivity);
						builder.setTitle(pollItem.getLabelName()); 
						builder.setMultiChoiceItems(pollItem.getValues(), pollItem.getSelectedValues(), newPollActivity);	
						builder.setPositiveButton("OK", newPollActivity);
						newPollActivity.setMultipleChoiceDialog(builder.create());
						newPollActivity.getMultipleChoiceDialog().show();
					}
				}
			}
		} catch (Exception e) {
			selectedMultipleChoiceTextView = -1;
			globalVariable.logException("NewPollControl.multipleChoiceButtonClicked() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.multipleChoiceButtonClicked() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Joins the label (element 1) of each selected pair with newlines and no trailing one;
	 * [["7","A"],["9","B"]] gives "A\nB" and an empty list gives "".
	 */
	private String getMultipleChoiceValue(LinkedList<String[]> selectedValuesList) {
		String returnValue = "";
		try {
			for (int i=0; i<selectedValuesList.size(); i++) {
				returnValue = (i==selectedValuesList.size()-1) ? returnValue.concat(selectedValuesList.get(i)[1]) : returnValue.concat(selectedValuesList.get(i)[1]+"\n");	
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.getMultipleChoiceValue() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.getMultipleChoiceValue() [1]: \n"+e.getMessage());
        }
		return returnValue;
	}

	/**
	 * Updates the remembered MCTV item after a box is ticked or cleared. The selection list holds
	 * {id, label} pairs; value collects labels and display value collects ids, each followed by
	 * ";". Ticking A (id 7) then B (id 9) gives value "A;B;" and display value "7;9;"; clearing A
	 * leaves "B;" and "9;".
	 */
	protected void multipleChoiceDialogClicked(int which, boolean isChecked) {
		try {
			if (selectedMultipleChoiceTextView >-1) {
				PollItem pollItem = globalVariable.getPoll().getPollItemsList().get(selectedMultipleChoiceTextView);
				TextView multipleChoiceTextView = (TextView)views[selectedMultipleChoiceTextView];
				// On clearing, both strings are rebuilt from scratch from the remaining pairs
				// after removing the first pair with the cleared id.
				if (isChecked == false) {
					pollItem.setValue("");
					pollItem.setValueShow("");
					for (int j=0; j<pollItem.getSelectedValuesList().size(); j++) {
						if (pollItem.getSelectedValuesList().get(j)[0].equals(pollItem.getValuesId()[which])) {
							pollItem.getSelectedValuesList().remove(j);
							break;
						}
					}
					for (int i=0; i<pollItem.getSelectedValuesList().size(); i++) {
						pollItem.setValue(pollItem.getValue().concat(pollItem.getSelectedValuesList().get(i)[1]+";"));	
						pollItem.setValueShow(pollItem.getValueShow().concat(pollItem.getSelectedValuesList().get(i)[0]+";"));	
					}
					multipleChoiceTextView.setText(getMultipleChoiceValue(pollItem.getSelectedValuesList()));

				} else {
					// On ticking, the pair is appended and both strings extended, so order follows
					// click order.
					pollItem.getSelectedValuesList().add(new String[] {pollItem.getValuesId()[which], pollItem.getValues()[which]});
					pollItem.setValue(pollItem.getValue().concat(pollItem.getValues()[which])+";");
					pollItem.setValueShow(pollItem.getValueShow().concat(pollItem.getValuesId()[which])+";");
					multipleChoiceTextView.setText(getMultipleChoiceValue(pollItem.getSelectedValuesList()));
				}
				Long customerId = null;
				// A multi-choice item keeps no single value id; its ids are in the display value
				// instead.
				pollItem.setValueId(null);
				if (globalVariable.getPoll().getId() <= 0) {
					setPollItemsInsert(true);
					insertNepotvrdjeneAnkete(globalVariable.getRacun().getCustomer().isValid() ? globalVariable.getRacun().getCustomer().getId() : customerId, globalVariable.getPoll().getCodeId());
				} else {					
					newPollActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneAnkete(globalVariable.getPoll().getId(), false);
				}	
			}
		} catch (Exception e) {
			globalVariable.logException("NewPollControl.multipleChoiceDialogClicked() [1]", e);
			newPollActivity.showPopUpMessage(newPollActivity.getResources().getString(R.string.error), "NewPollControl.multipleChoiceDialogClicked() [1]: \n"+e.getMessage());
        }
	}
	
	/**
	 * Widget array from the last populatePoll, indexed like the poll item list; null before the
	 * first build.
	 */
	public View[] getViews() {
		return views;
	}

	/**
	 * DATE_ADDED read in insertNewImage, or 0 after a new capture started and before its result
	 * was read.
	 */
	public long getLastPictureDateAdded() {
		return lastPictureDateAdded;
	}	

}
