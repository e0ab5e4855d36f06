/*
 * Runs the "Prodaja" screen of a SaleActivity. It builds the bill's item table from the shared
 * bill in GlobalVariable, tracks which row is selected, and opens quantity, discount and
 * expiry-date editors for that row. Each accepted edit copies the selected Artikal, changes the
 * copy, hands it to the bill's addArticle, redraws the row and then saves through
 * insertUnconfirmedOrderItem. That method works out tax, takes a document number, inserts the
 * order header once and then inserts the items. selectedRow and customerQuantityClicked are set by
 * the click handlers and later read by the editors and the *ActionPerformed callbacks, so a cell
 * click must come before the matching callback.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 
 * Implementacija metoda za azuriranje forme "Prodaja"
 * 
 */
public class SaleControl
{
	/**
	 * Owning activity. It supplies the table layouts, the inflater, the dialogs and the pop-ups,
	 * and it is the click listener for every row and cell built here.
	 */
	private SaleActivity saleActivity;
	private GlobalVariable globalVariable;
	
	/**
	 * Set again at the start of each populateListTable call from the activity's getDip(), and used
	 * as the height of every header cell.
	 */
	private int headerHeight = 100;
	/**
	 * Index of the selected item, or -1 when none is selected. Body rows are added in display-list
	 * order, so this index points both into getListaDisplayArtikala() and to the child of the body
	 * TableLayout.
	 */
	private int selectedRow = -1;
	/**
	 * True after the customer-quantity cell was clicked. The amount editors and
	 * quantityFieldActionPerformed then read and write getZalihaKodKupca instead of getKolicina.
	 */
	private boolean customerQuantityClicked = false;

	/**
	 * Konstruktor
	 */
	public SaleControl(SaleActivity saleActivity, GlobalVariable globalVariable) 
	{
		super();
		
		// Only stores the two references. Nothing is drawn until populateListTable is called.
		this.saleActivity = saleActivity;
		this.globalVariable = globalVariable;
	}

	/**
	 * Funkcija za azuriranje gornje tabele u Prodaja formi
	 */	
	protected void populateListTable()
	{
		// Rebuilds the header and body tables from scratch from the bill's display list, and puts
		// the highlight back on selectedRow because every view is created anew.
		try
		{
			// Header height is 18 percent of the activity's dip value, truncated to an int. For
			// example, 500 gives 90 and 333 gives 59.
			headerHeight = (int)(saleActivity.getDip() * 0.18);
			
			// Both tables are emptied first so that repeated calls replace the rows instead of
			// appending to them.
			saleActivity.getSaleBodyTableLayout().removeAllViews();
			saleActivity.getSaleHeaderTableLayout().removeAllViews();
			
			// The observer is fetched again from the freshly cleared body table, and the activity
			// is registered for the global-layout callback, so it is told once the new rows have
			// been laid out and measured.
			saleActivity.setTableObserver(saleActivity.getSaleBodyTableLayout().getViewTreeObserver());
	    	if(saleActivity.getTableObserver().isAlive())
	    		saleActivity.getTableObserver().addOnGlobalLayoutListener(saleActivity);
			
			// Header cells must match the body cells one for one. The order is: number, amount,
			// discount, expiry date, customer quantity (optional), article, analytics (optional).
			TableRow header = (TableRow)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
			
			TextView headerItemRow;
			
			headerItemRow = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
			headerItemRow.setHeight(headerHeight);
			headerItemRow.setText(R.string.saleRowNumber);
			header.addView(headerItemRow);
			
			headerItemRow = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
			headerItemRow.setHeight(headerHeight);
			headerItemRow.setText(R.string.saleAmount);
			header.addView(headerItemRow);
			
			// The discount and expiry header cells are always added and only hidden with GONE, so
			// they keep their column positions. The customer-quantity and analytics cells are
			// added only when enabled, which shifts the index of the article column.
			headerItemRow = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
			headerItemRow.setHeight(headerHeight);
			headerItemRow.setText(R.string.saleDiscount);
			
			if((globalVariable.isKOEnabled() && globalVariable.getRacun().getSaleType() == 204) || globalVariable.isPopustNaArtikal())
				headerItemRow.setVisibility(TextView.VISIBLE);	    			
			else
				headerItemRow.setVisibility(TextView.GONE);
			
			header.addView(headerItemRow);
			
			headerItemRow = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
			headerItemRow.setHeight(headerHeight);
			headerItemRow.setText(R.string.dateExpire);
			
			if(globalVariable.isDeadlineEnabled() && globalVariable.getRacun().getSaleType() == 207)	    			
				headerItemRow.setVisibility(TextView.VISIBLE);	    			
			else	    			
				headerItemRow.setVisibility(TextView.GONE);
			
			header.addView(headerItemRow);
			
			// Customer-quantity column exists only when it is enabled and the sale type is 201.
			// Only then does cell index 4 of a row hold a button rather than the article cell,
			// which updateCurrenTableRow and articleAmountButtonClicked depend on.
			if(globalVariable.isCustomerQuantity() && globalVariable.getRacun().getSaleType() == 201)
			{
				headerItemRow = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
	    		headerItemRow.setHeight(headerHeight);
	    		headerItemRow.setText(R.string.saleCustomerQuantity);			    		
	    		header.addView(headerItemRow);
	    		
			}
			
			headerItemRow = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
			headerItemRow.setHeight(headerHeight);
			headerItemRow.setText(R.string.saleArticlesArticle);
			header.addView(headerItemRow);
			
			if(globalVariable.isAnaliticsEnabled())
			{
				headerItemRow = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
    			headerItemRow.setHeight(headerHeight);
    			headerItemRow.setText(R.string.saleArticlesReturnDiscount);
    			
    			header.addView(headerItemRow);
			}
			
			// The header goes into its own TableLayout, separate from the body rows, so it stays
			// above the body rows.
			saleActivity.getSaleHeaderTableLayout().addView(header, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			
			// The loop adds one TableRow per display-list entry, so body child index red matches
			// list index red.
			int number = globalVariable.getRacun().getListaDisplayArtikala().size();
			
			for (int red=0; red<number; red++)
			{
				TableRow row = (TableRow)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
				
				Artikal artikal = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(red);
				
				LinearLayout linearLayout1 = new LinearLayout(saleActivity);
				
				TextView textView1 = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
    			TextView textView2 = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
    			
    			// Rows are numbered downwards. With 3 items, list positions 0, 1 and 2 show 3, 2
    			// and 1.
    			textView1.setText(Integer.toString(number-red));
    			textView2.setText("");
    			
    			linearLayout1.setOrientation(LinearLayout.VERTICAL);	    			
    			
    			try
    			{
    				// Color.parseColor throws on a colour string it cannot parse. The empty catch
    				// then leaves the default text colour, and the row is still built.
    				if(artikal.getBoja()!=null && artikal.getBoja().length()>0)
            			textView1.setTextColor(Color.parseColor(artikal.getBoja()));
    			}
	    	    catch(Exception e)
	    	    {
	    	    	
	    	    }
    			
    			linearLayout1.addView(textView1);
    			linearLayout1.addView(textView2);
    			
    			// Selection is shown again on each rebuild. The two stacked text views get the big
    			// and small highlight borders.
    			if(selectedRow==red)
    			{
    				(linearLayout1.getChildAt(0)).setBackgroundResource(R.drawable.poll_big_highlight_border);
    				(linearLayout1.getChildAt(1)).setBackgroundResource(R.drawable.poll_small_highlight_border);
    			}
    			
    			row.addView(linearLayout1);
    			
    			// Each editable cell is a LinearLayout holding a single Button.
    			// articleAmountButtonClicked later tells the columns apart by comparing the
    			// clicked button with child 0 of cells 1 to 4.
    			LinearLayout linearLayout3 = (LinearLayout)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_linear_layout, null);
    			
    			Button button3 = (Button)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_button, null);
    			
    			// Quantity uses the one-decimal format here. updateCurrenTableRow may later
    			// rewrite it with the three-decimal format for sale type 203.
    			button3.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getKolicina()));
    			
    			button3.setOnClickListener(saleActivity);
    	    	button3.setOnLongClickListener(saleActivity);
    	    	    	    					    			
    	    	linearLayout3.addView(button3);
    	    	
    			row.addView(linearLayout3);
    			
    			if(selectedRow==red)
    			{
    				linearLayout3.setBackgroundResource(R.drawable.border_highlighted);
    			}
    			
