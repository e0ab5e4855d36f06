package oracle.opensync.syncagent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oracle.opensync.osp.ConfigRecord;
import oracle.opensync.osp.Database;
import oracle.opensync.osp.Plugin;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.RuleReader;
import oracle.opensync.osp.RuleRecord;
import oracle.opensync.util.Debug;
import oracle.opensync.util.LinkedIterator;
import oracle.opensync.util.LinkedList;
import oracle.opensync.util.LinkedNode;
import oracle.opensync.util.LogWriter;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.StringList;
import oracle.opensync.util.TaskGroup;
import oracle.opensync.util.TaskRunnable;
import oracle.opensync.util.XMLBuilder;
import oracle.opensync.util.XMLElement;

/**
 * Background sync state for one database: its rules, its compose and apply tasks, and the priority
 * flags it shares with the engine.
 */
class BGDB extends LinkedNode implements BGExceptionConstants, BGMessageConstants {

  /**
   * Positions matter. getRuleType and getRuleSubtype return indexes into these arrays, and
   * makeRule switches on them (DB=0, SYSTEM=1, SVR=2; NREC=0 through TIME=6).
   */
  private static final String[] ruleTypes = { "DB", "SYSTEM", "SVR" };
  private static final String[] ruleSubtypes =
    { "NREC", "SQL", "NET", "BAT", "BAT_AC", "MEM", "TIME" };

  private static final int COMPOSE_PERIOD = 10 * 1000; // 10 sec
  private static final int APPLY_RETRY_MIN = 15 * 1000; // 15 sec
  private static final int APPLY_RETRY_MAX = 8 * 60 * 1000; // 8 min

  /**
   * Reads the names back by index, so type and subtype must be valid positions.
   */
  private static BGException badST(int type, int subtype) throws BGException {
    return new BGException(-12521, ruleSubtypes[subtype], 
     ruleTypes[type]);
  }
  XMLBuilder xml = new XMLBuilder();
  boolean inEval, isPlat;
  LinkedList rules = new LinkedList();
  BGEngine eng;
  StringList pubs;
  LogWriter lw;
  Database db;
  String name;
  BGUI ui;
  TaskGroup tg;
  PrioState ps = new PrioState();
  boolean toLoad = true;
  ComposeStatus cs = new ComposeStatus();
  int applyRetryInt;
  ApplyStatus as = new ApplyStatus();

  BGDB(BGEngine engine, Database database, StringList pubs) throws Exception {
    this.eng = engine;
    this.lw = engine.lw;
    this.ui = engine.ui;
    this.tg = engine.getSyncTaskGroup();
    this.name = database.getName();
    this.db = database;
    this.pubs = pubs;
    final Plugin plugin = database.getPlugin();
    plugin.setBackground(true);
    // Only a platform plugin's default database carries platform rules over to the engine.
    this.isPlat = plugin.isPlatform() && plugin.defaultDBName().equals(name);
    // Default event rules for both priorities stay in force until the first rule load replaces
    // them.
    rules.addLast(DBRule.getDefault(this, true));
    rules.addLast(DBRule.getDefault(this, false));
  }

  /** Set <code>inEval</code> and do callback, if necessary. */
  private boolean chkBeginRuleEval() {
    // inEval keeps callbacks 6 and 7 paired. If callback 6 fails, the error is logged, inEval
    // stays false and the evaluation is skipped.
    if (inEval) return true;
    try {
      db.callback(6, null);
      inEval = true;
      return true;
    }
    catch (PluginException e) {
      lw.write(e, -12541, name);
      return false;
    }
  }

  /**
   * Clear <code>inEval</code> and do callback, if necessary.
   */
  private void chkEndRuleEval() throws PluginException {
    if (inEval) {
      inEval = false;
      db.callback(7, null);
    }
  }

