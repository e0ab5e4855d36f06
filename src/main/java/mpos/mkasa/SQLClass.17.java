package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.util.LinkedList;

// SQLClass manages local database operations using SQL queries
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass {
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;

	// Reads photo rows for a document from ks_slike_temp when temp is true, otherwise from
	// ks_slike. A missing table yields an empty list instead of an error.
	private LinkedList<AppPhoto> getAppPhotoList(long documentId, boolean temp) throws SQLException, Exception {
		LinkedList<AppPhoto> appPhotoList = new LinkedList<AppPhoto>();
		Cursor tempCur = null;
		try {
			if (temp) {
				tempCur = globalApplication.getDb().rawQuery("select naziv, opis, tip, id from   ks_slike_temp where  dokument = ?",
						new String[] { String.valueOf(documentId) });
				if (tempCur.getCount() > 0) {
					tempCur.moveToFirst();
					for (int i = 0; i < tempCur.getCount(); i++) {
						AppPhoto appPhoto = new AppPhoto();
						appPhoto.setDocumentId(documentId);
						appPhoto.setId(tempCur.getLong(tempCur.getColumnIndex("ID")));
						appPhoto.setName(tempCur.getString(tempCur.getColumnIndex("NAZIV")));
						appPhoto.setDescription(tempCur.getString(tempCur.getColumnIndex("OPIS")));
						String photoType = tempCur.getString(tempCur.getColumnIndex("TIP"));
						// TIP is read as text so that a NULL stays null instead of becoming 0.
						appPhoto.setType(photoType == null ? null : Long.valueOf(photoType));
						appPhotoList.add(appPhoto);
						tempCur.moveToNext();
					}
				}
				tempCur.close();
			} else {
				tempCur = globalApplication.getDb().rawQuery("select naziv, opis, tip, id from   ks_slike where  dokument = ?",
						new String[] { String.valueOf(documentId) });
				if (tempCur.getCount() > 0) {
					tempCur.moveToFirst();
					for (int i = 0; i < tempCur.getCount(); i++) {
						AppPhoto appPhoto = new AppPhoto();
						appPhoto.setDocumentId(documentId);
						appPhoto.setId(tempCur.getLong(tempCur.getColumnIndex("ID")));
						appPhoto.setName(tempCur.getString(tempCur.getColumnIndex("NAZIV")));
						appPhoto.setDescription(tempCur.getString(tempCur.getColumnIndex("OPIS")));
						String photoType = tempCur.getString(tempCur.getColumnIndex("TIP"));
						appPhoto.setType(photoType == null ? null : Long.valueOf(photoType));
						appPhotoList.add(appPhoto);
						tempCur.moveToNext();
					}
				}
				tempCur.close();
			}
		} catch (SQLException u) {
			if (tempCur != null) {
				tempCur.close();
			}
			appPhotoList.clear();
			String sqlError = u.getMessage();
			// A missing table means nothing has been stored yet, so it is treated as "no photos"
			// and not logged.
			if (sqlError.contains("no such table")) {
				return appPhotoList;
			} else {
				globalVariable.logException("SQLClass.getAppPhotoList() [1]", u);
				throw u;
			}
		} catch (Exception e) {
			if (tempCur != null) {
				tempCur.close();
			}
			appPhotoList.clear();
			globalVariable.logException("SQLClass.getAppPhotoList() [2]", e);
			throw e;
		}
		return appPhotoList;
	}

	// Loads the first matching row from ks_ankete_temp for the current salesman into the global
	// poll. Only polls whose status code equals getAnketaUIzradi() are found. Returns false when
	// there is none or the table does not exist.
	public boolean checkNewPolls() throws SQLException, Exception {
		boolean newPoll = false;
		Cursor tempCur = null;
		long salesman = globalVariable.getIdSubjektOperater();
		try {
			// Check if exists any new poll in ks_ankete_temp
			try {
				tempCur = globalApplication.getDb().rawQuery(
						"select a.id, a.subjekt, strftime('%d-%m-%Y', a.datum) DATUM, a.anketa from   ks_ankete_temp a where  putnik = ? and    a.status = (select id                  from   ks_statusi_ankete                  where  sifra = ?                )",
						new String[] { String.valueOf(salesman), globalVariable.getAnketaUIzradi().toString() });
			} catch (SQLException u) {
				String sqlError = u.getMessage();
				// The temp table is created lazily, so a missing table means there is no pending
				// poll.
				if (sqlError.contains("no such table")) {
					return false;
				} else {
					globalVariable.logException("SQLClass.checkNewPolls() [1]", u);
					throw u;
				}
			}
			if (tempCur.getCount() > 0) {
				newPoll = true;
				tempCur.moveToFirst();
				// The poll is cleared before being filled so that no field from a previous poll
				// carries over. Only the first row is used even when several match.
				globalVariable.getPoll().resetPoll();
				globalVariable.getPoll().setId(tempCur.getLong(tempCur.getColumnIndex("ID")));
				globalVariable.getPoll().setCodeId(tempCur.getLong(tempCur.getColumnIndex("ANKETA")));
				globalVariable.getPoll().setPollDate(tempCur.getString(tempCur.getColumnIndex("DATUM")));
				String customerId = tempCur.getString(tempCur.getColumnIndex("SUBJEKT"));
				// A null or empty SUBJEKT becomes -1, and the same value goes to both the receipt
				// customer and the poll.
				globalVariable.getRacun().setCustomer(checkCustomer(globalVariable.getRacun().getCustomer(),
						(customerId != null && customerId.length() > 0) ? Long.parseLong(customerId) : -1l));
				globalVariable.getPoll().setCustomerId((customerId != null && customerId.length() > 0) ? Long.parseLong(customerId) : -1l);
				globalVariable.getPoll().setStatus(0);
				loadDocument(globalVariable.getPoll().getId(), 1, true);
			}
			tempCur.close();
		} catch (SQLException u) {
			if (tempCur != null)
				tempCur.close();
			String sqlError = u.getMessage();
			if (sqlError.contains("no such table")) {
				return false;
			} else {
				globalVariable.logException("SQLClass.checkNewPolls() [2]", u);
				throw u;
			}
		} catch (Exception e) {
			if (tempCur != null)
				tempCur.close();
			globalVariable.logException("SQLClass.checkNewPolls() [3]", e);
			throw e;
		}
		return newPoll;
	}

	// Returns an empty, reset Poll when no row has the given id.
	public Poll checkPoll(long poll) throws Exception, SQLException {
		Cursor pollCur = null;
		Poll pollCode = new Poll();
		try {
			pollCur = globalApplication.getDb().rawQuery(
					"select id, sifra, naziv, opis, strftime('%d-%m-%Y', vazi_od) VAZI_OD,       strftime('%d-%m-%Y', vazi_do) VAZI_DO, ifnull(subjekt, 'N') SUBJEKT from   ks_anketa_sifarnik where  id = ?",
					new String[] { String.valueOf(poll) });
			// On an empty result, moveToFirst fails and the following getLong throws. The
			// Exception handler sees getCount() == 0 and turns that into the reset Poll instead of
			// an error.
			pollCur.moveToFirst();
			pollCode.setCodeId(pollCur.getLong(pollCur.getColumnIndex("ID")));
			pollCode.setCode(pollCur.getString(pollCur.getColumnIndex("SIFRA")));
			pollCode.setName(pollCur.getString(pollCur.getColumnIndex("NAZIV")));
			pollCode.setDescription(pollCur.getString(pollCur.getColumnIndex("OPIS")));
			pollCode.setDateFrom(pollCur.getString(pollCur.getColumnIndex("VAZI_OD")));
			pollCode.setDateTill(pollCur.getString(pollCur.getColumnIndex("VAZI_DO")));
			String subjekt = pollCur.getString(pollCur.getColumnIndex("SUBJEKT"));
			// SUBJEKT defaults to 'N' in the query, and only "D" marks the poll as customer-bound.
			if (subjekt != null && subjekt.equals("D")) {
				pollCode.setCustomer(true);
			} else {
				pollCode.setCustomer(false);
			}
			pollCur.close();
		} catch (SQLException u) {
			if (pollCur != null) {
				pollCur.close();
			}
			globalVariable.logException("SQLClass.checkPoll() [1]", u);
			throw u;
		} catch (Exception e) {
			if (pollCur != null && pollCur.getCount() == 0) {
				if (pollCur != null)
					pollCur.close();
				pollCode.resetPoll();
			} else {
				if (pollCur != null)
					pollCur.close();
				globalVariable.logException("SQLClass.checkPoll() [2]", e);
				throw e;
			}
		}
		return pollCode;
	}

	// Both queries keep only rows with vazi = 'D' and order by redosljed, with NULL placed last
	// through 9999999.
	public LinkedList<PollItem> getNewPollItemsList(long poll) throws SQLException, Exception {
		LinkedList<PollItem> pollItemsList = new LinkedList<PollItem>();
		String[][] labelValues = null;
		Cursor pollItemsCur = null;
		Cursor pollItemValuesCur = null;
		try {
			pollItemsCur = globalApplication.getDb().rawQuery(
					"select id, naziv, (select sifra from ks_anketa_labela_tipovi where  id = a.tip) TIP,        ifnull(obavezno, 'N') OBAVEZNO from   ks_anketa_labele a where  anketa_sifarnik = ? and    ifnull(vazi, 'N') = 'D' order  by ifnull(redosljed, 9999999)",
					new String[] { String.valueOf(poll) });
			pollItemValuesCur = globalApplication.getDb().rawQuery(
					"select id, anketa_labela, vrijednost, vrijednost_prikaz from   ks_anketa_lab_vri where  ifnull(vazi, 'N') = 'D' and    anketa_labela in (select id                          from   ks_anketa_labele                          where  anketa_sifarnik = ?                         ) order by ifnull(redosljed, 9999999)",
					new String[] { String.valueOf(poll) });
			// All value rows of the poll are loaded once into labelValues as [label id, value,
			// display value, value id]. getPollItemValues then picks the rows for each label.
			// labelValues stays null when the poll has no values.
			if (pollItemValuesCur.getCount() > 0) {
				pollItemValuesCur.moveToFirst();
				labelValues = new String[pollItemValuesCur.getCount()][4];
				for (int i = 0; i < pollItemValuesCur.getCount(); i++) {
					labelValues[i][0] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("ANKETA_LABELA"));
					labelValues[i][1] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("VRIJEDNOST"));
					labelValues[i][2] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("VRIJEDNOST_PRIKAZ"));
					labelValues[i][3] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("ID"));
					pollItemValuesCur.moveToNext();
				}
			}
			pollItemValuesCur.close();
			if (pollItemsCur.getCount() > 0) {
				pollItemsCur.moveToFirst();
				for (int i = 0; i < pollItemsCur.getCount(); i++) {
					long pollItemId = pollItemsCur.getLong(pollItemsCur.getColumnIndex("ID"));
					String pollItemType = pollItemsCur.getString(pollItemsCur.getColumnIndex("TIP"));
					String pollItemName = pollItemsCur.getString(pollItemsCur.getColumnIndex("NAZIV"));
					String pollItemRequired = pollItemsCur.getString(pollItemsCur.getColumnIndex("OBAVEZNO"));
					boolean isPollItemRequired = pollItemRequired != null && pollItemRequired.equals("D") ? true : false;
					String[][] pollItemValues = getPollItemValues(pollItemId, labelValues, pollItemType);
					// The boolean array is sized by the number of value rows for the whole poll,
					// not by the rows of this label.
					PollItem pollItem = new PollItem(pollItemId, pollItemName, pollItemType, isPollItemRequired, pollItemValues[0], pollItemValues[1],
							pollItemValues[2], new boolean[pollItemValuesCur.getCount()]);
					pollItemsList.add(pollItem);
					pollItemsCur.moveToNext();
				}
			}
			pollItemsCur.close();
		} catch (SQLException u) {
			if (pollItemsCur != null)
				pollItemsCur.close();
			if (pollItemValuesCur != null)
				pollItemValuesCur.close();
			globalVariable.logException("SQLClass.getNewPollItemsList() [1]", u);
			throw u;
		} catch (Exception e) {
			if (pollItemsCur != null && pollItemsCur.getCount() == 0) {
				return pollItemsList;
			} else {
				if (pollItemsCur != null)
					pollItemsCur.close();
				if (pollItemValuesCur != null)
					pollItemValuesCur.close();
				globalVariable.logException("SQLClass.getNewPollItemsList() [2]", e);
				throw e;
			}
		}
		return pollItemsList;
	}

	// The _id alias is the column name Android cursor adapters require. The caller owns the
	// returned cursor and must close it.
	public Cursor getPollItemAutoCompleteCursor(long pollItemId) throws SQLException, Exception {
		Cursor itemsCur = null;
		try {
			itemsCur = globalApplication.getDb().rawQuery("select id _id, VRIJEDNOST from   ks_anketa_lab_vri where  anketa_labela = ?",
					new String[] { String.valueOf(pollItemId) });
			return itemsCur;
		} catch (SQLException u) {
			globalVariable.logException("SQLClass.getPollItemAutoCompleteCursor() [1]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.logException("SQLClass.getPollItemAutoCompleteCursor() [2]", e);
			throw e;
		}
	}

	// Copies the poll, its items and its photos from the temp tables into the permanent tables,
	// then deletes the temp rows, all in one transaction. Returns an empty string on success,
	// otherwise the exception message, and nothing is committed.
	public String confirmPoll() {
		String errMsg = "";
		try {
			globalApplication.getDb().beginTransaction();
			try {
				// The copies must run before deletePoll, because they read the temp rows that
				// deletePoll removes.
				globalApplication.getDb().execSQL(
						"insert into ks_ankete (id, putnik, subjekt, datum, anketa, status) select id, putnik, subjekt, datum, anketa,        (select id from ks_statusi_ankete where sifra = '"
								+ globalVariable.getAnketaZavrsena() + "') from   ks_ankete_temp where  id = " + globalVariable.getPoll().getId());
				globalApplication.getDb().execSQL(
						"insert into ks_stavke_ankete (id, anketa, stavka_id, naziv, vrijednost, vrijednost_prikaz, vrijednost_id) select id, anketa, stavka_id, naziv, vrijednost, vrijednost_prikaz, vrijednost_id from   ks_stavke_ankete_temp where  anketa = "
								+ globalVariable.getPoll().getId());
				globalApplication.getDb().execSQL(
						"insert into ks_slike (id, naziv, opis, slika, tip, dokument, tip_dokumenta) select id, naziv, opis, slika, tip, dokument, tip_dokumenta from   ks_slike_temp where  dokument = "
								+ globalVariable.getPoll().getId());
				deletePoll(globalVariable.getPoll().getId());
				// This is reached only if every statement succeeded. Otherwise endTransaction
				// rolls everything back.
				globalApplication.getDb().setTransactionSuccessful();
			} finally {
				globalApplication.getDb().endTransaction();
			}
		} catch (Exception e) {
			globalVariable.logException("SQLClass.confirmPoll() [1]", e);
			errMsg = e.getMessage();
		}
		return errMsg;
	}

	public void deletePoll(long pollId) throws SQLException, Exception {
		try {
			// Items and photos are deleted before the poll row, since ks_stavke_ankete_temp has a
			// foreign key to KS_ANKETE_TEMP. This also clears the global poll.
			globalApplication.getDb().execSQL("delete from ks_stavke_ankete_temp where  anketa = " + pollId);
			globalApplication.getDb().execSQL("delete from ks_slike_temp where  dokument = " + pollId);
			globalApplication.getDb().execSQL("delete from ks_ankete_temp where  id = " + pollId);
			globalVariable.getPoll().resetPoll();
		} catch (SQLException u) {
			globalVariable.logException("SQLClass.deletePoll() [1]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.logException("SQLClass.deletePoll() [2]", e);
			throw e;
		}
	}

	// Writes pending item inserts and updates of the global poll into ks_stavke_ankete_temp in one
	// transaction. New ids are taken as consecutive values starting at kreiranjeSekvenceOID(). The
	// sequence is then advanced by the number of rows inserted. For example, a start of 500 with 3
	// inserts uses 500, 501 and 502, and adds 3 to sekvenca.
	public void insertStavkeNepotvrdjeneAnkete(long poll, boolean resetId) throws SQLException, Exception {
		try {
			globalApplication.getDb().beginTransaction();
			int new_poll_items = 0;
			try {
				long newId = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
				for (int i = 0; i < globalVariable.getPoll().getPollItemsList().size(); i++) {
					PollItem tempPollItem = globalVariable.getPoll().getPollItemsList().get(i);
					if (tempPollItem.isInsert()) {
						// Truncation to 100 and 500 characters matches the naziv VARCHAR2(100) and
						// vrijednost VARCHAR2(500) columns of the temp table.
						String pollItemlabelName = tempPollItem.getLabelName() != null && tempPollItem.getLabelName().length() > 100
								? tempPollItem.getLabelName().substring(0, 100) : tempPollItem.getLabelName();
						String pollItemvalue = tempPollItem.getValue() != null && tempPollItem.getValue().length() > 500
								? tempPollItem.getValue().substring(0, 500) : tempPollItem.getValue();
						String pollItemvalueShow = tempPollItem.getValueShow() != null && tempPollItem.getValueShow().length() > 500
								? tempPollItem.getValueShow().substring(0, 500) : tempPollItem.getValueShow();
						// text values are bound as parameters
						String sql = "insert into ks_stavke_ankete_temp (id, anketa, stavka_id, naziv, vrijednost, vrijednost_prikaz, vrijednost_id) values ("
								+ newId + ", " + poll + ", " + tempPollItem.getPollLabelItemId() + ", ?, ?, ?, ?)";
						// String.valueOf turns a null field into the text "null". An empty value
						// id is stored as NULL.
						globalApplication.getDb().execSQL(sql, new Object[] { String.valueOf(pollItemlabelName), String.valueOf(pollItemvalue),
								String.valueOf(pollItemvalueShow),
								(tempPollItem.getValueId() != null && tempPollItem.getValueId().length() > 0 ? tempPollItem.getValueId() : null) });
						// The flags are cleared before commit, so the catch blocks reset the
						// in-memory poll and set resetNewPoll instead of leaving items marked as
						// saved after a rollback.
						tempPollItem.setId(newId);
						tempPollItem.setInsert(false);
						// count inserted items for the sequence update
						new_poll_items++;
						// create unique identifier id
						newId++;
					} else if (tempPollItem.isUpdate()) {
						String pollItemvalue = tempPollItem.getValue() != null && tempPollItem.getValue().length() > 500
								? tempPollItem.getValue().substring(0, 500) : tempPollItem.getValue();
						String pollItemvalueShow = tempPollItem.getValueShow() != null && tempPollItem.getValueShow().length() > 500
								? tempPollItem.getValueShow().substring(0, 500) : tempPollItem.getValueShow();
						String sql = "update ks_stavke_ankete_temp set vrijednost = ?,  vrijednost_prikaz = ?,        vrijednost_id = ?"
								+ " where  id = " + tempPollItem.getId();
						globalApplication.getDb().execSQL(sql, new Object[] { String.valueOf(pollItemvalue), String.valueOf(pollItemvalueShow),
								(tempPollItem.getValueId() != null && tempPollItem.getValueId().length() > 0 ? tempPollItem.getValueId() : null) });
						tempPollItem.setUpdate(false);
					}
				}
				// Only the sequence row dated today for globalVariable.getId() is advanced, so the
				// next call starts after the ids used here.
				if (new_poll_items > 0) {
					String sql = "update ro_sekvenca_lokal set    sekvenca = sekvenca + " + new_poll_items
							+ " where  date(datum) = date('now') and    id_kase = " + globalVariable.getId();
					globalApplication.getDb().execSQL(sql);
				}
				globalApplication.getDb().setTransactionSuccessful();
			} finally {
				globalApplication.getDb().endTransaction();
			}
		} catch (SQLException u) {
			globalVariable.getPoll().resetPoll();
			globalVariable.setResetNewPoll(true);
			globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneAnkete() [3]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.getPoll().resetPoll();
			globalVariable.setResetNewPoll(true);
			globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneAnkete() [4]", e);
			throw e;
		}
	}

	// Probes the table with count(*) and creates it only when SQLite reports "no such table".
	// Other errors are logged and not rethrown. The schema references KS_ANKETE_TEMP and
	// KS_ANKETA_LABELE through foreign keys.
	private void createTableKsStavkeAnketeTemp() {
		Cursor tCur;
		try {
			tCur = globalApplication.getDb().rawQuery("select count(*) COUNT from   ks_stavke_ankete_temp", null);
			tCur.moveToFirst();
			tCur.close();
		} catch (SQLException u) {
			String sqlError = u.getMessage();
			if (sqlError.contains("no such table")) {
				globalApplication.getDb().execSQL(
						"CREATE TABLE KS_STAVKE_ANKETE_TEMP (id NUMBER NOT NULL, anketa NUMBER NOT NULL, stavka_id NUMBER NOT NULL, naziv VARCHAR2(100) NOT NULL,  vrijednost VARCHAR2(500), vrijednost_prikaz VARCHAR2(500), vrijednost_id NUMBER,  constraint ks_stavke_ankete_pk primary key (id),  constraint ks_stavkank$ank_fk FOREIGN KEY(anketa) REFERENCES KS_ANKETE_TEMP (ID),  constraint ks_stavkank$stavid_fk FOREIGN KEY(stavka_id) REFERENCES KS_ANKETA_LABELE (ID))");
			} else {
				globalVariable.logException("SQLClass.createTableKsStavkeAnketeTemp() [1]", u);
			}
		} catch (Exception e) {
			globalVariable.logException("SQLClass.createTableKsStavkeAnketeTemp() [2]", e);
		}
	}

	// Creates ks_slike_temp on first use in the same way as the items table. SLIKA, NAZIV, TIP and
	// DOKUMENT are NOT NULL.
	private void createTableKsSlikeTemp() {
		Cursor tCur;
		try {
			tCur = globalApplication.getDb().rawQuery("select count(*) COUNT from   ks_slike_temp", null);
			tCur.moveToFirst();
			tCur.close();
		} catch (SQLException u) {
			String sqlError = u.getMessage();
			if (sqlError.contains("no such table")) {
				globalApplication.getDb().execSQL(
						"CREATE TABLE KS_SLIKE_TEMP (ID NUMBER NOT NULL, NAZIV VARCHAR2(100) NOT NULL, TIP NUMBER NOT NULL,  DOKUMENT NUMBER NOT NULL, SLIKA BLOB NOT NULL, OPIS VARCHAR2(4000),  TIP_DOKUMENTA NUMBER,  CONSTRAINT KS_SLITMP$ID_PK PRIMARY KEY (ID))");
			} else {
				globalVariable.logException("SQLClass.createTableKsSlikeTemp() [1]", u);
			}
		} catch (Exception e) {
			globalVariable.logException("SQLClass.createTableKsSlikeTemp() [2]", e);
		}
	}

	// Moves the temp poll to the getAnketaUradjena() status. After that, checkNewPolls, which
	// matches only getAnketaUIzradi(), no longer returns it.
	public void savePollForChanges(long pollId) throws SQLException, Exception {
		try {
			String sql = "update ks_ankete_temp set status = (select id from ks_statusi_ankete where sifra = '" + globalVariable.getAnketaUradjena()
					+ "')where  id = " + pollId;
			globalApplication.getDb().execSQL(sql);
		} catch (SQLException u) {
			globalVariable.logException("SQLClass.savePollForChanges() [1]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.logException("SQLClass.savePollForChanges() [2]", e);
			throw e;
		}
	}
}
