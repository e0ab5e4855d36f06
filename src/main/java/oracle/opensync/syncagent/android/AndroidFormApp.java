/*
 * Builds and updates the agent's status screens as Android dialogs: a main form with agent, sync,
 * compose and apply status and a database chooser, a reusable agent-details form, and one-off
 * detail forms for sync, compose and apply. The agent side calls the set and show methods, most of
 * which first call init() so the main form exists for the current platform context. Button,
 * spinner and menu actions are forwarded to the BGUI callback stored by setUI(). The singleton
 * shares its context, bundle, handler and forms with every inner dialog, whose views are built
 * from that context, and invoke() and setUI() move work onto the main looper thread.
 */
package oracle.opensync.syncagent.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import oracle.opensync.syncagent.BGUI;
import oracle.opensync.syncagent.BGUIConstants;
import oracle.opensync.syncagent.FormApp;
import oracle.opensync.util.Debug;
import oracle.opensync.util.Event;
import oracle.opensync.util.MessageBundle;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.StringList;
import oracle.opensync.util.android.AndroidPlatformFactory;

public class AndroidFormApp
  implements FormApp, BGUIConstants
{
  // Main form
  private class MainForm
    extends Dialog
  {
    /**
     * Value views are created with the outer context when the form is constructed, so the set
     * methods can write to them whether or not onCreate has already placed them in the table.
     */
    TextView  tvAgentStatus     = new TextView(context);
    TextView  tvSyncRes         = new TextView(context);
    TextView  tvSyncTime        = new TextView(context);
    TextView  tvCompRes         = new TextView(context);
    TextView  tvCompTime        = new TextView(context);
    TextView  tvApplyRes        = new TextView(context);
    TextView  tvApplyTime       = new TextView(context);
    Spinner   spinner           = new Spinner(context);
    /**
     * Backs the database spinner; setDatabaseList refills it and attaches it again.
     */
    ArrayAdapter
              adapter           = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item);
   
    public MainForm()
    {
      // Uses the outer context, which init() must have set before a MainForm is built.
      super(context, android.R.style.Theme);
    }
    
    private void addAgentStatusUI(TableLayout table)
    {
      addNV(table, 12604, tvAgentStatus);
      
      // The listener reads ui at click time, so setUI must have run before the user presses the
      // button.
      addDetailsButton(table,
        new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            ui.onShowAgentDetails();
          }});
    }
    
    private void addApplyStatusUI(TableLayout table)
    {
      // Each status section is built the same way: separator, heading, separator, then a
      // result/time row and a Details button.
      addLineSeparator(table);
      TextView tv = new TextView(context);
      tv.setText(bundle.getString(12610));
      table.addView(tv);
      addLineSeparator(table);
      addVV(table, tvApplyRes, tvApplyTime);
      
      addDetailsButton(table,
        new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            ui.onShowApplyDetails();
          }});
    }
    
    private void addComposeStatusUI(TableLayout table)
    {
      addLineSeparator(table);
      TextView tv = new TextView(context);
      tv.setText(bundle.getString(12609));
      table.addView(tv);
      addLineSeparator(table);
      addVV(table, tvCompRes, tvCompTime);
      
      addDetailsButton(table,
        new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            ui.onShowComposeDetails();
          }});
    }

    private void addDBChoiceUI(TableLayout table)
    {
      TextView tv = new TextView(context);
      tv.setText(bundle.getString(12608));
      table.addView(tv);
      
      // The spinner prompt and the heading above it use the same message key.
      spinner.setPrompt(bundle.getString(12608));
      spinner.setAdapter(adapter);
      
      spinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @SuppressWarnings("rawtypes")
          @Override
          public void onItemSelected(AdapterView adapter,
            View view, int pos, long l)
          {
            // pos indexes the adapter, whose entries follow the order of the list given to
            // setDatabaseList.
            ui.onDBSelected(pos);
          }
          
          @SuppressWarnings("rawtypes")
          @Override
          public void onNothingSelected(AdapterView parent) {}});
      
      table.addView(spinner);
    }
    
    private void addSyncStatusUI(TableLayout table)
    {
      addLineSeparator(table);
      TextView tv = new TextView(context);
      tv.setText(bundle.getString(12606));
      table.addView(tv);
      addLineSeparator(table);
      addVV(table, tvSyncRes, tvSyncTime);

      addDetailsButton(table,
        new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            ui.onShowSyncDetails();
          }});
      // Only the sync section ends with a blank line, which separates it from the database chooser
      // below.
      addBlankLine(table);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      setTitle(bundle.getString(12616));
      // The calls below fix the top-to-bottom order: agent, sync, database choice, compose, apply.
      TableLayout table = new TableLayout(context);
      table.setStretchAllColumns(true);
      addAgentStatusUI(table);
      addSyncStatusUI(table);
      addDBChoiceUI(table);
      addComposeStatusUI(table);
      addApplyStatusUI(table);
      setContentView(table);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
      // Item ids are the same numbers used as bundle keys for the titles in onPrepareOptionsMenu.
      switch (item.getItemId()) {
      case 12611:
        ui.onRefresh();
        break;
      case 12615:
        // Falls through to the next case, so this item both calls onStop and closes the main form.
        ui.onStop();
        /*FALLTHRU*/
      case 12612:
        dismiss();
        break;
      case 12613:
        ui.onPause();
        break;
      case 12614:
        ui.onResume();
        break;
      default:
        break;
      }
      // Returns true for every id, including ones not matched above.
      return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
      // The menu is cleared and rebuilt each time it is prepared so the optional items follow the
      // current getCommands() value; for example, commands 5 (binary 101) adds the items with
      // orders 3 and 5 but not 4.
      menu.clear();
      
      menu.add(
        12600, 12611, 1,
        bundle.getString(12611));
        
      menu.add(
        12600, 12612, 2, 
        bundle.getString(12612));
      
      // Optional commands as bits: 1 pause, 2 resume, 4 stop
      int commands = ui.getCommands();
      // With no bits set only the two fixed items appear.
      if (commands != 0) {
        if ((commands & 1) != 0) {
          menu.add(
            12600, 12613, 3,
            bundle.getString(12613));
        }
        
        if ((commands & 2) != 0) {
          menu.add(
            12600, 12614, 4, 
            bundle.getString(12614));
        }

        if ((commands & 4) != 0) {
          menu.add(
            12600, 12615, 5,
            bundle.getString(12615));
        }
      }
      
      return true;
    }

  }
   
  // Sync, compose, and apply status details
  private class SCADetailsForm
    extends Dialog
  {
    /**
     * title is a bundle key; any of dbName, startTime, endTime, prio, pubs and msg that is null
     * has its row left out, while status must be non-null.
     */
    SCADetailsForm(
      int title, String status, String dbName,
      String startTime, String endTime,
      String prio, String pubs,
      String msg)
    {
      super(context, android.R.style.Theme);
      setTitle(bundle.getString(title));
      TableLayout table = new TableLayout(context);
      table.setStretchAllColumns(true);

      Debug.check(status != null);
      addNS(table, 12624, status);
      addBlankLine(table);
      
      if (dbName != null) {
        addNS(table, 12608, dbName);
        addBlankLine(table);
      }
 
      if (startTime != null) {
        addNS(table, 12625, startTime);
        addBlankLine(table);
      }
 
      if (endTime != null) {
        addNS(table, 12626, endTime);
        addBlankLine(table);
      }
 
      if (prio != null) {
        addNS(table, 12627, prio);
        addBlankLine(table);
      }
 
      if (pubs != null) {
        // Publications and message are shown as two full-width lines, label then value, rather
        // than as a name/value row.
        addS(table, bundle.getString(12628));
        addS(table, pubs);
        addBlankLine(table);
      }
 
      if (msg != null) {
        addS(table, bundle.getString(12629));
        addS(table, msg);
        addBlankLine(table);
      }
 
      // The Back button dismisses this dialog only.
      addBackButton(table, this);
      setContentView(table);
    }
  }
  
  // Agent details
  private class AgentDetailsForm
    extends Dialog
  {
    /**
     * These views live as long as the form, which is reused, so setAgentStatus, setNetworkStatus
     * and setPowerStatus can update them after it is first shown.
     */
    TextView  tvAgentStatus = new TextView(context);
    TextView  tvUserName    = new TextView(context);
    TextView  tvProcId      = new TextView(context);
    TextView  tvNetName     = new TextView(context);
    TextView  tvNetSpeed    = new TextView(context);
    TextView  tvBatLife     = new TextView(context);
    
    AgentDetailsForm()
    {
      super(context, android.R.style.Theme);
    }
    
    /**
     * Sets all six texts; it can run before onCreate because the views already exist from
     * construction.
     */
    void init(
      String agentStatus, String userName,
      String procId,
      String netName, String netSpeed,
      String batLife)
    {
      tvAgentStatus.setText(agentStatus);
      tvUserName.setText(userName);
      tvProcId.setText(procId);
      tvNetName.setText(netName);
      tvNetSpeed.setText(netSpeed);
      tvBatLife.setText(batLife);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      // Builds the table of name/value rows, each followed by a blank line, with the Back button
      // last.
      setTitle(bundle.getString(12605));
      TableLayout table = new TableLayout(context);
      table.setStretchAllColumns(true);
      addNV(table, 12604, tvAgentStatus);
      addBlankLine(table);
      addNV(table, 12617, tvUserName);
      addBlankLine(table);
      addNV(table, 12618, tvProcId);
      addBlankLine(table);
      addNV(table, 12619, tvNetName);
      addBlankLine(table);
      addNV(table, 12620, tvNetSpeed);
      addBlankLine(table);
      addNV(table, 12621, tvBatLife);
      addBlankLine(table);
      addBackButton(table, this);
      setContentView(table);
    }
  }
  
  /**
   * Created lazily by getInstance and shared by all callers.
   */
  private static AndroidFormApp
                  instance;
  /**
   * Taken from the platform factory in init(); a change of context causes the forms to be rebuilt.
   */
  private Context context;
  private BGUI    ui;
  /**
   * Bound to the main looper in the constructor; invoke and setUI post to it from other threads.
   */
  private Handler handler;
  private MessageBundle
                  bundle = MessageBundle.getMainBundle();
  private MainForm
                  mainForm;
  private AgentDetailsForm
                  agentDetailsForm;
  /**
   * One params object is shared by every separator: full width and 1 pixel tall.
   */
  private ViewGroup.LayoutParams
                  separatorParams =
                    new ViewGroup.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT, 1);
  
  // Constructor
  private AndroidFormApp()
  {
    handler = new Handler(Looper.getMainLooper());
  }

  // Add a button to go back to the previous form
  private void addBackButton(TableLayout table, final Dialog dialog)
  {
    TableRow row = new TableRow(context);
    Button btn = new Button(context);
    btn.setText(bundle.getString(12622));
    btn.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          dialog.dismiss();
        }});
    // The empty view fills the first column so the button sits in the second of the stretched
    // columns.
    row.addView(new View(context));
    row.addView(btn);
    table.addView(row);
  }
  
  // Add a blank line
  private void addBlankLine(TableLayout layout)
  {
    layout.addView(new TextView(context));
  }
  
  // Add a Details button
  private void addDetailsButton(
   TableLayout table, View.OnClickListener l)
  {
    TableRow row = new TableRow(context);
    Button btn = new Button(context);
    btn.setText(bundle.getString(12607));
    btn.setOnClickListener(l);
    row.addView(btn);
    table.addView(row);
  }
  
  // Add a line separator
  private void addLineSeparator(TableLayout tableLayout)
  {
    View separator = new View(context);
    // Opaque white in ARGB.
    separator.setBackgroundColor(0xFFFFFFFF);
    tableLayout.addView(separator, separatorParams);
  }
  
  // Add a name/string pair
  private void addNS(TableLayout layout, int name, String value)
  {
    TextView valTv = new TextView(context);
    valTv.setText(value);
    // addNS wraps the string in a view, addNV adds the bundle label, and addVV places both in one
    // row.
    addNV(layout, name, valTv);
  }
  
  // Add a name/view pair
  private void addNV(TableLayout table, int name, TextView valTv)
  {
    TextView nameTv = new TextView(context);
    nameTv.setText(bundle.getString(name));
    addVV(table, nameTv, valTv);
  }
  
  // Add a string
  private void addS(TableLayout table, String s)
  {
    TextView tv = new TextView(context);
    tv.setText(s);
    table.addView(tv);
  }
  
  // Add a view/view pair
  private void addVV(
    TableLayout table, TextView v1, TextView v2)
  {
    TableRow row = new TableRow(context);
    // The name goes left-aligned in the first column and the value right-aligned in the second.
    v1.setGravity(Gravity.LEFT);
    row.addView(v1);
    v2.setGravity(Gravity.RIGHT);
    row.addView(v2);
    table.addView(row);
  }
  
  // Get the form app instance
  static AndroidFormApp
  getInstance()
  {
    
    // Created on first call; there is no locking here.
    if (instance == null) {
      instance = new AndroidFormApp();
    }
    
    return instance;
  }

  // Check if executing within the UI thread
  private static boolean
  inUIThread()
  {
    // True only when the current thread is the one running the main looper.
    return Looper.getMainLooper().getThread().equals(
      Thread.currentThread());
  }
  
  // Initialize the forms
  private void init()
  {
    Context c =
      ((AndroidPlatformFactory)PlatformFactory.getInstance()).
      getContext();
    
    // Compared by reference; on any change both forms are dropped because their views were built
    // with the old context, and the agent-details form is only rebuilt by the next
    // showAgentDetails call.
    if (context != c) {
      context = c;
      mainForm = null;
      agentDetailsForm = null;
    }
    
    // After init the main form always exists; the agent-details form is created only on demand.
    if (mainForm == null) {
      mainForm = new MainForm();
    }
  }
  
  // Call a runnable within the UI thread
  public void
  invoke(Runnable r)
  {
    // When called from another thread, the runnable is posted and this method returns before it
    // runs.
    if (inUIThread()) {
      r.run();
    } else {
      handler.post(r);
    }
  }
  
  // Set the agent's status
  public void
  setAgentStatus(String status)
  {
    init();
    mainForm.tvAgentStatus.setText(status);
    // The agent-details form, if it has been created, shows the same status.
    if (agentDetailsForm != null) {
      agentDetailsForm.tvAgentStatus.setText(status);
    }
  }
  
  // Set the apply status
  public void
  setApplyInProgress()
  {
    init();
    mainForm.tvApplyRes.setText(bundle.getString(12603));
    // The time is blanked while work is in progress; setApplyStatus later fills in both result and
    // time.
    mainForm.tvApplyTime.setText("");
  }
  
  // Set the apply result and time
  public void
  setApplyStatus(String res, String time)
  {
    init();
    mainForm.tvApplyRes.setText(res);
    mainForm.tvApplyTime.setText(time);
  }
  
  // Set the compose status
  public void
  setComposeInProgress()
  {
    init();
    mainForm.tvCompRes.setText(bundle.getString(12603));
    mainForm.tvCompTime.setText("");
  }
  
  // Set the compose result and time
  public void
  setComposeStatus(String res, String time)
  {
    init();
    mainForm.tvCompRes.setText(res);
    mainForm.tvCompTime.setText(time);
  }
  
  // Set the database list
  public void
  setDatabaseList(StringList dbRemLclList, int selDB)
  {
    init();
    // The adapter is emptied and refilled in list order, then selDB selects by index into that
    // same list.
    mainForm.adapter.clear();
    for (int i = 0; i < dbRemLclList.size(); i++) {
      mainForm.adapter.add(dbRemLclList.getString(i));
    }
    mainForm.spinner.setAdapter(mainForm.adapter);
    mainForm.spinner.setSelection(selDB);
  }
  
  // Set the network status
  public void
  setNetworkStatus(String netName, String netSpeed)
  {
    // No init() here; the values are dropped until showAgentDetails has created the details form,
    // which then takes them from its own init arguments.
    if (agentDetailsForm != null) {
      agentDetailsForm.tvNetName.setText(netName);
      agentDetailsForm.tvNetSpeed.setText(netSpeed);
    }
  }
  
  // Set the power status
  public void
  setPowerStatus(String batLife)
  {
    if (agentDetailsForm != null) {
      agentDetailsForm.tvBatLife.setText(batLife);
    }
  }
  
  // Mark the sync as in progress
  public void
  setSyncInProgress()
  {
    init();
    mainForm.tvSyncRes.setText(bundle.getString(12603));
    mainForm.tvSyncTime.setText("");
  }
  
  // Set the sync result and time
  public void
  setSyncStatus(String res, String time)
  {
    init();
    mainForm.tvSyncRes.setText(res);
    mainForm.tvSyncTime.setText(time);
  }
  
  // Set the UI callback
  public void
  setUI(final BGUI ui)
  {
    // On the UI thread the field is set directly; otherwise the assignment is posted and this
    // thread waits on the event until it has run, so ui is set for main-thread listeners when
    // setUI returns.
    if (inUIThread()) {
      this.ui = ui;
    } else {
      final Event ev = new Event();
      handler.post(new Runnable()
      {
        public void run()
        {
          AndroidFormApp.this.ui = ui;
          ev.set();
        }
      });
      
      try {
        ev.await();
      } catch (InterruptedException ie) {
        // An interrupted wait is reported through Debug.raiseError.
        Debug.raiseError("setUI() interrupted");
      }
    }
  }
  
  // Show agent details
  public void
  showAgentDetails(
    String agentStatus, String userName,
    String procId,
    String netName, String netSpeed,
    String batLife)
  {
    init();
    
    // The form is built once and reused; each call refreshes all its texts before showing it.
    if (agentDetailsForm == null) {
      agentDetailsForm = new AgentDetailsForm();
    }
    agentDetailsForm.init(
      agentStatus, userName,
      procId,
      netName, netSpeed,
      batLife);
    
    agentDetailsForm.show();
  }
  
  // Show apply details
  public void
  showApplyDetails(
    String status, String dbName,
    String startTime, String endTime,
    String msg)
  {
    // Apply details carry no priority or publications, so those rows are omitted.
    new SCADetailsForm(
      12631,
      status, dbName,
      startTime, endTime,
      null, null,
      msg).show();
  }
  
  // Show compose details
  public void
  showComposeDetails(
    String status, String dbName,
    String startTime, String endTime,
    String prio, String msg)
  {
    // Compose details carry a priority but no publications.
    new SCADetailsForm(
      12630,
      status, dbName,
      startTime, endTime,
      prio, null,
      msg).show();
  }
  
  // Show an error
  public void
  showError(String title, String text, String type)
  {
    // Shows title and text joined by a colon as a long toast, using whatever context is currently
    // held; init() is not called here.
    Toast.makeText(context, title + ": " + text, Toast.LENGTH_LONG).show();
  }
  
  // Bring up the form
  public void
  showMainForm()
  {
    init();
    mainForm.show();
  }
  
  // Show sync details
  public void
  showSyncDetails(
    String status, String startTime,
    String endTime, String prio,
    String pubs, String msg)
  {
    // Sync details have no database name but may include priority and publications.
    new SCADetailsForm(
      12623,
      status, null,
      startTime, endTime,
      prio, pubs,
      msg).show();
  }

}