    			LinearLayout linearLayout4 = (LinearLayout)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_linear_layout, null);
    			
    			Button button4 = (Button)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_button, null);
    			
    			button4.setText(globalVariable.getFormat2DecimalPlace().format(artikal.getPopust()));
    			
    			button4.setOnClickListener(saleActivity);
    	    	button4.setOnLongClickListener(saleActivity);
    	    	    	    					    			
    	    	linearLayout4.addView(button4);
    	    	
    	    	// Both the button and its wrapper are hidden, so a GONE discount column takes no
    	    	// width but still sits at child index 2.
    	    	if((globalVariable.isKOEnabled() && globalVariable.getRacun().getSaleType() == 204) || globalVariable.isPopustNaArtikal())
				{
    	    		button4.setVisibility(TextView.VISIBLE);
    	    		linearLayout4.setVisibility(TextView.VISIBLE);
				}
	    		else
	    		{
	    			button4.setVisibility(TextView.GONE);
	    			linearLayout4.setVisibility(TextView.GONE);
	    		}
    	    	
    			row.addView(linearLayout4);
    			
    			if(selectedRow==red)
    			{
    				linearLayout4.setBackgroundResource(R.drawable.border_highlighted);
    			}
    			
    			// A new formatter per row, using the pattern dd.MM.yyyy in the device locale.
    			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    			
    			String dateExpire = "";
    			
    			// An item without an expiry date shows an empty button.
    			if(artikal.getDatumIsteka()!=null)
    				dateExpire = formatter.format(artikal.getDatumIsteka().getTime());
    			
    			LinearLayout linearLayout5 = (LinearLayout)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_linear_layout, null);
    			
    			Button button5 = (Button)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_button, null);
    			
    			button5.setText(dateExpire);
    			
    			// The expiry button gets only a click listener. A long press on it does nothing
    			// here.
    			button5.setOnClickListener(saleActivity);
    	    	    	    					    			
    	    	linearLayout5.addView(button5);
    	    	
    	    	if(globalVariable.isDeadlineEnabled() && globalVariable.getRacun().getSaleType() == 207)
				{
    	    		button5.setVisibility(TextView.VISIBLE);
    	    		linearLayout5.setVisibility(TextView.VISIBLE);
				}
	    		else
	    		{
	    			button5.setVisibility(TextView.GONE);
	    			linearLayout5.setVisibility(TextView.GONE);
	    		}
    	    	
    			row.addView(linearLayout5);
    			
    			if(selectedRow==red)
    			{
    				linearLayout5.setBackgroundResource(R.drawable.border_highlighted);
    			}
    			
    			if(globalVariable.isCustomerQuantity() && globalVariable.getRacun().getSaleType() == 201)
    			{
    				LinearLayout linearLayout6 = (LinearLayout)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_linear_layout, null);
	    			
	    			Button button6 = (Button)saleActivity.getLayoutInflater().inflate(R.drawable.partial_table_button, null);
	    			
	    			button6.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getZalihaKodKupca()));
	    			
	    			button6.setOnClickListener(saleActivity);
	    	    	button6.setOnLongClickListener(saleActivity);
	    	    	    	    					    			
	    	    	linearLayout6.addView(button6);
	    	    	
	    			row.addView(linearLayout6);
	    			
	    			if(selectedRow==red)
	    			{
	    				linearLayout6.setBackgroundResource(R.drawable.border_highlighted);
	    			}
    			}
				
    			// Article cell. The first line is code and name. The second line is quantity, unit
    			// code, wholesale unit price and wholesale total, built from getVpCijena and
    			// getVpUkupno with the one- and two-decimal formats, with "KM" appended to each
    			// amount.
    			LinearLayout linearLayout2 = new LinearLayout(saleActivity);
    			
    			TextView textView3 = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
    			TextView textView4 = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
    			
    			textView3.setText(artikal.getSifra() + " - " + artikal.getNaziv());
    			
    			textView4.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getKolicina()) + " " + artikal.getJedinicaMjereSifra() + " * " + globalVariable.getFormat2DecimalPlace().format(artikal.getVpCijena().doubleValue()) + " KM = " + globalVariable.getFormat2DecimalPlace().format(artikal.getVpUkupno()) + " KM");
    			
    			linearLayout2.setOrientation(LinearLayout.VERTICAL);	    			
    			
    			try
    			{
    				// Same colour handling as the number cell. A bad colour string is ignored.
    				if(artikal.getBoja()!=null && artikal.getBoja().length()>0)
    					textView3.setTextColor(Color.parseColor(artikal.getBoja()));
    			}
    			catch(Exception e)
    			{
    				
    			}
	    	    
    			linearLayout2.addView(textView3);
    			linearLayout2.addView(textView4);
    			
    			row.addView(linearLayout2);
    			
    			if(selectedRow==red)
    			{
    				(linearLayout2.getChildAt(0)).setBackgroundResource(R.drawable.poll_big_highlight_border);
    				(linearLayout2.getChildAt(1)).setBackgroundResource(R.drawable.poll_small_highlight_border);
    			}
    			
    			// Analytics cell, shown when analytics are enabled. It shows the current returns
    			// percentage and the discount's from/till values, labelled from string resources.
    			if(globalVariable.isAnaliticsEnabled())
    			{
	    			LinearLayout linearLayout8 = new LinearLayout(saleActivity);
	    			
	    			TextView textView7 = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
	    			TextView textView8 = (TextView)saleActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
	    			
	    			textView7.setText(saleActivity.getResources().getString(R.string.saleArticlesReturnCurrentPercent) + " " + artikal.getReturnsCurrentPercent());
	    			
	    			textView8.setText(saleActivity.getResources().getString(R.string.saleArticlesDiscountFrom) + " " + artikal.getDiscountFrom() + "; " + saleActivity.getResources().getString(R.string.saleArticlesDiscountTill) + " " + artikal.getDiscountTill());
	    			
	    			linearLayout8.setOrientation(LinearLayout.VERTICAL);	    			
	    			
		    	    linearLayout8.addView(textView7);
		    	    linearLayout8.addView(textView8);
		    	    
	    			row.addView(linearLayout8);
	    			
	    			if(selectedRow==red)
	    			{
	    				(linearLayout8.getChildAt(0)).setBackgroundResource(R.drawable.poll_big_highlight_border);
	    				(linearLayout8.getChildAt(1)).setBackgroundResource(R.drawable.poll_small_highlight_border);
	    			}
    			}
    			
    			// A tap anywhere on the row reaches the activity, which can pass the row to
    			// highlightPopulateTable to change the selection.
    			row.setOnClickListener(saleActivity);
    			
	    		// Rows are added in list order, which is what keeps selectedRow usable as a child
	    		// index.
	    		saleActivity.getSaleBodyTableLayout().addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		catch(Exception e)
		{
			// Any failure stops the rebuild, leaving only the rows built so far in the table, then
			// logs the error and shows it in a pop-up.
			globalVariable.logException("SaleControl.populateListTable() [1]", e);	    					
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.populateListTable() [1]: \n" + e.getMessage());
		}
	}
	

	/**
	 * Makes every cell the same height as the first body row. It reads the first row's measured
	 * height and writes it into the layout params of every LinearLayout cell in every row. Heights
	 * are only known after layout, so this only gives useful values once the table has been laid
	 * out. An empty table is left unchanged.
	 */
	protected void tableDisplayed()
	{
		if(saleActivity.getSaleBodyTableLayout().getChildCount()>0)
    	{
    		TableRow tr = (TableRow) saleActivity.getSaleBodyTableLayout().getChildAt(0);
    		int height = tr.getHeight();
    		
    		for(int i=0;i<saleActivity.getSaleBodyTableLayout().getChildCount();i++)
    		{
    			tr = (TableRow) saleActivity.getSaleBodyTableLayout().getChildAt(i);
    			
    			for(int j=0;j<tr.getChildCount();j++)
        		{
    				if((tr.getChildAt(j) instanceof LinearLayout))
    				{
	    				LinearLayout ll = (LinearLayout) tr.getChildAt(j);
	    				
	    				// Only the height field of the existing layout params is changed. Cells
	    				// that are not LinearLayouts are skipped.
	    				ll.getLayoutParams().height = height;
    				}
        		}
    		}
    	}
	}
	
	/**
	 * Funkcija koja iscitava ili upisuje vrijednost izabranog artikla
	 */
	private void articleAmountSelect()
	{
		// Opens the quantity wheel for the selected row. Nothing happens unless the bill is
		// inserted and is not a duplicate.
		try
		{
			if(globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false)
			{
			
				double actualValue = 0;	
				String jedinicaMjere = "N";
				int wholeNumber = 0;
				int decimal = 0;
				
				// With no row selected, the wheel opens at 0 and 0 with unit flag "N".
				if(selectedRow>-1)
				{
					Artikal artikal = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
											
					// Absolute values are used, so a storno row holding -2.3 opens the wheel at 2
					// and 3.
					if(customerQuantityClicked)
						actualValue = Math.abs(artikal.getZalihaKodKupca());
					else
						actualValue = Math.abs(artikal.getKolicina());
					
					// The value is split into whole units and tenths. For example, 2.34 gives
					// whole 2, fraction about 0.34, and tenths round(3.4) = 3.
					wholeNumber = (int)Math.abs(actualValue);
	        		
	        		double decim = Math.abs(actualValue) - wholeNumber; 
	        		
	        		decimal = (int)GlobalVariable.round(decim*10, 0);
	        		// Carries a rounding overflow into the whole part. If the tenths round to 10,
	        		// as for 2.96, the wheel shows 3 and 0 instead of 2 and 10.
	        		if (decimal == 10) {
	        			wholeNumber++;
	        			decimal = 0;
	        		}
					
					// This is the same unit flag that quantityFieldActionPerformed compares with
					// "D" to choose between three-decimal rounding and flooring.
					jedinicaMjere = artikal.getJedinicaMjereTezinski();
				}
				
				saleActivity.showQuantityWheel(wholeNumber, decimal, jedinicaMjere);
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleAmountSelect() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleAmountSelect() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja iscitava ili upisuje vrijednost izabranog artikla
	 */
	private void articleDiscountSelect()
	{
		try
		{
			// Opens the discount wheel only for an inserted, non-duplicate bill whose sale type is
			// 204 or which allows per-article discount.
			if(globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false && (globalVariable.getRacun().getSaleType()==204 || globalVariable.isPopustNaArtikal()))
			{
				double actualValue = 0;	
				
				int wholeNumber = 0;
				int decimal = 0;
				
				if(selectedRow>-1)
				{
					Artikal artikal = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
					
					actualValue = Math.abs(artikal.getPopust());
					
					wholeNumber = (int)Math.abs(actualValue);
	        		
	        		double decim = Math.abs(actualValue) - wholeNumber; 
	        		
	        		// Discount is split into whole percent and hundredths. For example, 12.5 gives
	        		// 12 and round(50.0) = 50.
	        		decimal = (int)GlobalVariable.round(decim*100, 0);
				}
				
				// With no selected row, the wheel opens at 0 and 0.
				saleActivity.showDiscountWheel(wholeNumber, decimal);
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleAmountSelect() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleAmountSelect() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja azurira novu unesenu vrijednost u listu prodaje
	 */
	protected void quantityFieldActionPerformed(double number)
	{
		// Applies a quantity entered through the wheel or the input dialog to the selected row. It
		// needs an inserted, non-duplicate bill and a selected row.
		try
		{
			if(globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false && selectedRow>-1)
		    {				
				Artikal stareVrijednosti = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
				
				// The Artikal copy is edited, not the list entry. The bill's addArticle decides
				// how the copy is merged back.
				Artikal artikal = new Artikal(stareVrijednosti);
				
				try
				{
			    	double kolicina = 0.0;
			    	
			    	// Weight-based items ("D") keep three decimals. Other items are floored, so
			    	// 2.7 becomes 2.0 and 2.7 kg stays 2.7.
			    	if(artikal.getJedinicaMjereTezinski().equals("D"))
			    	{
			    		kolicina = GlobalVariable.round(number,3);
			    	}
			    	else
			    	{
			    		kolicina = Math.floor(number);
			    	}
					
					// Storno bills store negative quantities, so the positive number from the
					// editor is negated. For example, 3 becomes -3.
					if(globalVariable.getRacun().isStorno())
						kolicina = -kolicina;
					
					// The value must lie strictly inside plus or minus getMaxQuantity(). A value
					// outside that range is dropped with no message and no table change, and only
					// the totals are redrawn.
					if(kolicina < globalVariable.getMaxQuantity() && kolicina > -globalVariable.getMaxQuantity())
					{
						// The sign must match the bill: zero or less on storno, zero or more
						// otherwise. Zero passes in both cases and is written like any other
						// value.
						if((globalVariable.getRacun().isStorno() && kolicina<=0) || (globalVariable.getRacun().isStorno()==false && kolicina>=0))
						{
							// Writes either the customer-stock value or the sold quantity,
							// depending on which cell opened the editor.
							if(customerQuantityClicked)
								artikal.setZalihaKodKupca(kolicina);
							else
								artikal.setKolicina(kolicina);
		    					
		    				globalVariable.getRacun().addArticle(artikal, true, false, false, customerQuantityClicked, false, false);
		    				
		    				// The row is redrawn from the entry now stored at selectedRow in the
		    				// list, not from the local copy.
		    				updateCurrenTableRow((Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow));  		    				
		    					
		    				// Saves the change as an unconfirmed order for the sale types that
		    				// insertUnconfirmedOrderItem handles.
		    				insertUnconfirmedOrderItem();
						}				
						else
						{
							// Wrong-sign input gets its own message: message10 for a negative
							// value on a normal bill, message11 for a positive value on a storno
							// bill.
							if(globalVariable.getRacun().isStorno()==false && kolicina<0)
								saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.message), saleActivity.getResources().getString(R.string.message10));
							else if(globalVariable.getRacun().isStorno() && kolicina>0)
								saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.message), saleActivity.getResources().getString(R.string.message11));
						}
						
						// When both quantities on the copy are zero, the selection is cleared so
						// that later edits cannot act on that index.
						if(artikal.getZalihaKodKupca() == 0 && artikal.getKolicina() == 0)
						{
							selectedRow = -1;
						}
						
						// An emptied bill goes through reset, which may return to the list screen.
						// Otherwise the whole table is rebuilt, so hidden columns and the
						// highlight follow the updated list.
						if(globalVariable.getRacun().getListaDisplayArtikala().size()==0)
						{
							reset();
						}
						else
						{
							populateListTable();
						}
					}
				}
				catch(NumberFormatException nfe)
				{
					saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), saleActivity.getResources().getString(R.string.error34));
				}
				
				// Totals are redrawn after every attempt, including a rejected one.
				ispisUkupno();
		    }
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.quantityFieldActionPerformed() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.quantityFieldActionPerformed() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja azurira novu unesenu vrijednost u listu prodaje
	 */
	protected void discountFieldActionPerformed(double number)
	{
		try
		{
			// Applies a discount from the discount editor to the selected row, under the same bill
			// and selection rules as quantity changes.
			if(globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false && selectedRow>-1)
		    {				
				Artikal stareVrijednosti = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
				
				Artikal artikal = new Artikal(stareVrijednosti);
				
				try
				{
					// Discount is rounded to two places. Unlike quantity, no range or sign check
					// is made here.
					artikal.setPopust(GlobalVariable.round(number, 2));
		    					
		    		// The argument pattern differs from the quantity call, with the fifth flag set
		    		// instead of the fourth. The remaining flags are passed as false.
		    		globalVariable.getRacun().addArticle(artikal, true, false, false, false, true, false);
		    		
		    		// Only the selected row is redrawn, with no full rebuild, because the set of
		    		// rows does not change.
		    		updateCurrenTableRow((Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow));  		    				
		    					
		    		insertUnconfirmedOrderItem();
				}
				catch(NumberFormatException nfe)
				{
					saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), saleActivity.getResources().getString(R.string.error34));
				}
				
				ispisUkupno();
		    }
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.discountFieldActionPerformed() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.discountFieldActionPerformed() [1]: \n" + e.getMessage());
		}
	}
		
	/**
	 * Funkcija koja brise izabrani artikal
	 */
	public boolean removeArticle(int red)
	{
		// Removes the bill item at index red via eraseBillItem. It returns true on success and
		// false after logging and showing the error. It neither redraws the table nor changes
		// selectedRow, so the caller has to do both.
		try
		{
			globalVariable.getRacun().eraseBillItem(red);
			return true;
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.removeArticle() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.removeArticle() [1]: \n" + e.getMessage());
			
			return false;
		}
	}
	
	/**
	 * Funkcija koja azurira trenutni red u glavnoj tabeli
	 */
	private void updateCurrenTableRow(Artikal artikal)
	{
		try
		{
			// Rewrites the visible cells of the selected row in place. Cells are found by fixed
			// child index, so this relies on the column layout made by populateListTable under the
			// same settings.
			TableRow row = (TableRow)saleActivity.getSaleBodyTableLayout().getChildAt(selectedRow);
			
			// Child 1 holds the quantity button, child 2 the discount button and child 3 the
			// expiry button. They are named button2, button3 and button4 here.
			Button button2 = (Button)((LinearLayout)row.getChildAt(1)).getChildAt(0);  			
			
			Button button3 = (Button)((LinearLayout)row.getChildAt(2)).getChildAt(0);  			

			Button button4 = (Button)((LinearLayout)row.getChildAt(3)).getChildAt(0);  			

			// Refers to the second line of the article cell, which holds the quantity-times-price
			// summary.
			TextView textView2;
			
			// With the customer-quantity column present, child 4 is that button and the article
			// cell moves to child 5.
			if(globalVariable.isCustomerQuantity() && globalVariable.getRacun().getSaleType() == 201)
			{
				Button button5 = (Button)((LinearLayout)row.getChildAt(4)).getChildAt(0);  			

				textView2 = (TextView)((LinearLayout)row.getChildAt(5)).getChildAt(1);
				
				// Sale type 203 shows three-decimal quantities with the retail price and total
				// (getMpCijena, getMpUkupno). Other types show one decimal with the wholesale
				// values.
				if(globalVariable.getRacun().getSaleType() == 203)
				{  				
					button2.setText(globalVariable.getFormat3DecimalPlace().format(artikal.getKolicina()));
	    			button3.setText(globalVariable.getFormat2DecimalPlace().format(artikal.getPopust()));
	    			button5.setText(globalVariable.getFormat3DecimalPlace().format(artikal.getZalihaKodKupca()));
	    			textView2.setText(globalVariable.getFormat3DecimalPlace().format(artikal.getKolicina()) + " " + artikal.getJedinicaMjereSifra() + " * " + globalVariable.getFormat2DecimalPlace().format(artikal.getMpCijena().doubleValue()) + " KM = " + globalVariable.getFormat2DecimalPlace().format(artikal.getMpUkupno()) + " KM");
				}
				else
				{
					button2.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getKolicina()));
					button3.setText(globalVariable.getFormat2DecimalPlace().format(artikal.getPopust()));
					button5.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getZalihaKodKupca()));
					textView2.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getKolicina()) + " " + artikal.getJedinicaMjereSifra() + " * " + globalVariable.getFormat2DecimalPlace().format(artikal.getVpCijena().doubleValue()) + " KM = " + globalVariable.getFormat2DecimalPlace().format(artikal.getVpUkupno()) + " KM");
				}				
			}
			else
			{
				// Without the customer-quantity column, the article cell is child 4.
				textView2 = (TextView)((LinearLayout)row.getChildAt(4)).getChildAt(1);
				
				if(globalVariable.getRacun().getSaleType() == 203)
				{  				
					button2.setText(globalVariable.getFormat3DecimalPlace().format(artikal.getKolicina()));
	    			button3.setText(globalVariable.getFormat2DecimalPlace().format(artikal.getPopust()));
	    			textView2.setText(globalVariable.getFormat3DecimalPlace().format(artikal.getKolicina()) + " " + artikal.getJedinicaMjereSifra() + " * " + globalVariable.getFormat2DecimalPlace().format(artikal.getMpCijena().doubleValue()) + " KM = " + globalVariable.getFormat2DecimalPlace().format(artikal.getMpUkupno()) + " KM");
				}
				else
				{
					button2.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getKolicina()));
					button3.setText(globalVariable.getFormat2DecimalPlace().format(artikal.getPopust()));
					
					// The expiry button text is refreshed only in this branch, using the same
					// dd.MM.yyyy pattern, with an empty text when there is no expiry date.
					SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	    			
	    			String dateExpire = "";
	    			
	    			if(artikal.getDatumIsteka()!=null)
	    				dateExpire = formatter.format(artikal.getDatumIsteka().getTime());
	    			
	    			button4.setText(dateExpire);
	    			
					textView2.setText(globalVariable.getFormat1DecimalPlace().format(artikal.getKolicina()) + " " + artikal.getJedinicaMjereSifra() + " * " + globalVariable.getFormat2DecimalPlace().format(artikal.getVpCijena().doubleValue()) + " KM = " + globalVariable.getFormat2DecimalPlace().format(artikal.getVpUkupno()) + " KM");
				}
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.updateCurrenTableRow() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.updateCurrenTableRow() [1]: \n" + e.getMessage());
		}
	}
		
	/**
	 * Moves the row highlight to the clicked body row and records its index in selectedRow. The
	 * editors and ActionPerformed callbacks read that index afterwards.
	 */
	protected void highlightPopulateTable(View view)
	{
		try
		{
			// Only rows that sit directly in the body table are handled. A view from another
			// parent leaves the selection unchanged.
			if((view.getParent()).equals(saleActivity.getSaleBodyTableLayout()))
			{
				int red = saleActivity.getSaleBodyTableLayout().indexOfChild(view);
				
				// The old index is kept so that the previously highlighted row can be cleared
				// after the new one is marked.
				int tempSelectedRed = selectedRow;
				
				TableRow row = (TableRow)view;
	    		
	    		for(int j=0;j<row.getChildCount();j++)
	    		{
					if((row.getChildAt(j) instanceof LinearLayout))
					{
						LinearLayout linearLayout5 = (LinearLayout) row.getChildAt(j);
						
						// Two-line text cells, which start with a TextView, get the big and small
						// highlight borders. Button cells get a highlighted border on their
						// wrapper.
						if(linearLayout5.getChildCount()>=2 && linearLayout5.getChildAt(0) instanceof TextView)
						{
							(linearLayout5.getChildAt(0)).setBackgroundResource(R.drawable.poll_big_highlight_border);
							(linearLayout5.getChildAt(1)).setBackgroundResource(R.drawable.poll_small_highlight_border);
						}
						else if(linearLayout5.getChildCount()>=1 && linearLayout5.getChildAt(0) instanceof Button)
						{
							linearLayout5.setBackgroundResource(R.drawable.border_highlighted);
						}
					}
	    		}
	    		
	    		// The old row is cleared only if one existed, if it still exists in the table and
	    		// if it is not the same row. Clicking the selected row again keeps it highlighted.
	    		if(tempSelectedRed>-1 && saleActivity.getSaleBodyTableLayout().getChildCount()>tempSelectedRed && tempSelectedRed!=red)
	    		{
	    			TableRow rowInfo = (TableRow)saleActivity.getSaleBodyTableLayout().getChildAt(tempSelectedRed);
	    			
	    			for(int j=0;j<rowInfo.getChildCount();j++)
		    		{
	    				if((rowInfo.getChildAt(j) instanceof LinearLayout))
	    				{
		    				LinearLayout linearLayout5 = (LinearLayout) rowInfo.getChildAt(j);
		    				
		    				if(linearLayout5.getChildCount()>=2 && linearLayout5.getChildAt(0) instanceof TextView)
		    				{
		    					(linearLayout5.getChildAt(0)).setBackgroundResource(R.drawable.poll_big_text_border);
		    					(linearLayout5.getChildAt(1)).setBackgroundResource(R.drawable.poll_small_text_border);
		    				}
		    				else if(linearLayout5.getChildCount()>=1 && linearLayout5.getChildAt(0) instanceof Button)
		    				{
		    					linearLayout5.setBackgroundResource(R.drawable.border);
		    				}
	    				}
		    		}
	    		}
	    		
	    		// Stored last, so the restore loop above could still use the old value.
	    		selectedRow = red;
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.highlightPopulateTable() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.highlightPopulateTable() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja iscitava individualno izabranu vrijednost artikla
	 */
	public void articleAmountButtonClicked(View view, boolean simply)
	{
		// Entry point for a click on a cell button. It finds the enclosing TableRow and sends the
		// click to the quantity, discount, expiry or customer-quantity handler.
		TableRow row = null;
		
		try
		{
			// && binds tighter than ||, so editing is allowed when customer blocking is off, or
			// the sale type is 206, or the customer is neither "B" nor, for firm 24, "D".
			// Otherwise the blocked-customer message with code and name is shown.
			if(!globalVariable.isCustomerBlock() || globalVariable.getRacun().getSaleType() == 206 || !globalVariable.getRacun().getCustomer().getBlocked().equals("B")  && !(globalVariable.getFirma() == 24 && globalVariable.getRacun().getCustomer().getBlocked().equals("D")))
			{
				ViewParent vp = ((Button) view).getParent();
			    
			    // Walks up the parents because the button sits inside a LinearLayout cell and not
			    // directly in the row.
			    while (vp != null) 
			    {
			        if (vp instanceof TableRow) 
			        {
			        	row = (TableRow)vp;
			            break;
			        }
			        
			        vp = vp.getParent();
			    }
			    
			    if(row!=null)
	    		{   	    			
			    	// Columns are matched by comparing the clicked view with child 0 of cells 1 to
			    	// 4. Without a customer-quantity column, cell 4 is the article cell, whose
			    	// first child is a TextView, so it never matches a button.
			    	if(((LinearLayout)row.getChildAt(1)).getChildAt(0).equals(view))
	    			{
			    		// The flag must be set before the editor opens, because the editor and the
			    		// later quantityFieldActionPerformed both read it.
			    		customerQuantityClicked = false;
			    		
	    				articleAmountButtonClicked(row, simply);
	    			}
			    	else if(((LinearLayout)row.getChildAt(2)).getChildAt(0).equals(view))
	    			{
	    				articleDiscountButtonClicked(row, simply);
	    			}
	    			else if(((LinearLayout)row.getChildAt(3)).getChildAt(0).equals(view))
	    			{
	    				articleDateExpireButtonClicked(row);
	    			}
	    			else if(((LinearLayout)row.getChildAt(4)).getChildAt(0).equals(view))
	    			{
	    				// Customer-quantity clicks reuse the amount editor, with the flag set so
	    				// that getZalihaKodKupca is edited.
	    				customerQuantityClicked = true;
	    				
	    				articleAmountButtonClicked(row, simply);
	    			}	    			
	    		}
			}
			else
			{
				saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.message), saleActivity.getResources().getString(R.string.message04) + globalVariable.getRacun().getCustomer().getCode() + " - " + globalVariable.getRacun().getCustomer().getName() + saleActivity.getResources().getString(R.string.message13));
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("ListsControl.articleAmountButtonClicked() [4]", e);
		}
	}
	
	
	/**
	 * Funkcija koja iscitava individualno izabranu vrijednost artikla
	 */
	private void articleAmountButtonClicked(TableRow row, boolean simply)
	{
		try
		{
    		// Selects the row first, so that selectedRow is current. Then it opens either the
    		// typed input (simply true) or the wheel.
    		if(row!=null)
    		{   
	    		this.highlightPopulateTable(row);	    		  
	    		
	    		if(simply)
	    		{
	    			articleAmountInput();
	    		}
	    		else
	    		{
	    			articleAmountSelect();
	    		}
    		}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleAmountButtonClicked() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleAmountButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja iscitava individualno izabranu vrijednost artikla
	 */
	private void articleDiscountButtonClicked(TableRow row, boolean simply)
	{
		try
		{
    		// Same order as the amount handler: highlight, then the discount input or wheel
    		// depending on simply.
    		if(row!=null)
    		{   
	    		this.highlightPopulateTable(row);	    		  
	    		
	    		if(simply)
	    		{
	    			articleDiscountInput();
	    		}
	    		else
	    		{
	    			articleDiscountSelect();
	    		}
    		}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleAmountButtonClicked() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleAmountButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja azurira novu unesenu vrijednost u listu prodaje
	 */
	protected void eanFieldActionPerformed(String operacijskaVarijabla)
	{
		try
		{
			// Handles a scanned or typed article code. Nothing happens unless the bill is inserted
			// and is not a duplicate.
			if(globalVariable.isBillInserted())
			{
				if(!globalVariable.getRacun().isDuplikat())
				{
					// Sale type 203 accepts codes without a customer. Other types need a valid
					// customer, or the list activity is brought to the front instead.
					if(globalVariable.getRacun().getSaleType() == 203 || globalVariable.getRacun().getCustomer().isValid())
					{	
						saleActivity.getSaleMessageText().setText("");
						
						// An empty code only clears the code field.
						if(operacijskaVarijabla.length() != 0)
						{
							try
							{	
								// Finds the article and its bill line for the code. An
								// ArticleException means the code was not found.
								Artikal artikal = saleActivity.getGlobalApplication().getSqlClass().selektStavkiRacuna(operacijskaVarijabla, globalVariable.getRacun());
								
								// Storno bills turn the looked-up quantity negative before it is
								// added, matching the sign rule in quantityFieldActionPerformed.
								if(globalVariable.getRacun().isStorno())
									artikal.setKolicina(-artikal.getKolicina());
    					
			    				globalVariable.getRacun().addArticle(artikal, true, true, true, false, false, false);
			    				
								insertUnconfirmedOrderItem();
							}
							catch(ArticleException ae)
							{
								// Each failure path clears the code field, reports the error and
								// returns before the table rebuild and totals below.
								saleActivity.getSaleCodeText().setText("");
								
								saleActivity.getSaleMessageText().setText(saleActivity.getResources().getString(R.string.message06) + operacijskaVarijabla + saleActivity.getResources().getString(R.string.message05));
								
								saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), saleActivity.getResources().getString(R.string.message06) + operacijskaVarijabla + saleActivity.getResources().getString(R.string.message05));
								
								return;
							}
							catch(SQLException sqle)
							{
								saleActivity.getSaleCodeText().setText("");
								
								globalVariable.logException("SaleControl.eanFieldActionPerformed() [1]", sqle);
								
								saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.eanFieldActionPerformed() [1]: \n" + sqle.getMessage());
								
								return;
							}
							catch(Exception e)
							{
								saleActivity.getSaleCodeText().setText("");
								
								globalVariable.logException("SaleControl.eanFieldActionPerformed() [2]", e);
								
								saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.eanFieldActionPerformed() [2]: \n" + e.getMessage());
								
								return;
							}
							
							// After a successful add, the whole table is rebuilt because a row may
							// have been added, then the totals are redrawn.
							populateListTable();
							
							ispisUkupno();
						}
					
						saleActivity.getSaleCodeText().setText("");
					}
					else
					{
						saleActivity.getSaleCodeText().setText("");
						
						// REORDER_TO_FRONT brings an existing list activity instance forward
						// instead of creating a new one.
						saleActivity.getListIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        	    saleActivity.startActivity(saleActivity.getListIntent());
					}
				}
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.eanFieldActionPerformed() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.eanFieldActionPerformed() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja displeyuje ispis ukupnog iznosa narucenog i iznosa placanja
	 */
	protected void ispisUkupno()
	{
		// Writes the bill total to the message line and the title, with the item count in the
		// title.
		try
		{
			if(globalVariable.getRacun().getListaDisplayArtikala().size()>0)
    		{
				// For firm 21, the shown total is getZaPlatiti plus getPorez rounded to two
				// places. For example, 10.00 plus 1.70 shows as 11.70. Other firms show
				// getZaPlatiti alone.
				if(globalVariable.getFirma() == 21)
				{
					saleActivity.getSaleMessageText().setText(saleActivity.getResources().getString(R.string.saleMessageTotal) + " " + globalVariable.getFormat2DecimalPlace().format(GlobalVariable.round(globalVariable.getRacun().getZaPlatiti() + globalVariable.getRacun().getPorez(),2)) + " " + saleActivity.getResources().getString(R.string.valute));				 			
				 	saleActivity.getSaleTitleInformation().setText(saleActivity.getResources().getString(R.string.titleMessageTotal) + " " + globalVariable.getFormat2DecimalPlace().format(GlobalVariable.round(globalVariable.getRacun().getZaPlatiti() + globalVariable.getRacun().getPorez(),2)) + saleActivity.getResources().getString(R.string.valute) + "  " + saleActivity.getResources().getString(R.string.titleMessageNumberOfArticles) + " " + globalVariable.getRacun().getListaDisplayArtikala().size());
				}
				else
				{
					saleActivity.getSaleMessageText().setText(saleActivity.getResources().getString(R.string.saleMessageTotal) + " " + globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getZaPlatiti()) + " " + saleActivity.getResources().getString(R.string.valute));				 			
				 	saleActivity.getSaleTitleInformation().setText(saleActivity.getResources().getString(R.string.titleMessageTotal) + " " + globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getZaPlatiti()) + saleActivity.getResources().getString(R.string.valute) + "  " + saleActivity.getResources().getString(R.string.titleMessageNumberOfArticles) + " " + globalVariable.getRacun().getListaDisplayArtikala().size());
				}
    		}
			else
			{
				// On an empty bill only the title is cleared. The message line keeps its text.
				saleActivity.getSaleTitleInformation().setText("");
			}
		}
		catch(Exception e)
		{
			// Errors are only logged here, with no pop-up.
			globalVariable.logException("SaleControl.ispisUkupno() [1]", e);
		}
	}
		
	/**
	 * Funkcija koja ubacuje artikal na nepotvrdjenu narudzbu
	 */
	private void insertUnconfirmedOrderItem()
	{
		// Saves the bill as an unconfirmed order, only for sale types 201, 204, 205, 206 and 207.
		// Other types return at once. The steps run in order: tax, document number, header (once),
		// then items.
		if(globalVariable.getRacun().getSaleType() == 201 || globalVariable.getRacun().getSaleType() == 204 || globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206 || globalVariable.getRacun().getSaleType() == 207)
		{
			try
			{
				// Tax is worked out first. A false result resets the screen and nothing is saved.
				if(!saleActivity.getGlobalApplication().getSqlClass().izracunavanjePoreza(globalVariable.getRacun()))
	    		{
	    			reset();
					
	    			return;
	    		}
			}
			catch(SQLException sqle)
			{
				globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [1]", sqle);
				
				saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [1] " + "\nMessage: " + sqle.getMessage());

				return;
			}
			catch(Exception e)
			{
				globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [2]", e);
				
				saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [2] " + "\nMessage: " + e.getMessage());
				
				return;
			}
			
			// The bill is marked not inserted while it is being saved, so handlers that check
			// isBillInserted ignore input meanwhile. Every later exit sets it back to true.
			globalVariable.setBillInserted(false);
			
			try
			{
				// A document number is taken only once, while getBroj is still empty. Later edits
				// reuse it.
				if(globalVariable.getRacun().getBroj().length() == 0)				
	    		{	    			
	    			long organizationId = -1;
	    	    	
	    			long documentId = -1;
	    			
	    			// Each sale type admitted above has a branch, so the -1 defaults are always
	    			// replaced. Types 201, 204 and 207 use the wholesale organisation, and 205 and
	    			// 206 use the RM organisation, each with its own document id.
	    			if(globalVariable.getRacun().getSaleType() == 201)
	    			{
	    				organizationId = globalVariable.getWholesaleOrganizationId();
	    				
	    				documentId = globalVariable.getOrderDocumentId();
	    			}
	    			else if(globalVariable.getRacun().getSaleType() == 204)
	    			{
	    				organizationId = globalVariable.getWholesaleOrganizationId();
	    				
	    				documentId = globalVariable.getKoDocumentId();
	    			}
	    			else if(globalVariable.getRacun().getSaleType() == 207)
	    			{
	    				organizationId = globalVariable.getWholesaleOrganizationId();
	    				
	    				documentId = globalVariable.getDeadlineDocumentId();
	    			}
	    			else if(globalVariable.getRacun().getSaleType() == 205)
	    			{
	    				organizationId = globalVariable.getRMOrganizationId();
	    				
	    				documentId = globalVariable.getRMDocumentId();
	    			}
	    			else if(globalVariable.getRacun().getSaleType() == 206)
	    			{
	    				organizationId = globalVariable.getRMOrganizationId();
	    				
	    				documentId = globalVariable.getIRMDocumentId();
	    			}
	    			
	    			// The number comes from the document counter for that organisation and
	    			// document pair.
	    			globalVariable.getRacun().setBroj(saleActivity.getGlobalApplication().getSqlClass().selektBrojacaDokumenata(organizationId, documentId));    				    			
	    		}
			}
			catch(SQLException sqle)
			{
				// On failure the flag is restored and the user sees error03. No header or items
				// are written.
				globalVariable.setBillInserted(true); 
				
				globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [4] " + "Message: " + saleActivity.getResources().getString(R.string.error03), sqle);
				
				saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [4] " + "\nMessage: " + saleActivity.getResources().getString(R.string.error03));
				
				return;
			}
			catch(Exception e)
			{
				globalVariable.setBillInserted(true);
				
				globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [5] " + "Message: " + saleActivity.getResources().getString(R.string.error03), e);
				
				saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [5] " + "\nMessage: " + saleActivity.getResources().getString(R.string.error03));
				
				return;
			}
					 
	     	// The header is inserted only while getRacunId is zero or less. Its returned id is
	     	// kept on the bill, so later edits go straight to the item insert.
	     	if(globalVariable.getRacun().getRacunId()<=0)
     		{
	     		try
	    		{	    	     			
	     			// Decides whether the last header argument is the customer id or null.
	     			boolean fiktivniKupac = saleActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(globalVariable.getRacun().getCustomer().getCode());
	     			
	     			// za fiktivnog kupca se ne salje id kupca kao posljednji parametar
	     			globalVariable.getRacun().setRacunId(saleActivity.getGlobalApplication().getSqlClass().insertZaglavljaNepotvrdjeneNarudzbe(globalVariable.getRacun().getBroj(), globalVariable.getRacun().getCustomer().getId(), globalVariable.getRacun().getKomentar(), globalVariable.getRacun().getVozacId(), fiktivniKupac ? null : globalVariable.getRacun().getCustomer().getId()));
	     	    	    
	     	    	// The bill takes the date and time reported by the SQL class after the header
	     	    	// insert.
	     	    	globalVariable.getRacun().setDatum(saleActivity.getGlobalApplication().getSqlClass().getDatum());
	     	    	globalVariable.getRacun().setVrijeme(saleActivity.getGlobalApplication().getSqlClass().getVrijeme());
	    		}
	     		catch(SQLException sqle)
	     		{
	     			globalVariable.setBillInserted(true);
	     			// Header or item failures dump the whole bill into the error log before the
	     			// flag and message are handled.
	     			writeBillIntoLog(globalVariable.getRacun(),true,"");
	     			
	     			globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [6] " + "Message: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", sqle);				
					
	     			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [6] " + "\nMessage: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
					
					return;
	     		}
	     		catch(Exception e)
	     		{
	     			globalVariable.setBillInserted(true);
	     			writeBillIntoLog(globalVariable.getRacun(),true,"");
	     			
	     			globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [7] " + "Message: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", e);				
					
	     			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [7 " + "\nMessage: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
					
					return;
	     		}
     		}
	     	
	     	try
			{   	
				// Writes the bill's items under the header id.
				saleActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneNarudzbe(globalVariable.getRacun().getRacunId(),false);	    				    	  			
					    			
				globalVariable.setBillInserted(true);
			}
			catch(SQLException sqle)
			{
				globalVariable.setBillInserted(true);
				writeBillIntoLog(globalVariable.getRacun(),true,"");
				
				globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [8] " + "Message: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", sqle);				
				
				saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [8] " + "\nMessage: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
				
				return;
			}
			catch(Exception e)
			{
				globalVariable.setBillInserted(true);
				writeBillIntoLog(globalVariable.getRacun(),true,"");
				
				globalVariable.logException("SaleControl.insertUnconfirmedOrderItem() [9] " + "Message: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", e);				
				
				saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.insertUnconfirmedOrderItem() [9] " + "\nMessage: " + saleActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
				
				return;
			}
		}
	}

	/**
	 * Funkcija za cistenje svih lokalnih varijabli
	 */
	public void reset()
	{
		// Clears the shared bill state in GlobalVariable first, then this screen's selection and
		// navigation.
		try
		{
			globalVariable.resetLocalVariables();
			resetLocalVariable();
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.reset() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.reset() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija za resetovanje izabranog reda i povratak na listu
	 */
	public void resetLocalVariable()
	{
		try
		{
			// Does nothing unless the reset-sale flag is set. The flag is cleared here, so one
			// request triggers one reset.
			if(globalVariable.isResetSale())
			{
				selectedRow = -1;						
				
				globalVariable.setResetSale(false);
				
				// For these sale types the screen goes back to the list activity with list model
				// 3. Sale types 202 and 203 stay on this screen with only the selection cleared.
				if(globalVariable.getRacun().getSaleType() == 200 || globalVariable.getRacun().getSaleType() == 201 || globalVariable.getRacun().getSaleType() == 204 || globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206 || globalVariable.getRacun().getSaleType() == 207)
				{
					globalVariable.setListModel(3);
					
					// CLEAR_TOP finishes the activities above an existing list activity instead of
					// stacking a new one on top.
					saleActivity.getListIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	    saleActivity.startActivity(saleActivity.getListIntent());
				}
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.resetLocalVariable() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.resetLocalVariable() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija za upis racuna u log gresaka
	 */
	private void writeBillIntoLog(Racun racun, boolean greska, String greskaText)
	{
		// Writes a framed dump of the bill through writeError. The frame lines are 79 characters
		// wide, and the dump covers header, date and time, document number, items, total and
		// non-zero payments.
		String tekst;
				
		// With greska set, two banner lines announce a failed bill insert.
		if(greska)
		{
			
			tekst = globalVariable.pretvaranjeNasihSlova(saleActivity.getResources().getString(R.string.message73) + ": ");

			String noviTekst;
			
			// Texts longer than 39 characters contribute only their first 39 characters plus a
			// newline. For example, a 50-character text gives 39 characters and a line break.
			if(tekst.length()>39)
			{
				noviTekst = "\n\n";
				
				noviTekst = noviTekst.concat(tekst.substring(0,39) + "\n");
				
				tekst = tekst.substring(39);
			}
			else
			{
				noviTekst = "\n\n";
				
				noviTekst = noviTekst.concat(tekst.substring(0));
				
			}
			
			// The document-number label is chosen per sale type. A type not listed adds no number
			// line.
			if(racun.getSaleType() == 203)				
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.billNumber) + " " + racun.getBroj() + "\n\n");
			else if(racun.getSaleType() == 200)
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.invoiceNumber) + " " + racun.getBroj() + "\n\n");
			else if(racun.getSaleType() == 201)
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.estimateNumber) + " " + racun.getBroj() + "\n\n");
			else if(racun.getSaleType() == 204)
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.koNumber) + " " + racun.getBroj() + "\n\n");
			else if(racun.getSaleType() == 207)
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.rokNumber) + " " + racun.getBroj() + "\n\n");
			else if(racun.getSaleType() == 205)
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.rmNumber) + " " + racun.getBroj() + "\n\n");
			else if(racun.getSaleType() == 206)
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.irmNumber) + " " + racun.getBroj() + "\n\n");
			else if(racun.getSaleType() == 202)
				noviTekst = noviTekst.concat("\n\n" + saleActivity.getResources().getString(R.string.deductionNumber) + " " + racun.getBroj() + "\n\n");
			
			tekst = globalVariable.pretvaranjeNasihSlova(saleActivity.getResources().getString(R.string.message74));
			
			if(tekst.length()>39)
			{
				noviTekst = noviTekst.concat(tekst.substring(0,39) + "\n");				
				tekst = tekst.substring(39);
			}
			else
			{
				noviTekst = noviTekst.concat(tekst.substring(0));
			}
			
			noviTekst = noviTekst.concat("\n\n\n\n\n\n\n");
			
			globalVariable.writeError("|*****************************************************************************|");
			globalVariable.writeError("|********************Greska prilikom inserta racuna u bazu!*******************|");
		}
		
		// A non-empty greskaText is wrapped into framed lines.
		if(greskaText != null && greskaText.length() > 0)
		{
			globalVariable.writeError("|*****************************************************************************|");
			
			tekst = greskaText;
			
			String noviTekst;
			
			// dugi tekst se lomi u vise redova od po 79 znakova
			while(true)
			{
				// Each chunk is framed as "|*" plus the text. If that fits in 79 characters the
				// loop stops. Otherwise the first 77 characters plus "*|" are written and the text
				// moves on by 74 characters.
				noviTekst = "|*" + tekst;
				
				if(noviTekst.length()<=79)
					break;
				
				globalVariable.writeError(noviTekst.substring(0,77) + "*|");
				
				tekst = tekst.substring(74);
			}
			
			// The last chunk is padded with '*' to 78 characters and closed with "|". For example,
			// a 28-character chunk gets 50 stars.
			int line1 = noviTekst.length();
			
			for(int i=0;i<(78-line1);i++)
				noviTekst = noviTekst.concat("*");
			
			noviTekst = noviTekst.concat("|");
			
			globalVariable.writeError(noviTekst);
		}
				
		globalVariable.writeError("|*****************************************************************************|");
		
		globalVariable.writeError("|                                                                             |");
		// Date and time come from the SQL class at the moment of writing, not from the bill.
		globalVariable.writeError("| Datum: " + saleActivity.getGlobalApplication().getSqlClass().getDatum() + "           Vrijeme: " + saleActivity.getGlobalApplication().getSqlClass().getVrijeme() + "                               |");
	    
		// Sale type 203 logs the bill number instead of the customer code.
		if(racun.getSaleType() == 203)
    	{
    		String noviTekst = "| Broj maloprodajnog racuna: " + racun.getBroj();
    		
    		// Pads the number with 16 minus its length spaces. For example, "123" gets 13 spaces,
    		// and a number of 16 or more characters gets none.
    		for(int i=0;i<=(15-racun.getBroj().length());i++)
    			noviTekst = noviTekst.concat(" ");
    		
    		noviTekst = noviTekst.concat("                                 |");
    		
    		globalVariable.writeError(noviTekst);
    	}
		else
		{
			String noviTekst = "| Sifra kupca: " + racun.getCustomer().getCode();
			
			// Customer code is padded to 8 characters. For example, "1234" gets 4 spaces.
			for(int i=0;i<8-(racun.getCustomer().getCode().length());i++)
				noviTekst = noviTekst.concat(" ");
			
			noviTekst = noviTekst.concat("                                                       |");
			
			globalVariable.writeError(noviTekst);
	    	    	
	    	if(racun.getSaleType() == 200)
	    	{
	    		noviTekst = "| Broj veleprodajnog racuna: " + racun.getBroj();
	    		
	    		for(int i=0;i<=(15-racun.getBroj().length());i++)
	    			noviTekst = noviTekst.concat(" ");
	    		
	    		noviTekst = noviTekst.concat("                                 |");
	    		
	    		globalVariable.writeError(noviTekst);
	    	}
	    	else if(racun.getSaleType() == 201)
	    	{
	    		noviTekst = "| Broj predracuna:           " + racun.getBroj();
	    		
	    		for(int i=0;i<=(15-racun.getBroj().length());i++)
	    			noviTekst = noviTekst.concat(" ");
	    		
	    		noviTekst = noviTekst.concat("                                 |");
	    		
	    		globalVariable.writeError(noviTekst);
	    	}
	    	else if(racun.getSaleType() == 204)
	    	{
	    		noviTekst = "| Broj knjizne obavjesti:    " + racun.getBroj();
	    		
	    		for(int i=0;i<=(15-racun.getBroj().length());i++)
	    			noviTekst = noviTekst.concat(" ");
	    		
	    		noviTekst = noviTekst.concat("                                 |");
	    		
	    		globalVariable.writeError(noviTekst);
	    	}
	    	else if(racun.getSaleType() == 207)
	    	{
	    		noviTekst = "| Broj roka:    " + racun.getBroj();
	    		
	    		for(int i=0;i<=(15-racun.getBroj().length());i++)
	    			noviTekst = noviTekst.concat(" ");
	    		
	    		noviTekst = noviTekst.concat("                                 |");
	    		
	    		globalVariable.writeError(noviTekst);
	    	}
	    	else if(racun.getSaleType() == 205)
    		{
	    		noviTekst = "| Broj narudzbe RM:          " + racun.getBroj();
    			
    			for(int i=0;i<=(15-racun.getBroj().length());i++)
    				noviTekst = noviTekst.concat(" ");
    			
    			noviTekst = noviTekst.concat("                                 |");
    			
    			globalVariable.writeError(noviTekst);
    		}
    		else if(racun.getSaleType() == 206)
    		{
    			noviTekst = "| Broj inventure RM:         " + racun.getBroj();
    			
    			for(int i=0;i<=(15-racun.getBroj().length());i++)
    				noviTekst = noviTekst.concat(" ");
    			
    			noviTekst = noviTekst.concat("                                 |");
    			
    			globalVariable.writeError(noviTekst);
    		}
	    	else if(racun.getSaleType() == 202)
	    	{
	    		noviTekst = "| Otpis robe:                " + racun.getBroj();
	    		
	    		for(int i=0;i<=(15-racun.getBroj().length());i++)
	    			noviTekst = noviTekst.concat(" ");
	    		
	    		noviTekst = noviTekst.concat("                                 |");
	    		
	    		globalVariable.writeError(noviTekst);
	    	}
	    	else
	    	{
	    		// For types without a label, only padding and the frame end are added to the
	    		// customer-code text.
	    		for(int i=0;i<=(15-racun.getBroj().length());i++)
	    			noviTekst = noviTekst.concat(" ");
	    		
	    		noviTekst = noviTekst.concat("                                 |");
	    		
	    		globalVariable.writeError(noviTekst);
	    	}
		}
    	
		globalVariable.writeError("| --------------------------------------------------------------------------- |");
		globalVariable.writeError("| Naziv Artikla                Sifra Kolicina    Popust   MpCijena   VpCijena |");
	    		
		// One line per item, with columns aligned to the header line above.
		for(int i=0;i<racun.getListaDisplayArtikala().size();i++)
		{
			Artikal artikal = (Artikal)racun.getListaDisplayArtikala().get(i);
			
			String noviTekst;
			
			noviTekst = artikal.getNaziv().trim();
			
			int ret = noviTekst.length();
			
			// Names of 25 characters or more are cut to 24. Shorter names are padded to 24. For
			// example, a 7-character name gets 17 spaces.
			if(ret>=25)
			{
				noviTekst = noviTekst.substring(0, 24);
			}
			else
			{
				for(int j=0;j<=(23-ret);j++)
					noviTekst = noviTekst.concat(" ");
			}
			
			// Right-aligns the code in 10 characters by adding 10 minus its length spaces before
			// it. For example, "4711" gets 6 spaces.
			for(int j=0;j<=(9-artikal.getSifra().length());j++)
				noviTekst = noviTekst.concat(" ");
			
			noviTekst = noviTekst.concat(artikal.getSifra());
			
			// Quantity is right-aligned in 9 characters using the three-decimal format. The
			// discount that follows uses 9 characters plus "%".
			for(int j=0;j<=(8-globalVariable.getFormat3DecimalPlace().format(artikal.getKolicina()).length());j++)
				noviTekst = noviTekst.concat(" ");
						
			noviTekst = noviTekst.concat(globalVariable.getFormat3DecimalPlace().format(artikal.getKolicina()));
	    			
			for(int j=0;j<=(8-globalVariable.getFormat2DecimalPlace().format(artikal.getPopust()).length());j++)
				noviTekst = noviTekst.concat(" ");
			
			noviTekst = noviTekst.concat(globalVariable.getFormat2DecimalPlace().format(artikal.getPopust()) + "%");
			
			// Retail and wholesale prices are each right-aligned in 11 characters.
			for(int j=0;j<=(10-globalVariable.getFormat2DecimalPlace().format(artikal.getMpCijena()).length());j++)
				noviTekst = noviTekst.concat(" ");
	    			
			noviTekst = noviTekst.concat(globalVariable.getFormat2DecimalPlace().format(artikal.getMpCijena()));

			for(int j=0;j<=(10-globalVariable.getFormat2DecimalPlace().format(artikal.getVpCijena()).length());j++)
				noviTekst = noviTekst.concat(" ");
	    			
			noviTekst = noviTekst.concat(globalVariable.getFormat2DecimalPlace().format(artikal.getVpCijena()));
	    			
			globalVariable.writeError("| " + noviTekst + " |");				
		}
		
		globalVariable.writeError("| --------------------------------------------------------------------------- |");
	    
		// Uses Double.toString, not the display formats, padded with 16 minus its length spaces.
		String noviTekst = "| Iznos Racuna: " + Double.toString(racun.getZaPlatiti());
		
		for(int i=0;i<=(15-Double.toString(racun.getZaPlatiti()).length());i++)
			noviTekst = noviTekst.concat(" ");
		
		noviTekst = noviTekst.concat("                                              |");
		
		globalVariable.writeError(noviTekst);
		
		globalVariable.writeError("|                                                                             |");
			
    	globalVariable.writeError("| Vrse Placanja:                                                              |");
    	
    	for(int i=0;i<racun.getListaVrstePlacanja().size();i++)
    	{
    		Placanje placanje = (Placanje)racun.getListaVrstePlacanja().get(i);    			
			
    		// Only payment types with a non-zero amount are listed. The code is padded to 8,
    		// followed by ">" and the amount padded to 10.
    		if(placanje.getIznos()!=0)
			{
	    		noviTekst = "| " + placanje.getSifra();
	    		
	    		for(int j=0;j<8-placanje.getSifra().length();j++)
	    		{
	    			noviTekst = noviTekst.concat(" ");
	    		}    		
	    		
	    		noviTekst = noviTekst.concat(">" + Double.toString(placanje.getIznos()));
	    		
	    		for(int j=0;j<10-Double.toString(placanje.getIznos()).length();j++)
				{
	    			noviTekst = noviTekst.concat(" ");
				}
	    		
	    		noviTekst = noviTekst.concat("                                                         |");
	    		
	    		globalVariable.writeError(noviTekst);
			}
    	}
	    
	    globalVariable.writeError("|                                                                             |");	        
	    globalVariable.writeError("|*****************************************************************************|");
	    globalVariable.writeError("");        	 	    	  	    
	}
	
	/**
	 * Procedura za definisanje tipa prodaje
	 */
	protected void saleButtonLongClickPerformed()
	{
		// Switches the sale type, only while the bill has no items. Otherwise message02 is shown.
		// The order is 201, 204, 207, 205, 206, then 201 storno and back to 201, skipping 204, 207
		// and 205 when they are disabled.
		if(globalVariable.getRacun().getListaDisplayArtikala().size()==0)
     	{		
			if(globalVariable.getRacun().getSaleType() == 201)
			{
				// A normal type-201 bill moves to the first enabled of 204, 207 or 205. If none is
				// enabled, it becomes a type-201 storno bill.
				if(!globalVariable.getRacun().isStorno())
				{
					if(globalVariable.isKOEnabled())
					{
						globalVariable.getRacun().setStorno(false);
						
						saleActivity.getSaleButton().setText(R.string.saleOrderButton3);
						
						globalVariable.getRacun().setSaleType(204);
						
						saleActivity.getSaleMainTextView().setText(R.string.sale_main_ko);
					}					
					else if(globalVariable.isDeadlineEnabled())
					{
						globalVariable.getRacun().setStorno(false);
						
						saleActivity.getSaleButton().setText(R.string.saleOrderButton6);
						
						globalVariable.getRacun().setSaleType(207);
						
						saleActivity.getSaleMainTextView().setText(R.string.sale_main_rok);
					}
					else if(globalVariable.isRMOrderAllowed())
					{
						globalVariable.getRacun().setStorno(false);
						
						saleActivity.getSaleButton().setText(R.string.saleOrderButton4);
						
						globalVariable.getRacun().setSaleType(205);
						
						saleActivity.getSaleMainTextView().setText(R.string.sale_main_rm);
						
						// Entering or leaving the 205 and 206 types asks for the lists to be reset
						// with list model 0.
						globalVariable.setResetLists(true);
						globalVariable.setListModel(0);	    			
					}
					else
					{
						globalVariable.getRacun().setStorno(true);
						
						saleActivity.getSaleButton().setText(R.string.saleOrderButton2);
						
						globalVariable.getRacun().setSaleType(201);
						
						saleActivity.getSaleMainTextView().setText(R.string.sale_main);					
					}
				}
				else
				{
					// A type-201 storno bill goes back to a normal type-201 bill.
					globalVariable.getRacun().setStorno(false);
					
					globalVariable.getRacun().setSaleType(201);
					
					saleActivity.getSaleButton().setText(R.string.saleOrderButton);
					
					saleActivity.getSaleMainTextView().setText(R.string.sale_main);										
				}								
			}
			else if(globalVariable.getRacun().getSaleType() == 204)
			{
				// From type 204, the next type is 207, then 205, with type-201 storno as the
				// fallback.
				if(globalVariable.isDeadlineEnabled())
				{
					globalVariable.getRacun().setStorno(false);
					
					saleActivity.getSaleButton().setText(R.string.saleOrderButton6);
					
					globalVariable.getRacun().setSaleType(207);
					
					saleActivity.getSaleMainTextView().setText(R.string.sale_main_rok);
				}
				else if(globalVariable.isRMOrderAllowed())
				{
					globalVariable.getRacun().setStorno(false);
					
					saleActivity.getSaleButton().setText(R.string.saleOrderButton4);
					
					globalVariable.getRacun().setSaleType(205);
					
					saleActivity.getSaleMainTextView().setText(R.string.sale_main_rm);
					
					globalVariable.setResetLists(true);
					globalVariable.setListModel(0);					
				}
				else
				{
					globalVariable.getRacun().setStorno(true);
					
					saleActivity.getSaleButton().setText(R.string.saleOrderButton2);
					
					globalVariable.getRacun().setSaleType(201);
					
					saleActivity.getSaleMainTextView().setText(R.string.sale_main);						
				}				
			}		
			else if(globalVariable.getRacun().getSaleType() == 207)
			{
				// From type 207, the next type is 205 if allowed, otherwise type-201 storno.
				if(globalVariable.isRMOrderAllowed())
				{
					globalVariable.getRacun().setStorno(false);
					
					saleActivity.getSaleButton().setText(R.string.saleOrderButton4);
					
					globalVariable.getRacun().setSaleType(205);
					
					saleActivity.getSaleMainTextView().setText(R.string.sale_main_rm);
					
					globalVariable.setResetLists(true);
					globalVariable.setListModel(0);					
				}
				else
				{
					globalVariable.getRacun().setStorno(true);
					
					saleActivity.getSaleButton().setText(R.string.saleOrderButton2);
					
					globalVariable.getRacun().setSaleType(201);
					
					saleActivity.getSaleMainTextView().setText(R.string.sale_main);															
				}				
			}		
			else if(globalVariable.getRacun().getSaleType() == 205)
			{
				// Type 205 always moves to 206, whatever the settings.
				globalVariable.getRacun().setStorno(false);
				
				saleActivity.getSaleButton().setText(R.string.saleOrderButton5);
				
				globalVariable.getRacun().setSaleType(206);
				
				saleActivity.getSaleMainTextView().setText(R.string.sale_main_irm);
				
				globalVariable.setResetLists(true);
				globalVariable.setListModel(0);	    			
			}
			else if(globalVariable.getRacun().getSaleType() == 206)
			{
				// Type 206 ends the cycle at type-201 storno, which the next long click turns back
				// into a normal type-201 bill.
				globalVariable.getRacun().setStorno(true);
				
				saleActivity.getSaleButton().setText(R.string.saleOrderButton2);
				
				globalVariable.getRacun().setSaleType(201);
				
				saleActivity.getSaleMainTextView().setText(R.string.sale_main);
				
				globalVariable.setResetLists(true);
				globalVariable.setListModel(0);	    						
			}		
		}
     	else
     	{
     		// Message02 is shown when the bill already has items.
     		saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.message), saleActivity.getResources().getString(R.string.message02));
     	}
	}


	/**
	 * Funkcija koja iscitava ili upisuje vrijednost izabranog artikla
	 */
	private void articleAmountInput()
	{
		try
		{
			if(globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false)
			{
				// Opens the typed quantity input for the selected row, with the same preconditions
				// and defaults as articleAmountSelect.
				double actualValue = 0;	
				String jedinicaMjere = "N";
				int wholeNumber = 0;
				int decimal = 0;
				
				if(selectedRow>-1)
				{
					Artikal artikal = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
																
					if(customerQuantityClicked)
						actualValue = Math.abs(artikal.getZalihaKodKupca());
					else
						actualValue = Math.abs(artikal.getKolicina());
					
					// Whole and tenths are split as in articleAmountSelect. For example, 1.25
					// gives 1 and round(2.5). There is no carry step after rounding here.
					wholeNumber = (int)Math.abs(actualValue);
	        		
	        		double decim = Math.abs(actualValue) - wholeNumber; 
	        		
	        		decimal = (int)GlobalVariable.round(decim*10, 0);
					
					jedinicaMjere = artikal.getJedinicaMjereTezinski();
				}

				// Gets the unit flag, so the input can treat weight-based items differently.
				saleActivity.showQuantityInput(wholeNumber, decimal, jedinicaMjere);
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleAmountInput() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleAmountInput() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Funkcija koja iscitava ili upisuje vrijednost izabranog artikla
	 */
	private void articleDiscountInput()
	{
		try
		{
			// Opens the typed discount input. Unlike articleDiscountSelect, it does not check the
			// sale type or the per-article discount setting.
			if(globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false)
			{
				double actualValue = 0;	
				
				int wholeNumber = 0;
				int decimal = 0;
				
				if(selectedRow>-1)
				{
					Artikal artikal = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
					
					actualValue = Math.abs(artikal.getPopust());
					
					wholeNumber = (int)Math.abs(actualValue);
	        		
	        		double decim = Math.abs(actualValue) - wholeNumber; 
	        		
	        		// Hundredths as in the discount wheel. For example, 7.25 gives 7 and 25.
	        		decimal = (int)GlobalVariable.round(decim*100, 0);
				}
				
				saleActivity.showDiscountInput(wholeNumber, decimal);
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleDiscountInput() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleDiscountInput() [1]: \n" + e.getMessage());
		}
	}
	
	private void articleDateExpireButtonClicked(TableRow row)
	{
		try
		{
    		// Highlights the row first, so selectedRow points at it, then prepares the date
    		// dialog.
    		if(row!=null)
    		{   
	    		this.highlightPopulateTable(row);	    		  
	    		
	    		articleDateExpireSelect();
    		}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleDateExpireButtonClicked() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleDateExpireButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	private void articleDateExpireSelect()
	{
		try
		{
			// The dialog opens only for sale type 207 with deadlines enabled, on an inserted,
			// non-duplicate bill.
			if(globalVariable.getRacun().getSaleType() == 207 && globalVariable.isDeadlineEnabled() && globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false)
			{						
				// selectedRow was just set by highlightPopulateTable on the clicked row.
				Artikal artikal = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
				
				// The activity's calendar starts at the item's current expiry date, or at now when
				// none is set. dateExpireDateSetActionPerformed reads this same calendar
				// afterwards.
				if(artikal.getDatumIsteka() != null)
				{
					saleActivity.getDateExpireCalendar().setTime(artikal.getDatumIsteka());
				}
				else
				{
					saleActivity.getDateExpireCalendar().setTime(Calendar.getInstance().getTime());
				}
				
				saleActivity.showDateExpireDialog();
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.articleDateExpireSelect() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.articleDateExpireSelect() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Lets the activity set or clear (-1) the selection directly. Highlights are not redrawn until
	 * the next populateListTable.
	 */
	public void setSelectedRow(int selectedRow)
	{
		this.selectedRow = selectedRow;
	}

	/**
	 * Funkcija koja azurira novu unesenu vrijednost u listu prodaje
	 */
	protected void dateExpireDateSetActionPerformed()
	{
		try
		{
			// Applies the date chosen in the expiry dialog to the selected row if it falls within
			// the item's allowed day window.
			if(globalVariable.isBillInserted() && globalVariable.getRacun().isDuplikat()==false && selectedRow>-1)
		    {				
				Artikal stareVrijednosti = (Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow);
					
				Artikal artikal = new Artikal(stareVrijednosti);
		    	
				try
				{
					// The activity's calendar is changed in place to midnight, so the comparison
					// is by day only.
					Calendar osamnaestsati = saleActivity.getDateExpireCalendar();	
					osamnaestsati.set(Calendar.HOUR_OF_DAY, 0);
					osamnaestsati.set(Calendar.MINUTE, 0);
					osamnaestsati.set(Calendar.SECOND, 0);
					osamnaestsati.set(Calendar.MILLISECOND, 0);
							
					// Lower bound: today plus getBrojDanaIstekaOd days, added one day at a time,
					// at midnight.
					Calendar cal = Calendar.getInstance();
					
					for(int i=0;i<artikal.getBrojDanaIstekaOd().intValue();i++)
					{
						cal.add(Calendar.DAY_OF_MONTH, 1);
					}
					
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					
					// Upper bound: today plus getBrojDanaIstekaDo days, at midnight.
					Calendar cal6 = Calendar.getInstance();
					
					for(int i=0;i<artikal.getBrojDanaIstekaDo().intValue();i++)
					{
						cal6.add(Calendar.DAY_OF_MONTH, 1);
					}
					
					cal6.set(Calendar.HOUR_OF_DAY, 0);
					cal6.set(Calendar.MINUTE, 0);
					cal6.set(Calendar.SECOND, 0);
					cal6.set(Calendar.MILLISECOND, 0);
							
					// Both bounds are inclusive. With bounds of 2 and 10 days, dates from today+2
					// to today+10 pass, and today+1 or today+11 are rejected.
					if((osamnaestsati.getTime().before(cal6.getTime()) && osamnaestsati.getTime().after(cal.getTime())) || osamnaestsati.getTime().equals(cal.getTime()) || osamnaestsati.getTime().equals(cal6.getTime()))
					{
						osamnaestsati = saleActivity.getDateExpireCalendar();	
						osamnaestsati.set(Calendar.HOUR_OF_DAY, 0);
						osamnaestsati.set(Calendar.MINUTE, 0);
						osamnaestsati.set(Calendar.SECOND, 0);
						osamnaestsati.set(Calendar.MILLISECOND, 0);
		    					
			    		// The expiry is stored at midnight of the chosen day.
			    		artikal.setDatumIsteka(osamnaestsati.getTime());
			    		
			    		// The last flag is set here, compared with the quantity and discount
			    		// calls.
			    		globalVariable.getRacun().addArticle(artikal, true, false, false, false, false, true);
			    		
			    		updateCurrenTableRow((Artikal)globalVariable.getRacun().getListaDisplayArtikala().get(selectedRow));  		    				
			    					
			    		insertUnconfirmedOrderItem();
					}	
					else
					{
						// Shows the allowed day range and puts the calendar back to the item's
						// previous expiry date, or to now, so the next dialog does not start on
						// the rejected date.
						saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), saleActivity.getResources().getString(R.string.error36) + " " + artikal.getBrojDanaIstekaOd() + " " + saleActivity.getResources().getString(R.string.error37) + " " + artikal.getBrojDanaIstekaDo() + saleActivity.getResources().getString(R.string.error38));
						
						if(artikal.getDatumIsteka() != null)
						{
							saleActivity.getDateExpireCalendar().setTime(artikal.getDatumIsteka());
						}
						else
						{
							saleActivity.getDateExpireCalendar().setTime(Calendar.getInstance().getTime());
						}
					}
				}
				catch(NumberFormatException nfe)
				{
					saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), saleActivity.getResources().getString(R.string.error34));
				}
				
				// Totals are redrawn whether the date was accepted or rejected.
				ispisUkupno();
		    }
		}
		catch(Exception e)
		{
			globalVariable.logException("SaleControl.dateExpireDateSetActionPerformed() [1]", e);
			
			saleActivity.showPopUpMessage(saleActivity.getResources().getString(R.string.error), "SaleControl.dateExpireDateSetActionPerformed() [1]: \n" + e.getMessage());
		}
	}
}
