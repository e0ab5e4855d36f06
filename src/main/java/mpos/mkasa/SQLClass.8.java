package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass {

	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	private int year;
	private String strDDMMYY;

	// Returns the next document number: the counter is incremented, then read back. The server
	// counter is kept per organization, document and year; the local one per organization,
	// document, day and register.
	public String selektBrojacaDokumenata(long p_organizacija, long p_dokument) throws SQLException, Exception {
		// Must run first, because year and strDDMMYY are read below.
		this.timeAndDate();
		// Stays 1 when neither connection is active, so the method then returns "1".
		int lnBrojac = 1;
		String lcValid = "";
		boolean llValid = true;
		Cursor c = null;
		try {
			if (globalVariable.isConnectedToServer()) {
				// The increment runs before the read, so the value read is already the new one.
				// With no matching row, nothing is updated, and reading the empty cursor throws
				// into the generic catch below.
				globalApplication.getDb().execSQL("update ro_brojacidokumenata set    broj = broj + 1 where  organizacija = " + p_organizacija + " and    " + "dokument = " + p_dokument + " and    godina = " + year);
				c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojacidokumenata where  organizacija = ? and    dokument = ? and    godina = ?", new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument), String.valueOf(year) });
				c.moveToFirst();
				lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
				c.close();
			} else if (globalVariable.isConnectedToLocal()) {
				globalApplication.getDb().execSQL("update ro_brojaci_lokal set    broj = broj + 1 where  organizacija = " + p_organizacija + " and    " + "dokument = " + p_dokument + " and    date(datum) = date('now') and    " + "id_kase = " + globalVariable.getId());
				c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojaci_lokal where  organizacija = ? and    dokument = ? and    date(datum) = date('now') and    " + "id_kase = " + globalVariable.getId(), new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument) });
				c.moveToFirst();
				lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
				c.close();
			}
		} catch (SQLException e) {
			// SQL errors are logged and rethrown; only non-SQL failures with an empty cursor lead
			// to a counter row being created.
			if (c != null) c.close();
			globalVariable.logException("SQLClass.selektBrojacaDokumenata() [1]", e);
			throw e;
		} catch (Exception e) {
			// No counter row exists yet: create it starting at 1
			if (c != null && c.getCount() == 0) {
				c.close();
				if (globalVariable.isConnectedToServer()) {
					long lnOID = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
					try {
						globalApplication.getDb().execSQL("insert into ro_brojacidokumenata (id, godina, organizacija, dokument, broj) values (" + lnOID + ", " + year + ", " + p_organizacija + ", " + p_dokument + ", 1)");
						c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojacidokumenata where  organizacija = ? and    dokument = ? and    godina = ?", new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument), String.valueOf(year) });
						c.moveToFirst();
						lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
						c.close();
					} catch (SQLException e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [2]", e2);
						throw e2;
					} catch (Exception e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [3]", e2);
						throw e2;
					}
				} else if (globalVariable.isConnectedToLocal()) {
					long lnOID = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
					try {
						globalApplication.getDb().execSQL("insert into ro_brojaci_lokal (id, godina, organizacija, dokument, broj, datum, id_kase) values (" + lnOID + ", " + year + ", " + p_organizacija + ", " + p_dokument + ", 1, date('now'), " + globalVariable.getId() + ")");
						c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojaci_lokal where  organizacija = ? and    dokument = ? and    date(datum) = date('now') and    " + "id_kase = " + globalVariable.getId(), new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument) });
						c.moveToFirst();
						lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
						c.close();
					} catch (SQLException e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [4]", e2);
						throw e2;
					} catch (Exception e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [5]", e2);
						throw e2;
					}
				} else {
					// If neither connection is active here, an empty string is returned.
					llValid = false;
				}
			} else {
				// A non-SQL failure while a row exists is not recovered.
				if (c != null) c.close();
				globalVariable.logException("SQLClass.selektBrojacaDokumenata() [5]", e);
				throw e;
			}
		}
		if (llValid) {
			if (globalVariable.isConnectedToLocal()) {
				// Local numbers join the register id, strDDMMYY and the counter formatted by
				// getFormat4Number.
				lcValid = globalVariable.getId() + strDDMMYY + globalVariable.getFormat4Number().format(lnBrojac);
			} else {
				lcValid = Integer.toString(lnBrojac);
			}
		}
		return lcValid;
	}
}
