/*
 * Drives the visit entry screen of VisitsActivity and keeps its form in step with the visit held
 * in GlobalVariable. On resume, resetLocalVariables first wipes the form if a reset was requested.
 * updateVisitsList then loads the chosen visit and shows it either as an editable form or
 * read-only, with a table of its evaluated articles. setVisitsList fills the spinners and caches
 * the lookup arrays, and spinner positions serve as row indexes into those arrays when displaying
 * and saving. saveVisitActionPerformed validates and inserts the visit, may store a GPS location
 * for it, and flags the next resume to reset.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.SQLException;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class VisitsControl {
	/**
	 * Owning screen; every widget, the inflater, resources, the SQL helper and the intents used
	 * here are reached through it.
	 */
	private VisitsActivity visitsActivity;
	/**
	 * Shared application state: the current visit, cached lookup arrays, reset flags and GPS data.
	 * The list, shop and article screens read and write the same object.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Height for the two header labels of the article table; the starting 100 is replaced on each
	 * updateVisitsList before any header is built.
	 */
	private int headerHeight = 100;
	/**
	 * Child index in the selected-articles table of the highlighted row, or -1 for none; index 0
	 * is the header row, so article rows start at 1.
	 */
	private int selectedRow = -1;

	/**
	 * Both references are stored as given and used by every method, so neither may be null.
	 */
	public VisitsControl(VisitsActivity visitsActivity,
			GlobalVariable globalVariable) {
		this.visitsActivity = visitsActivity;
		this.globalVariable = globalVariable;
	}

	protected void onResume() {
		try {
			// resetLocalVariables returns true only when it cleared the form, and in that case it
			// has already called updateVisitsList; the false check avoids building the table
			// twice.
			boolean status = resetLocalVariables();
			if (status == false) updateVisitsList();
			
			// A new visit with no valid customer takes over the customer already valid on
			// getRacun(), then the screen is rebuilt to show that customer.
			if (globalVariable.getVisit().getCustomer().isValid() == false && 
					globalVariable.getRacun().getCustomer().isValid() == true) {
				customerCodeFieldActionPerformed(globalVariable.getRacun().getCustomer().getId());
				updateVisitsList();
			}			
		} catch (Exception ex) {
			globalVariable.logException("VisitsControl.onResume() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources()
					.getString(R.string.error), ex.getMessage());
		}
	}

	/**
	 * Looks up the customer by id into the current visit. On a miss it shows a message with the id
	 * placed between the message04 and message05 texts, e.g. id 42 is shown between them.
	 */
	protected void customerCodeFieldActionPerformed(long pokazaniIndex) {
		// Ids of zero or below are ignored, so the visit keeps its current customer.
		if (pokazaniIndex <= 0) return;
		try {
			// checkCustomer receives the existing customer object and the id, and its result
			// replaces the visit's customer; validity is judged only by isValid() afterwards.
			globalVariable.getVisit().setCustomer(visitsActivity.getGlobalApplication().getSqlClass().checkCustomer(globalVariable.getVisit().getCustomer(), pokazaniIndex));
			if (globalVariable.getVisit().getCustomer().isValid() == false) {
				visitsActivity.showPopUpMessage(visitsActivity.getResources().getString(R.string.message),  
						visitsActivity.getResources().getString(R.string.message04) +
						pokazaniIndex +
						visitsActivity.getResources().getString(R.string.message05));
			}
		} catch (SQLException ex) {
			globalVariable.logException(
					"VisitsShopControl.customerCodeFieldActionPerformed() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources().getString(R.string.error), "VisitsShopControl.customerCodeFieldActionPerformed() [1]: \n" +
					ex.getMessage());
		} catch (Exception ex) {
			globalVariable.logException(
					"VisitsShopControl.customerCodeFieldActionPerformed() [2]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources().getString(R.string.error), "VisitsShopControl.customerCodeFieldActionPerformed() [2]: \n" +
					ex.getMessage());
		}
	}

	/**
	 * Fills the score, type, order and reason spinners. Score, type and reason rows are loaded
	 * from the database only while the cached array in GlobalVariable is null, so later calls
	 * reuse the cache.
	 */
	protected void setVisitsList() {
		try {
			int i;

			if (globalVariable.getVisitsScoreArray() == null) {
				globalVariable.setVisitsScoreArray(visitsActivity
						.getGlobalApplication().getSqlClass().getScoreList());
			}

			// Each lookup row has the display text in column 1 and the code in column 0. The
			// spinner shows column 1, and saveVisitActionPerformed reads column 0 at the same
			// position, so spinner order must match array order.
			String brElementa[] = new String[globalVariable
					.getVisitsScoreArray().length];
			for (i = 0; i < brElementa.length; i++) {
				brElementa[i] = globalVariable.getVisitsScoreArray()[i][1];
			}
			ArrayList<String> array = new ArrayList<String>();
			for (i = 0; i < brElementa.length; i++) {
				array.add(brElementa[i]);
			}

			ArrayAdapter subjectAdapter = new ArrayAdapter(visitsActivity, R.drawable.payment_spinner, array);
			subjectAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			visitsActivity.getVisitsScoreSpinner().setAdapter(subjectAdapter);

			if (globalVariable.getVisitsTypeArray() == null) {
				globalVariable.setVisitsTypeArray(visitsActivity
						.getGlobalApplication().getSqlClass().getVisitTypeList());
			}

			String brElementa1[] = new String[globalVariable
					.getVisitsTypeArray().length];
			for (i = 0; i < brElementa1.length; i++) {
				brElementa1[i] = globalVariable.getVisitsTypeArray()[i][1];
			}
			ArrayList<String> array1 = new ArrayList<String>();
			for (i = 0; i < brElementa1.length; i++) {
				array1.add(brElementa1[i]);
			}

			ArrayAdapter subjectAdapter1 = new ArrayAdapter(visitsActivity, R.drawable.payment_spinner, array1);
			subjectAdapter1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			visitsActivity.getVisitsTypeSpinner().setAdapter(subjectAdapter1);

			ArrayList<String> arrayOrder = new ArrayList<String>();
			// The order choices come straight from the one-dimensional getVisitsOrderArray(); its
			// entries are both shown and saved as they are, and it is not loaded here, so it must
			// already be set.
			for (i = 0; i < globalVariable.getVisitsOrderArray().length; i++) {
				arrayOrder.add(globalVariable.getVisitsOrderArray()[i]);
			}

			ArrayAdapter orderAdapter = new ArrayAdapter(visitsActivity, R.drawable.payment_spinner, arrayOrder);
			orderAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			visitsActivity.getVisitsOrderSpinner().setAdapter(orderAdapter);

			if (globalVariable.getVisitsReasonsArray() == null) {
				globalVariable.setVisitsReasonsArray(visitsActivity
						.getGlobalApplication().getSqlClass().getReasonList());
			}

			String brElementaReason[] = new String[globalVariable
					.getVisitsReasonsArray().length];
			for (i = 0; i < brElementaReason.length; i++) {
				brElementaReason[i] = globalVariable.getVisitsReasonsArray()[i][1];
			}
			ArrayList<String> arrayReasons = new ArrayList<String>();
			for (i = 0; i < brElementaReason.length; i++) {
				arrayReasons.add(brElementaReason[i]);
			}

			ArrayAdapter reasonAdapter = new ArrayAdapter(visitsActivity, R.drawable.payment_spinner, arrayReasons);
			reasonAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			visitsActivity.getVisitsOrderReasonSpinner().setAdapter(
					reasonAdapter);

		} catch (SQLException ex) {
			globalVariable
					.logException("VisitsControl.setVisitsList() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources()
					.getString(R.string.error), ex.getMessage());
		} catch (Exception ex) {
			globalVariable
					.logException("VisitsControl.setVisitsList() [2]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources()
					.getString(R.string.error), ex.getMessage());
		}
	}

	/**
	 * Reloads the selected visit and redraws the whole form. The editable branch enables the
	 * spinners, remark and shop button; the confirmed branch hides them behind read-only text
	 * views. Both rebuild the article table from the visit's evaluated articles.
	 */
	protected void updateVisitsList() {
		try {
			// The pending visit id is read and then cleared to -1, so a later refresh without a
			// new selection passes -1 to checkVisits.
			long id = globalVariable.getSelectedVisitId();
			
			globalVariable.setSelectedVisitId(-1);
			// The article table is rebuilt below, so no row stays highlighted.
			selectedRow = -1;

			// checkVisits is given the id before getVisit() is read below, so everything after
			// this line relies on the visit it leaves in GlobalVariable.
			visitsActivity.getGlobalApplication().getSqlClass()
					.checkVisits(id);

			if (globalVariable.getVisit().isEditable() == true) {
				visitsActivity.getVisitsMainTextView().setText(R.string.visits_main_new);	
				
				Calendar cal = Calendar.getInstance();
				// Today's date as a two-digit day, two-digit month and four-digit year separated
				// by dots; an editable visit always shows the current date, not a stored one.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				String currentDate = sdf.format(cal.getTime());

				visitsActivity.getVisitsDateEditText().setText(currentDate);
				
				// The GPS indicator is refreshed only when getFirma() returns 26 or 24, matching
				// the check in resetLocalVariables that shows the GPS field.
				if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
					updateLocationStatus();				
				}

				if (globalVariable.getVisit().getCustomer().isValid()) {
					visitsActivity.getVisitsCustomerEditText().setText(globalVariable.getVisit().getCustomer().getName());
				}

				visitsActivity.getVisitsShopButton().setEnabled(true);

				if (globalVariable.getVisit().getArticles() != null && 
						globalVariable.getVisit().getArticles().size() > 0) {
					// Drops articles that were never evaluated. The index advances only when an
					// article is kept, because a removal shifts the next article into slot j; e.g.
					// flags [no, yes, no] leave one article after checking j = 0, 0, 1.
					for (int j = 0; j < globalVariable.getVisit().getArticles().size();) {
						if (((ArtikalVisits) globalVariable.getVisit().getArticles().get(j)).isEvaluated() == false) {
							globalVariable.getVisit().getArticles().remove(j);
						} else {
							j++;
						}
					}
				}

				// Header height scales with the activity's getDip() value, truncated by the int
				// cast; e.g. 600 gives 108.
				headerHeight = (int) (visitsActivity.getDip() * 0.18);				

				visitsActivity.getVisitsShopButton().setVisibility(View.VISIBLE);
				visitsActivity.getVisitsShopTextView().setVisibility(View.GONE);

				visitsActivity.getVisitsScoreSpinner().setSelection(
						globalVariable.getVisit().getScorePosition());
				visitsActivity.getVisitsScoreSpinner().setEnabled(true);
				visitsActivity.getVisitsScoreSpinner().setVisibility(View.VISIBLE);
				visitsActivity.getVisitsScoreReadOnlyTextView().setText("");
				visitsActivity.getVisitsScoreReadOnlyTextView().setVisibility(View.GONE);

				visitsActivity.getVisitsTypeSpinner().setSelection(
						globalVariable.getVisit().getTypePosition());
				visitsActivity.getVisitsTypeSpinner().setEnabled(true);
				visitsActivity.getVisitsTypeSpinner().setVisibility(View.VISIBLE);
				visitsActivity.getVisitsTypeReadOnlyTextView().setText("");
				visitsActivity.getVisitsTypeReadOnlyTextView().setVisibility(View.GONE);

				visitsActivity.getVisitsOrderSpinner().setSelection(
						globalVariable.getVisit().getOrderPosition());
				visitsActivity.getVisitsOrderSpinner().setEnabled(true);
				visitsActivity.getVisitsOrderSpinner().setVisibility(View.VISIBLE);
				visitsActivity.getVisitsOrderReadOnlyTextView().setText("");
				visitsActivity.getVisitsOrderReadOnlyTextView().setVisibility(View.GONE);
				// When the selected order entry equals "NE", the reason layout is shown. This
				// method only makes it visible; resetLocalVariables hides it again.
				if (globalVariable.getVisitsOrderArray()[globalVariable
						.getVisit().getOrderPosition()].equals("NE")) {
					visitsActivity.getVisitsOrderReasonLayout().setVisibility(
							View.VISIBLE);
				}

				visitsActivity.getVisitsOrderReasonSpinner().setSelection(
						globalVariable.getVisit().getReasonPosition());
				visitsActivity.getVisitsOrderReasonSpinner().setEnabled(true);
				visitsActivity.getVisitsOrderReasonSpinner().setVisibility(View.VISIBLE);
				visitsActivity.getVisitsOrderReasonReadOnlyTextView().setText("");
				visitsActivity.getVisitsOrderReasonReadOnlyTextView().setVisibility(View.GONE);

				visitsActivity.getVisitsRemarkEditText().setText(globalVariable.getVisit().getRemark());
				visitsActivity.getVisitsRemarkEditText().setEnabled(true);
				visitsActivity.getVisitsRemarkEditText().setFocusable(true);
				visitsActivity.getVisitsRemarkEditText().setFocusableInTouchMode(true);

				visitsActivity.getNewVisitButtonLayout().setVisibility(View.VISIBLE);
				visitsActivity.getConfirmedVisitButtonLayout().setVisibility(View.GONE);

				visitsActivity.getVisitsArticleButton().setVisibility(View.VISIBLE);
				visitsActivity.getVisitsArticleTextView().setVisibility(View.GONE);
				
				visitsActivity.getVisitsSelectedArticlesLinearLayout().removeAllViews();
				// The table is rebuilt only when articles remain; otherwise the container was just
				// emptied and stays blank.
				if (globalVariable.getVisit().getArticles().size() > 0) {					
					visitsActivity
							.setVisitsSelectedArticlesTableLayout((TableLayout) visitsActivity
									.getLayoutInflater()
									.inflate(R.drawable.partial_poll_table_layout,
											null));

					// The header row becomes child 0 of the table, which is why
					// highlightPopulateTable subtracts one from a row's child index to find its
					// article.
					TableRow tr = (TableRow) visitsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					TextView[] headerLabels = new TextView[2];

					headerLabels[0] = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
					headerLabels[0].setHeight(headerHeight);
					headerLabels[0].setText(visitsActivity.getResources().getString(R.string.listArticlesArticle));

					headerLabels[1] = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
					headerLabels[1].setHeight(headerHeight);
					headerLabels[1].setText(visitsActivity.getResources().getString(R.string.listArticlesPriceStorage));
					
					for (int i = 0; i < headerLabels.length; i++) {
						tr.addView(headerLabels[i]);
					}
					visitsActivity.getVisitsSelectedArticlesTableLayout().addView(tr);

					for (int i = 0; i < globalVariable.getVisit().getArticles().size(); i++) {
						TableRow tablerow = getVisitsSelectedArticlesTableRow((ArtikalVisits) globalVariable.getVisit().getArticles().get(i));
						// The activity is the click listener for every article row, and it is
						// expected to pass taps on to tableRowClicked.
						tablerow.setOnClickListener(visitsActivity);
						visitsActivity
								.getVisitsSelectedArticlesTableLayout()
								.addView(tablerow);
					}
					visitsActivity.getVisitsSelectedArticlesLinearLayout()
							.addView(visitsActivity.getVisitsSelectedArticlesTableLayout());
				}
			} else {
				visitsActivity.getVisitsMainTextView().setText(R.string.visits_main_confirmed);
				
				// A confirmed visit shows its stored date instead of today's.
				visitsActivity.getVisitsDateEditText().setText(globalVariable.getVisit().getDate());

				if (globalVariable.getVisit().getCustomer().isValid()) {
					visitsActivity.getVisitsCustomerEditText()
							.setText(globalVariable.getVisit().getCustomer().getName());
				}

				visitsActivity.getVisitsShopButton().setEnabled(false);

				if (globalVariable.getVisit().getArticles() != null && 
						globalVariable.getVisit().getArticles().size() > 0) {
					for (int j = 0; j < globalVariable.getVisit().getArticles().size();) {
						if (((ArtikalVisits) globalVariable.getVisit().getArticles().get(j)).isEvaluated() == false) {
							globalVariable.getVisit().getArticles().remove(j);
						} else {
							j++;
						}
					}
				}

				headerHeight = (int) (visitsActivity.getDip() * 0.18);

				visitsActivity.getVisitsShopButton().setVisibility(View.GONE);
				visitsActivity.getVisitsShopTextView().setVisibility(View.VISIBLE);

				visitsActivity.getVisitsScoreSpinner().setSelection(
						globalVariable.getVisit().getScorePosition());
				visitsActivity.getVisitsScoreSpinner().setEnabled(false);
				visitsActivity.getVisitsScoreSpinner().setVisibility(View.GONE);
				// The read-only views show column 1 of the cached arrays at the visit's stored
				// positions, so setVisitsList must have filled these arrays first or the lookup
				// throws and is reported by the catch below.
				visitsActivity.getVisitsScoreReadOnlyTextView()
						.setText(globalVariable.getVisitsScoreArray()[globalVariable
								.getVisit().getScorePosition()][1]);
				visitsActivity.getVisitsScoreReadOnlyTextView().setVisibility(View.VISIBLE);

				visitsActivity.getVisitsTypeSpinner().setSelection(
						globalVariable.getVisit().getTypePosition());
				visitsActivity.getVisitsTypeSpinner().setEnabled(false);
				visitsActivity.getVisitsTypeSpinner().setVisibility(View.GONE);
				visitsActivity.getVisitsTypeReadOnlyTextView()
						.setText(globalVariable.getVisitsTypeArray()[globalVariable
								.getVisit().getTypePosition()][1]);
				visitsActivity.getVisitsTypeReadOnlyTextView().setVisibility(View.VISIBLE);

				visitsActivity.getVisitsOrderSpinner().setSelection(
						globalVariable.getVisit().getOrderPosition());
				visitsActivity.getVisitsOrderSpinner().setEnabled(false);
				visitsActivity.getVisitsOrderSpinner().setVisibility(View.GONE);
				// Unlike the other three, the order read-only view shows the order array entry
				// itself, since that array has no separate display column.
				visitsActivity.getVisitsOrderReadOnlyTextView()
						.setText(globalVariable.getVisitsOrderArray()[globalVariable
								.getVisit().getOrderPosition()]);
				visitsActivity.getVisitsOrderReadOnlyTextView().setVisibility(View.VISIBLE);
				if (globalVariable.getVisitsOrderArray()[globalVariable
						.getVisit().getOrderPosition()].equals("NE")) {
					visitsActivity.getVisitsOrderReasonLayout().setVisibility(
							View.VISIBLE);
				}

				visitsActivity.getVisitsOrderReasonSpinner().setSelection(
						globalVariable.getVisit().getReasonPosition());
				visitsActivity.getVisitsOrderReasonSpinner().setEnabled(false);
				visitsActivity.getVisitsOrderReasonSpinner().setVisibility(View.GONE);
				visitsActivity.getVisitsOrderReasonReadOnlyTextView().setText(globalVariable.getVisitsReasonsArray()[globalVariable
						.getVisit().getReasonPosition()][1]);
				visitsActivity.getVisitsOrderReasonReadOnlyTextView().setVisibility(View.VISIBLE);
				
				visitsActivity.getVisitsRemarkEditText().setText(globalVariable.getVisit().getRemark());
				visitsActivity.getVisitsRemarkEditText().setEnabled(false);
				visitsActivity.getVisitsRemarkEditText().setFocusable(false);
				visitsActivity.getVisitsRemarkEditText().setFocusableInTouchMode(false);

				visitsActivity.getNewVisitButtonLayout().setVisibility(View.GONE);
				visitsActivity.getConfirmedVisitButtonLayout().setVisibility(View.VISIBLE);

				visitsActivity.getVisitsArticleButton().setVisibility(View.GONE);

				visitsActivity.getVisitsSelectedArticlesLinearLayout().removeAllViews();
				// In the confirmed branch, the article caption is shown only when at least one
				// evaluated article remains.
				if (globalVariable.getVisit().getArticles().size() >= 1) {
					visitsActivity.getVisitsArticleTextView().setVisibility(View.VISIBLE);	
					
					visitsActivity
							.setVisitsSelectedArticlesTableLayout((TableLayout) visitsActivity
									.getLayoutInflater().inflate(R.drawable.partial_poll_table_layout, null));

					TableRow tr = (TableRow) visitsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					TextView[] headerLabels = new TextView[2];

					headerLabels[0] = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
					headerLabels[0].setHeight(headerHeight);
					headerLabels[0] .setText(visitsActivity.getResources().getString(R.string.listArticlesArticle));

					headerLabels[1] = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
					headerLabels[1].setHeight(headerHeight);
					headerLabels[1].setText(visitsActivity.getResources().getString(R.string.listArticlesPriceStorage));
					
					for (int i = 0; i < headerLabels.length; i++) {
						tr.addView(headerLabels[i]);
					}
					visitsActivity
							.getVisitsSelectedArticlesTableLayout().addView(tr);

					for (int i = 0; i < globalVariable.getVisit().getArticles().size(); i++) {
						TableRow tablerow = getVisitsSelectedArticlesTableRow((ArtikalVisits) globalVariable.getVisit().getArticles().get(i));
						tablerow.setOnClickListener(visitsActivity);
						visitsActivity.getVisitsSelectedArticlesTableLayout().addView(tablerow);
					}
					visitsActivity.getVisitsSelectedArticlesLinearLayout().addView(
							visitsActivity	.getVisitsSelectedArticlesTableLayout());
				} else {
					visitsActivity.getVisitsArticleTextView().setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			globalVariable.logException("VisitsControl.updateVisitsList() [1]",
					ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources()
					.getString(R.string.error), ex.getMessage());
		}
	}

	/**
	 * Closes the activity's current dialog; a failure is logged and reported in a new pop-up.
	 */
	public void popupOkButtonClicked() {
		try {
			visitsActivity.getDialog().cancel();
		} catch (Exception ex) {
			globalVariable.logException(
					"VisitsControl.popupOkButtonClicked() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources().getString(R.string.error), 
					"VisitsControl.popupOkButtonClicked() [1]: \n" +
					ex.getMessage());
		}
	}

	/**
	 * Runs the reset when isResetVisits() is set and returns true only then. The GPS field
	 * visibility step below runs on every call, whether or not a reset happened.
	 */
	public boolean resetLocalVariables() {
		boolean returnValue = false;
		try {
			if (globalVariable.isResetVisits() == true) {
				// Sets the reset flags for the shop and article screens, so each clears its own
				// state the next time it runs.
				globalVariable.setResetVisitsShop(true);
				globalVariable.setResetVisitsArticles(true);

				globalVariable.getVisit().resetVisits();
				globalVariable.setVisitsShopSelectedRow(-1);
				globalVariable.setVisitsShopSearch("");
				
				// The cached customer list is emptied in place, not replaced, so any holder of the
				// same list sees it empty.
				if (globalVariable.getVisitsShopCustomersArray() != null) {
					globalVariable.getVisitsShopCustomersArray().clear();
				}

				visitsActivity.getVisitsCustomerEditText().setText("");

				visitsActivity.getVisitsOrderSpinner().setSelection(0);
				visitsActivity.getVisitsOrderReasonSpinner().setSelection(0);
				visitsActivity.getVisitsOrderReasonLayout().setVisibility(View.GONE);
				visitsActivity.getVisitsScoreSpinner().setSelection(0);
				visitsActivity.getVisitsTypeSpinner().setSelection(0);

				visitsActivity.getVisitsDateEditText().setText("");

				// The flag is cleared before the redraw, so the next resume does not reset again
				// unless a save sets it anew.
				globalVariable.setResetVisits(false);
				selectedRow = -1;

				// Articles are cleared and the old table emptied before updateVisitsList, so the
				// redraw finds no articles and leaves the container empty.
				globalVariable.getVisit().getArticles().clear();
				if (visitsActivity.getVisitsSelectedArticlesTableLayout() != null) {
					visitsActivity.getVisitsSelectedArticlesTableLayout().removeAllViews();
				}

				updateVisitsList();

				returnValue = true;
			}
			
			// When getFirma() returns 26 or 24, the GPS field is shown and the activity's clock is
			// started; for any other value the field is hidden.
			if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
				visitsActivity.getVisitsGPSEditText().setVisibility(View.VISIBLE);
				visitsActivity.startClockTime();
			} else {
				visitsActivity.getVisitsGPSEditText().setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			globalVariable.logException("VisitsControl.resetLocalVariables() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources().getString(R.string.error), 
					"VisitsControl.resetLocalVariables() [1]: \n" +
					ex.getMessage());
		}
		return returnValue;
	}

	/**
	 * Saves the form as a new visit. Positions from the spinners index the cached arrays, and
	 * column 0 gives the code that is stored. On success the list screen is reopened and the next
	 * resume of this screen resets the form.
	 */
	public void saveVisitActionPerformed() {
		// Unevaluated articles are removed first, so only evaluated ones reach insertVisits.
		removeInvalidArticles();

		int scorePosition = visitsActivity.getVisitsScoreSpinner()
				.getSelectedItemPosition();
		int typePosition = visitsActivity.getVisitsTypeSpinner()
				.getSelectedItemPosition();
		int categoryOrderRason = visitsActivity
				.getVisitsOrderReasonSpinner().getSelectedItemPosition();
		int categoryOrderHas = visitsActivity
				.getVisitsOrderSpinner().getSelectedItemPosition();
		String remark = "";
		if (visitsActivity.getVisitsRemarkEditText().getText() != null)
			remark = visitsActivity.getVisitsRemarkEditText().getText()
					.toString();

		// Saving needs a positive customer id plus non-empty type and score codes at the selected
		// positions; the order and reason values are not checked.
		if (globalVariable.getVisit().getCustomer().getId() == null
				|| globalVariable.getVisit().getCustomer().getId() <= 0
				|| globalVariable.getVisitsTypeArray() == null
				|| globalVariable.getVisitsTypeArray()[typePosition][0] == null
				|| globalVariable.getVisitsTypeArray()[typePosition][0]
						.length() <= 0
				|| globalVariable.getVisitsScoreArray() == null
				|| globalVariable.getVisitsScoreArray()[scorePosition][0] == null
				|| globalVariable.getVisitsScoreArray()[scorePosition][0]
						.length() <= 0) {
			visitsActivity.showPopUpMessage(visitsActivity.getResources()
					.getString(R.string.error), visitsActivity.getResources().getString(R.string.visitsArticleItemFieldsRequired));
		} else {
			try {
				// insertVisits returns the new visit id, and -1 is treated as failure, which shows
				// the insert-error message.
				long id = visitsActivity.getGlobalApplication().getSqlClass().insertVisits(globalVariable.getVisit().getCustomer().getId(), 
						globalVariable.getVisitsScoreArray()[scorePosition][0], remark, globalVariable.getVisitsOrderArray()[categoryOrderHas], 
						globalVariable.getVisitsReasonsArray()[categoryOrderRason][0], globalVariable.getVisitsTypeArray()[typePosition][0], 
						globalVariable.getVisit().getArticles());

				if (id != -1) {					
					if (globalVariable.isGpsEnabled() == true) {
						try {
							// The location label depends on the fix. A default location or no fix
							// keeps getDefaultLocation(). Otherwise a fix older than the refresh
							// setting uses getOldLocation() and a fresh one uses getNewLocation();
							// e.g. a setting of 5 allows 300000 ms, so a fix 360000 ms old counts
							// as old.
							String oldLocation = globalVariable.getDefaultLocation();

							if (globalVariable.isDefaultGPSLocation() == true || 
									globalVariable.getLastKnownLocation() == null) {
								// With a default or missing fix, the last location, if any, gets
								// the current time before it is stored with the visit.
								if (globalVariable.getLastKnownLocation() != null) globalVariable.getLastKnownLocation().setTime(System.currentTimeMillis());								
							} else {
								if (System.currentTimeMillis() - globalVariable.getLastKnownLocation().getTime() > 
								globalVariable.getVrijemeOsvjezavanjaLokacije()*60*1000) {
									oldLocation = globalVariable.getOldLocation();
								} else {
									oldLocation = globalVariable.getNewLocation();
								}
							}
							
							visitsActivity.getGlobalApplication().getSqlClass().insertGPSLocation
							(globalVariable.getLastKnownLocation(),
									oldLocation,
									globalVariable.getGpsPosjeta(),
									id);
						} catch (Exception ex) {
							globalVariable.logException("VisitsControl.saveVisitActionPerformed() [1]", ex);
						}
					}
					
					// Requests a full form reset on the next onResume, after the user comes back
					// from the list.
					globalVariable.setResetVisits(true);

					// FLAG_ACTIVITY_CLEAR_TOP makes the list screen reuse an existing instance in
					// the back stack and closes the screens above it.
					visitsActivity.getVisitsListIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					visitsActivity.startActivity(visitsActivity
							.getVisitsListIntent());
				} else {
					visitsActivity
							.showPopUpMessage(
									visitsActivity.getResources().getString(
											R.string.error),
									visitsActivity
											.getResources()
											.getString(
													R.string.visitsInsertError));
				}
			} catch (Exception ex) {
				globalVariable.logException(
						"VisitsControl.saveVisitActionPerformed() [1]", ex);
				visitsActivity.showPopUpMessage(visitsActivity.getResources()
						.getString(R.string.error), ex.getMessage());
			}
		}
	}

	/**
	 * Removes unevaluated articles in place; an error is logged and shown, and the list may then
	 * be partly filtered.
	 */
	private void removeInvalidArticles() {
		try {
			if (globalVariable.getVisit().getArticles() != null) {
				for (int j = 0; j < globalVariable.getVisit().getArticles()
						.size(); j++) {
					if (((ArtikalVisits) globalVariable.getVisit().getArticles().get(j))
							.isEvaluated() == false) {
						globalVariable.getVisit().getArticles().remove(j);
						// the next article has moved into position j
						j--;
					}
				}
			}
		} catch (Exception ex) {
			globalVariable.logException(
					"VisitsControl.removeInvalidArticles() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources()
					.getString(R.string.error), 
					"VisitsControl.removeInvalidArticles() [1]: \n" + 
					ex.getMessage());
		}
	}

	/**
	 * Builds one table row with two vertical LinearLayouts, each holding a large and a small
	 * TextView. highlightPopulateTable relies on this shape when it recolours children 0 and 1 of
	 * each LinearLayout. If inflation fails, the return value is null or a partly built row.
	 */
	private TableRow getVisitsSelectedArticlesTableRow(
			ArtikalVisits artikalVisits) {
		TableRow tablerow = null;
		try {
			tablerow = (TableRow) visitsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);

			LinearLayout lla = new LinearLayout(visitsActivity);
			TextView tv1 = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
			TextView tv2 = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);

			// The first column shows the code and name, then facing, height, depth, price and
			// position, each after its resource label.
			tv1.setText(artikalVisits.getSifra() + " - "+ artikalVisits.getNaziv());
			tv2.setText(visitsActivity.getResources().getString(R.string.visitsTableFacing)
					+ artikalVisits.getFacing() 
					+ visitsActivity.getResources().getString(R.string.visitsTableHeight) + artikalVisits.getVisina()
					+ visitsActivity.getResources().getString(R.string.visitsTableDepth) + artikalVisits.getDubina() 
					+ visitsActivity.getResources().getString(R.string.visitsTablePrice) + artikalVisits.getCijena() 
					+ visitsActivity.getResources().getString(R.string.visitsTablePosition) + artikalVisits.getPozicijaNaziv());

			lla.setOrientation(LinearLayout.VERTICAL);
			lla.addView(tv1);
			lla.addView(tv2);

			tablerow.addView(lla);

			LinearLayout lla1 = new LinearLayout(visitsActivity);
			TextView tv11 = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
			TextView tv21 = (TextView) visitsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);

			// The second column shows the retail and wholesale prices with a fixed KM suffix, and
			// the stock with its unit code.
			tv11.setText("MP: " + artikalVisits.getMpCijena() + " KM; VP: "	+ artikalVisits.getVpCijena() + " KM");
			tv21.setText("Zaliha" + ": " + artikalVisits.getZaliha() 
					+ " " + artikalVisits.getJedinicaMjereSifra());

			lla1.setOrientation(LinearLayout.VERTICAL);
			lla1.addView(tv11);
			lla1.addView(tv21);

			tablerow.addView(lla1);
		} catch (Exception ex) {
			globalVariable
					.logException(
							"VisitsControl.removeInvalidArticles() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources()
					.getString(R.string.error), 
					"VisitsControl.removeInvalidArticles() [1]: \n" + 
					ex.getMessage());
		}
		return tablerow;
	}
	
	/**
	 * Entry point for article row taps; any failure is logged and shown in a pop-up.
	 */
	public void tableRowClicked(View tablerow) {
		try {
			highlightPopulateTable(tablerow);
		} catch (Exception ex) {
			globalVariable.logException("VisitsControl.tableRowClicked() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources().getString(R.string.error), 
					"VisitsControl.tableRowClicked() [1]: \n" +
					ex.getMessage());
		}
	}

	/**
	 * The first tap on a row highlights it and restores the border of the previous row. A second
	 * tap on the same row marks it selected and opens that article's detail screen. Taps on views
	 * outside the selected-articles table are ignored.
	 */
	private void highlightPopulateTable(View tablerow) {
		try {
			if (tablerow.getParent().equals(
					visitsActivity.getVisitsSelectedArticlesTableLayout())) {
				int index = visitsActivity
						.getVisitsSelectedArticlesTableLayout().indexOfChild(
								tablerow);
				int previousRow = selectedRow;

				// A repeat tap does not reset selectedRow, so a third tap on the same row opens
				// the article again.
				if (previousRow == index) {
					TableRow tablerow1 = (TableRow) tablerow;
					for (int j = 0; j < tablerow1.getChildCount(); j++) {
						if (tablerow1.getChildAt(j) instanceof LinearLayout) {
							LinearLayout ll = (LinearLayout) tablerow1.getChildAt(j);
							ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
							ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
						}
					}

					// Child index minus one skips the header row; e.g. tapping child 2 opens the
					// article at list index 1.
					ArtikalVisits gib = (ArtikalVisits) globalVariable.getVisit().getArticles().get(index - 1);

					globalVariable.setVisitsArticleItemId(gib.getArtikalId());

					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing article item screen
					// forward instead of stacking a second copy.
					visitsActivity.getVisitsArticleItemIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					visitsActivity.startActivity(visitsActivity.getVisitsArticleItemIntent());
				} else {
					selectedRow = index;

					TableRow tablerow1 = (TableRow) tablerow;
					for (int j = 0; j < tablerow1.getChildCount(); j++) {
						if (tablerow1.getChildAt(j) instanceof LinearLayout) {
							LinearLayout ll = (LinearLayout) tablerow1.getChildAt(j);
							ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
							ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
						}
					}

					// restore the borders of the previously highlighted row
					if (previousRow >= 0) {
						// previousRow refers to the table as it was when highlighted;
						// updateVisitsList resets selectedRow to -1 whenever it rebuilds the
						// table.
						TableRow tr = (TableRow) visitsActivity.getVisitsSelectedArticlesTableLayout().getChildAt(previousRow);
						for (int j = 0; j < tr.getChildCount(); j++) {
							if (tr.getChildAt(j) instanceof LinearLayout) {
								LinearLayout ll = (LinearLayout) tr.getChildAt(j);
								ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
								ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			globalVariable.logException(
					"VisitsControl.highlightPopulateTable() [1]", ex);
			visitsActivity.showPopUpMessage(visitsActivity.getResources().getString(R.string.error), 
					"VisitsControl.highlightPopulateTable() [1]: \n" + 
					ex.getMessage());
		}
	}
	
	/**
	 * Sets the GPS field's letter and background from four cases. "X" means GPS is off, there is
	 * no manager, or the provider is disabled. "D" means a default location or no fix. "O" means
	 * the fix is older than the refresh setting in minutes. "N" means the fix is within it. Errors
	 * are only logged.
	 */
	public void updateLocationStatus() {
		try { 
			if (globalVariable.isGpsEnabled() == true) {
				 if (globalVariable.getLocationManager() == null || 
						 globalVariable.getLocationManager().isProviderEnabled( LocationManager.GPS_PROVIDER) == false) {
					 visitsActivity.getVisitsGPSEditText().setText("X");
					 visitsActivity.getVisitsGPSEditText().setBackgroundResource(R.drawable.border_sync_readonly);
				 } else {				 
					 if (globalVariable.isDefaultGPSLocation() == true || 
							 globalVariable.getLastKnownLocation() == null) {
						 visitsActivity.getVisitsGPSEditText().setText("D");
						 visitsActivity.getVisitsGPSEditText().setBackgroundResource(R.drawable.background_red);
					 } else {
						 // The refresh setting is multiplied by 60*1000 to compare it against
						 // milliseconds since the fix; e.g. a setting of 10 gives 600000 ms.
						 if (System.currentTimeMillis() - globalVariable.getLastKnownLocation().getTime() > 
						 globalVariable.getVrijemeOsvjezavanjaLokacije()*60*1000) {
							 visitsActivity.getVisitsGPSEditText().setText("O");
							 visitsActivity.getVisitsGPSEditText().setBackgroundResource(R.drawable.background_yelow);
						 } else {
							 visitsActivity.getVisitsGPSEditText().setText("N");
							 visitsActivity.getVisitsGPSEditText().setBackgroundResource(R.drawable.background_green);
						 }					 
					 }
				 }		 
			 } else {
				 visitsActivity.getVisitsGPSEditText().setText("X");
				 visitsActivity.getVisitsGPSEditText().setBackgroundResource(R.drawable.border_sync_readonly);
			 }
		 }catch (Exception ex) {
			 globalVariable.logException("VisitsControl.saveVisitActionPerformed() [1]", ex);
		 }
	}
	
	/**
	 * Any message delivered to this handler re-runs updateLocationStatus on the handler's thread,
	 * so its content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler gpsHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) {
			updateLocationStatus();
		}
	};
}