  /** Copy rules list to DB, plus default rules as needed. */
  private void copyRules(LinkedList src) {
    // Consumes src: each rule is removed from it as it is moved.
    rules.clear();
    final LinkedList platRules = new LinkedList();
    boolean evtHP = false, evtNP = false, netHP = false, netNP = false;
    for (LinkedIterator i = src.iterator(); i.hasNext();) {
      final Rule rule = (Rule) i.next();
      i.remove();
      switch (rule.getType()) {
      case 0: case 2:
        rules.addLast(rule); // regular sync rule
        if (rule.isEvent()) {
          if (rule.isHP()) evtHP = true;
          else evtNP = true;
        }
        break;
      default: // platform rule (and other misc rules for now)
        if (isPlat) {
          // separate platform rules and move them to the engine, after for-loop
          platRules.addLast(rule);
          // Only network CONDITION rules count toward deciding whether default network rules are
          // needed.
          if (rule.getType() == 1 && rule.getSubtype() == 2 && !rule.isEvent()) { // network condition rules
            if (rule.isHP()) netHP = true;
            else netNP = true;
          }
        }
        else {
          lw.write(2, -12508,
            rule.getName(), name);
            // ignore rules for non-platform DBs
        }
      }
    }
    // Add default DBRules if not already added
    if (!evtHP || !evtNP) {
      // The engine's hasEvt flags are read under the engine lock. A default event rule is added
      // only when neither this database nor the engine supplies one for that priority.
      synchronized (eng) {
        if (!evtHP && !eng.hasEvt.hp)
          rules.addFirst(DBRule.getDefault(this, true));
        if (!evtNP && !eng.hasEvt.np)
          rules.addFirst(DBRule.getDefault(this, false));
      }
    }
    // For platform DB, bring in platform rules to engine, with default rules
    if (isPlat) {
      // Defaults are placed ahead of the loaded platform rules.
      if (!netHP) platRules.addFirst(NetworkRule.getDefault(eng, true));
      if (!netNP) platRules.addFirst(NetworkRule.getDefault(eng, false));
      eng.copyRules(platRules);
    }
  }


  // action routines //////////////////////////////////////////////////


  /**
   * Compose this db for one prio, and call <code>
   * DB.compose</code>.  Update compose status and status screen.
   */
  private boolean doCompose(boolean hp) throws PluginException {
    Integer prio = new Integer(Prios.prio2num(hp));
    lw.write(0, 12004, prio, name);
    cs.beforeCompose(prio);
    ui.invokeUpdateComposeStatus(this);
    try {
      // Callbacks 8 and 9 bracket compose. On failure, 9 is sent with the exception.
      db.callback(8, null);
      db.compose(prio);
      db.callback(9, null);
      cs.afterCompose(null);
      ui.invokeUpdateComposeStatus(this);
      lw.write(0, 12005, prio, name);
      return true;
    }
    catch (PluginException e) {
      db.callback(9, e);
      cs.afterCompose(e);
      ui.invokeUpdateComposeStatus(this);
      lw.write(e, -12500, prio, name);
      return false;
    }
  }

  /**
   * Maps a rule subtype name to its index.
   * @throws BGException unknown rule subtype.
   */
  private static int getRuleSubtype(String name) throws BGException {
    for(int i = 0; i < ruleSubtypes.length; ++i)
      if (name.equals(ruleSubtypes[i])) return i;
    throw new BGException(-12519, name);
  }

  private static int getRuleType(String name) throws BGException {
    for(int i = 0; i < ruleTypes.length; ++i)
      if (name.equals(ruleTypes[i])) return i;
    throw new BGException(-12518, name);
  }

  private static boolean isRuleEvt(String name) throws BGException {
    if (name.equals("EVENT")) return true;
    if (name.equals("CONDITION")) return false;
    throw new BGException(-12520, name);
  }

  private void loadNetConfig() throws PluginException {
    final ConfigRecord configRecord = db.getConfigRecord(0);
    // Without a NET record, the current network configuration is kept.
    if (configRecord == null) return; // missing NET configuration element
    try {
      final InputStream input = new ByteArrayInputStream(configRecord.data);
      final XMLElement xmlNet = xml.parse(input);
      eng.netMgr.loadConfig(xmlNet);
    }
    catch (Exception e) {
      lw.write(e, -12505);
    }
  }

  /**
   * Reload rules for this db.  Rely on caller to write
   * an error if exception is thrown.
   */
  private void loadRules() throws PluginException {
    final LinkedList newRules = new LinkedList();
    final RuleReader ruleReader = db.openRuleReader();
    try {
      for (;;) {
        final RuleRecord rule = ruleReader.read();
        if (rule == null) break; // done
        newRules.addLast(makeRule(rule));
      }
    }
    catch (Exception e) {
      // Any read or parse error becomes a PluginException, which apply() handles with a retry.
      // copyRules runs only after every record has been read, so one bad rule leaves the current
      // rules unchanged.
      throw new PluginException(e);
    }
    finally { ruleReader.close(); }
    copyRules(newRules);
  }

  /**
   * Helper for loadRules. Parse XML and create rule object.
   * @throws Exception unknown rule class, type, or subtype.
   */
  private Rule makeRule(RuleRecord rr)  throws Exception {
    final RuleInfo info = new RuleInfo();
    info.eng = eng;
    info.name = rr.ruleName;
    info.pub = rr.pubName;
    final InputStream in = new ByteArrayInputStream(rr.data);
    final XMLElement root = xml .parse(in);
    root.checkName("RULE");  
    info.evt = isRuleEvt(root.getAttr("class"));
    info.hp = root.getAttrAsBoolean("hp");
    final int type = getRuleType(root.getAttr("type"));
    int subtype = getRuleSubtype(root.getAttr("sub_type"));
    // Defaults: start time 0, and a ping period of one day (86,400,000 ms).
    long startTime = 0, pingPeriod = 24 * 60 * 60 * 1000;
    int speed = 0, pingTo = 0;
    boolean autoDial = false;
    String query = null;
    final ValueRange range = new ValueRange();

    // Parse elements in RULE element
    for (XMLElement elem :  root.getElements()) {
      final String elemName = elem.getName();
      long min, max;
      if (elemName.equals("RANGE")) {
        min = elem.getAttrAsLong("min", 0);
        max = elem.getAttrAsLong("max", Long.MAX_VALUE);
      }
      else if (elemName.equals("COND")) {
        if (elem.hasAttribute("exists")) {
          // exists=false matches only 0. exists=true matches 1 through Long.MAX_VALUE.
          if (!elem.getAttrAsBoolean("exists")) {
            range.add(0, 0);
            continue;
          }
          min = 1;  max = Long.MAX_VALUE;
        }
        else if (elem.hasAttribute("eq")) { // cond == value
          long eq = elem.getAttrAsLong("eq");
          range.add(eq, eq);
          continue;
        }
        else { // cond in (ge, le), not in [le, ge], etc
          long vmin = elem.getAttrAsLong("ge", 0);
          long vmax = elem.getAttrAsLong("le", Long.MAX_VALUE);
          long skip = elem.getAttrAsLong("ne", 0);
          // ne splits the range only when it lies strictly inside. For example, ge=0, le=100,
          // ne=50 gives [0,49] and [51,100].
          if (skip>vmin && skip<vmax) {
            range.add(vmin, skip-1);  vmin = skip+1;
          }
          range.add(vmin, vmax);
          continue;
        }
      }
      else if (elemName.equals("TABLES")) {
        elem.getText(); // table list is not used
        continue;
      }
      else if (elemName.equals("QUERY")) {
        query = elem.getText();
        continue;
      }
      else if (elemName.equals("SPEED")) {
        speed = elem.getTextAsInt();
        continue;
      }
      else if (elemName.equals("PING")) {
        pingTo = elem.getTextAsInt();
        continue;
      }
      else if (elemName.equals("AUTODIAL")) {
        autoDial = elem.getTextAsBoolean();
        continue;
      }
      else if (elemName.equals("START")) {
        startTime = parseStartTime(elem.getText());
        continue;
      }
      else if (elemName.equals("PERIOD")) {
        // PERIOD is in seconds, e.g. 3600 becomes 3,600,000 ms.
        pingPeriod = elem.getTextAsInt() * 1000L;
        continue;
      }
      else continue;
      // Only RANGE and exists=true reach this line.
      range.add(min, max);
    }
    switch (type) {
    case 0: switch (subtype) { // DB
      case 0: // NREC
        // NREC, BAT_AC, TIME and SVR must be EVENT rules. MEM must be a CONDITION rule.
        if (!info.evt) throw new BGException(-12524, "NREC");
        return new DBRule(info, this, range);
      case 1: // SQL
        if (query == null) throw new BGException(-12527);
        return new SQLRule(info, this, range, query);
      default: throw badST(type, subtype);
      }
    case 1: switch (subtype) { // SYSTEM
      case 2: // NET
        return new NetworkRule(info, speed, pingTo, autoDial);
      case 3: // BAT
        return new PowerRule(info, range);
      case 4: // BAT_AC
        if (!info.evt) throw new BGException(-12524, "BAT_AC");
        return new PowerACRule(info);
      case 5: // MEM
        if (info.evt) throw new BGException(-12523, "MEM");
        return new MemoryRule(info, range);
      case 6: // TIME
        if (!info.evt) throw new BGException(-12524, "TIME");
        return new TimeRule(info, startTime, pingPeriod);
      default: throw badST(type, subtype);
      }
    case 2: // SVR
      if (!info.evt) throw new BGException(-12526, "SVR");
      return new SvrNotifRule(info);
    default:
      throw Debug.error("Invalid rule type: " + type);
    }
  }

  /**
   * Parse start time: either a full date and time, or a time of day.
   */
  private static long parseStartTime(String start) throws Exception {
    // A missing or empty start gives 0.
    if (start == null || start.length() == 0) return 0;
    final PlatformFactory pf = PlatformFactory.getInstance();
    try {
      // A full date and time is tried first, then a time of day. If both fail, the second
      // exception propagates.
      return pf.parseDate("yyyy-MM-dd HH:mm:ss", start);
    }
    catch (Exception ex) {
      return pf.parseDate("HH:mm:ss", start);
    }
  }


  // TaskScheduler task routines //////////////////////////////////////


  /**
   * Apply phase for TaskScheduler task runnable: apply chgs to device.
   * This task is triggered by {@link #scheduleApply}.
   * <p>
   * First apply chgs to device (via {@link Database#apply}), then
   * reload rules and network config as needed.  Finally, schedule a
   * sync for the needed prios.</p>
   * <p>
   * If apply fails, retry after an interval that doubles on each failure.
   * </p>
   */
  synchronized void apply() throws Exception {
    // Synchronized on this BGDB, so apply and compose for one database never overlap.
    int needed = 0;
    lw.write(0, 12008, name);
    PluginException failure = null;
    try {
      as.beforeApply();
      ui.invokeUpdateApplyStatus(this);
      db.callback(10, null);
      db.compose(1);
      needed = db.apply();
    }
    catch (PluginException e) {
      failure = e;
    }
    if (failure == null) {
      try {
        // Bit 1 requests a rule reload and bit 2 a network config reload. On the first apply
        // (toLoad), both are done regardless.
        if (toLoad || (needed & 1) != 0)
          loadRules();
        if (toLoad || (needed & 2) != 0)
          loadNetConfig();
        db.callback(11, null);
        // A success resets the retry backoff.
        applyRetryInt = 0;
        as.afterApply(null);
        ui.invokeUpdateApplyStatus(this);
        lw.write(0, 12009, name);
      }
      catch (PluginException e) {
        failure = e;
      }
    }
    if (failure != null) {
      db.callback(11, failure);
      as.afterApply(failure);
      ui.invokeUpdateApplyStatus(this);
      lw.write(failure, -12502, name);
      // Backoff: 15, 30, 60, 120, 240, then 480 seconds. After that it stays at 480 seconds.
      if (applyRetryInt == 0) applyRetryInt = APPLY_RETRY_MIN;
      else if (applyRetryInt < APPLY_RETRY_MAX) applyRetryInt *= 2;
      scheduleApply(applyRetryInt);
    }
    // bit 4: HP sync needed, bit 8: NP sync needed
    if ((needed & 0xc) != 0) {
      synchronized (eng) {
        if ((needed & 4) != 0) ps.needed.hp = true;
        if ((needed & 8) != 0) ps.needed.np = true;
        eng.scheduleSync();
      }
    }
    // The periodic compose task starts once, after the first apply, and repeats every 10 seconds.
    if (toLoad) {
      tg.addTask(composeR, 0L/*msec*/, (long) COMPOSE_PERIOD);
      toLoad = false;
    }
  } // apply

  /**
   * Composition phase for TaskScheduler task runnable
   * <p>
   * Reevaluate rules.
   * Then for each HP and NP flag enabled, compose this DB and prio,
   * and set the needed and allowed flags to trigger synchronization.
   * </p>
   */
  synchronized void compose() throws Exception {
    // If the begin callback fails, the whole pass is skipped until the next period.
    if (!chkBeginRuleEval()) return;
    final PrioState rulePrio = BGEngine.evalRules(rules, 1, null, null);
    chkEndRuleEval();
    // A priority syncs only when the rules both need and allow it.
    final Prios sync = new Prios(
      rulePrio.needed.hp && rulePrio.allowed.hp,
      rulePrio.needed.np && rulePrio.allowed.np
    );
    // The flags are set only after a successful compose. The engine lock guards the ps flags
    // before scheduleSync.
    if (sync.hp && doCompose(true)) {
      synchronized (eng) {
        ps.needed.hp = true;
        ps.allowed.hp = true;
        eng.scheduleSync();
      }
    }
    if (sync.np && doCompose(false)) {
      synchronized (eng) {
        ps.needed.np = true;
        ps.allowed.np = true;
        eng.scheduleSync();
      }
    }
  } // compose


  // =============================================================== API


  /** Gets apply status info.  Returns a copy. */
  ApplyStatus getApplyStatus() { return as.copy(); }

  /** Gets compose status info.  Returns a copy. */
  ComposeStatus getComposeStatus() { return cs.copy(); }

  /** Removes default rule for event. */
  void removeDefaultEvent(boolean hp) {
    // Removes at most one default event rule, the first that matches the priority.
    for (LinkedIterator i = rules.iterator(); i.hasNext();) {
      final Rule rule = (Rule) i.next();
      if (rule.isDefault() && rule.isEvent() && rule.isHP() == hp) {
        i.remove();
        break;
      }
    }
  }

  /** Triggers apply without delay. */
  final void scheduleApply() { scheduleApply(0); }
  /** Triggers apply after the given delay. */
  final void scheduleApply(long millis) {
    tg.addTask(applyR, millis);
  }

  // TaskRunnable realizations
  TaskRunnable composeR = new TaskRunnable () {
    @Override
    public void run() throws Exception { compose(); }
  };
  TaskRunnable applyR =  new TaskRunnable () {
    @Override
    public void run() throws Exception { apply(); }
  };
} // BGDB
