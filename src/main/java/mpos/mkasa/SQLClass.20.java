package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {

	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;
	private String datum;  
	private String vrijeme;

	// Tells whether the given customer GPK is configured as a fictitious customer for the current
	// user; query errors are logged and rethrown.
	public boolean isFiktivniKupac(String customerGPK) throws Exception {

		boolean fiktivniKupac = false;
		Cursor cursor = null;

		try {

			cursor = globalApplication.getDb()
					.rawQuery(
							"select count(*) AS NR"
							+ " from   is_korisnici_parametri a, is_korisnici_klijenti b"
							+ " where  a.korisnik = b.id"
							+ " and    b.klijent_id = ?"
							+ " and    b.tip_klijenta = ?"
							+ " and    a.parametar like 'fiktivniKupac%'"
							+ " and    a.vrijednost = ?",
							new String[] { globalVariable.getId().toString(),
									globalVariable.getAplicationType(),
									String.valueOf(customerGPK) });

			// count(*) yields exactly one row; a non-zero NR means at least one
			// fictitious-customer parameter of this user and application type matches the GPK.
			if (cursor != null && cursor.getCount() == 1) {

				cursor.moveToFirst();
				fiktivniKupac = cursor.getInt(cursor.getColumnIndex("NR")) != 0;
				cursor.close();
			}
		} catch (Exception ex) {

			if (cursor != null) {

				cursor.close();
			}

			globalVariable.logException("SQLClass.isFiktivniKupac() [1]", ex);
			throw ex;
		}

		return fiktivniKupac;
	}

	// Returns the customer of the operator's latest open visit, or a reset customer when there is
	// none.
	public Customer selectCurentVisitCustomer(boolean processException)
			throws SQLException, Exception {

		Cursor cursor = null;
		Customer customer = new Customer();

		try {

			int defaultPaymentPeriod = globalVariable.getDefaultPaymentPeriod();

			cursor = globalApplication
					.getDb()
					.rawQuery("select a.id, a.nadredjeni, a.sifra, a.naziv, a.maticnibroj, a.poreskibroj, "
										+ (globalVariable.isCustomerBlock()
												? "       ifnull(a.blokiran, 'N') BLOKIRAN, "
												: "       'N' BLOKIRAN, ")
										+ "       a.adresa, a.mjesto"
										+ " from   su_subjekti a, su_subjekti_posjete_temp b"
										+ " where  a.id = b.subjekt"
										+ " and    b.komercijalista = "
										+ globalVariable.getIdSubjektOperater()
										+ " and    b.do_datuma is null"
										+ " and    b.od_datuma > date('2017-11-25')"
										+ " order by b.id desc"
										+ " limit 1 ", null);

			// With limit 1 the count is 0 or 1; no open visit resets the customer.
			if (cursor.getCount() == 1) {

				cursor.moveToFirst();

				customer.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				customer.setIdNadredjeni(cursor.getLong(cursor.getColumnIndex("NADREDJENI")));
				customer.setCode(cursor.getString(cursor.getColumnIndex("SIFRA")));
				customer.setName(cursor.getString(cursor.getColumnIndex("NAZIV")));
				customer.setIdNumber(cursor.getString(cursor.getColumnIndex("MATICNIBROJ")));
				// Payment period comes from the global default, not from the subject row.
				customer.setPaymentPeriod(String.valueOf(defaultPaymentPeriod));
				customer.setDutyNumber(cursor.getString(cursor.getColumnIndex("PORESKIBROJ")));
				customer.setAddress(cursor.getString(cursor.getColumnIndex("ADRESA")));
				customer.setTown(cursor.getString(cursor.getColumnIndex("MJESTO")));
				customer.setBlocked(cursor.getString(cursor.getColumnIndex("BLOKIRAN")));
				customer.setValid(true);

				// Coordinates are only loaded for this firm.
				if (globalVariable.getFirma() == 24) {

					setCustomerGPSLocation(customer);
				}

				// When the bill already has a valid customer with a different code, every open
				// visit is dropped and a new visit is started for a copy of the bill's customer,
				// which is what gets returned.
				if (globalVariable.getRacun().getCustomer().isValid()
						&& !globalVariable.getRacun().getCustomer().getCode().equals(customer.getCode())) {

					deleteOpenVisits();

					customer = new Customer(globalVariable.getRacun().getCustomer());

					startCustomerVisit(customer, false);
				}

			} else {

				customer.resetCustomer();
			}

			cursor.close();

		} catch (SQLException ex) {

			if (cursor != null) {
				cursor.close();
			}

			// A missing visits table is created and the query retried once with processException
			// set to true, so a second "no such table" failure is logged and rethrown instead of
			// recursing again.
			if (ex.getMessage().contains("no such table")
					&& ex.getMessage().contains("su_subjekti_posjete_temp")) {

				try {

					if (processException) {

						globalVariable.logException("SQLClass.selectCurentVisitCustomer() [1]", ex);
						throw ex;
					}

					createSuSubjektiPosjetePDA();

					customer = selectCurentVisitCustomer(true);

				} catch (SQLException sqlEx) {

					globalVariable.logException("SQLClass.selectCurentVisitCustomer() [2]", sqlEx);
					throw sqlEx;

				} catch (Exception ex1) {

					globalVariable.logException("SQLClass.selectCurentVisitCustomer() [3]", ex1);
					throw ex1;
				}

			} else {

				globalVariable.logException("SQLClass.selectCurentVisitCustomer() [4]", ex);
				throw ex;
			}

		} catch (Exception ex) {

			if (cursor != null) {
				cursor.close();
			}

			globalVariable.logException("SQLClass.selectCurentVisitCustomer() [5]", ex);
			throw ex;
		}

		return customer;
	}

	public void startCustomerVisit(Customer customer, boolean processException)
			throws SQLException, Exception {

		try {

			long id;

			if (customer != null && customer.isValid()) {

				id = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());

				// A null do_datuma marks the visit as open; the start time is the device's local
				// time.
				globalApplication.getDb().execSQL(
						"insert into su_subjekti_posjete_temp (id, subjekt, komercijalista, od_datuma, do_datuma)"
								+ " values ("
								+ id
								+ ", "
								+ customer.getId().longValue()
								+ ", "
								+ globalVariable.getIdSubjektOperater()
								+ ", datetime('now',  'localtime'), null)");
			}

		} catch (SQLException ex) {

			// Same single retry as the select: create the table, then insert again with
			// processException true so a repeated failure propagates.
			if (ex.getMessage().contains("no such table")
					&& ex.getMessage().contains("su_subjekti_posjete_temp")) {

				try {

					if (processException) {

						globalVariable.logException("SQLClass.startCustomerVisit() [1]", ex);
						throw ex;
					}

					createSuSubjektiPosjetePDA();
					startCustomerVisit(customer, true);

				} catch (SQLException ex1) {

					globalVariable.logException("SQLClass.startCustomerVisit() [2]", ex1);
					throw ex1;

				} catch (Exception ex1) {

					globalVariable.logException("SQLClass.startCustomerVisit() [3]", ex1);
					throw ex1;
				}

			} else {

				globalVariable.logException("SQLClass.startCustomerVisit() [4]", ex);
				throw ex;
			}

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.startCustomerVisit() [5]", ex);
			throw ex;
		}
	}

	public void endCustomerVisit(Customer customer) throws SQLException,
			Exception {

		try {

			// A null or invalid customer makes this a no-op.
			if (customer != null && customer.isValid()) {

				try {

					// Archives the open visit with the current local time as its end. An archive
					// failure is only logged, so the delete below still closes the visit.
					globalApplication
							.getDb()
							.execSQL(
									"insert into su_subjekti_posjete        (id, subjekt, komercijalista, od_datuma, do_datuma)"
											+ " select id, subjekt, komercijalista, od_datuma, datetime('now',  'localtime')"
											+ " from   su_subjekti_posjete_temp"
											+ " where  subjekt = "
											+ customer.getId().longValue()
											+ " and    komercijalista = "
											+ globalVariable
													.getIdSubjektOperater()
											+ " and    do_datuma is null ");

				} catch (SQLException ex) {

					globalVariable.logException("SQLClass.endCustomerVisit() [3]", ex);
				}

				globalApplication
						.getDb()
						.execSQL(
								"delete from su_subjekti_posjete_temp"
										+ " where  subjekt = "
										+ customer.getId().longValue()
										+ " and    komercijalista = "
										+ globalVariable
												.getIdSubjektOperater()
										+ " and    do_datuma is null ");
			}

		} catch (SQLException ex) {

			globalVariable.logException("SQLClass.endCustomerVisit() [2]", ex);
			throw ex;

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.endCustomerVisit() [3]", ex);
			throw ex;
		}
	}

	public void deleteOpenVisits() throws SQLException, Exception {

		try {

			// Removes open visits of every operator, not just the current one.
			globalApplication.getDb()
					.execSQL("delete from su_subjekti_posjete_temp"
									+ " where  do_datuma is null ");

		} catch (SQLException ex) {

			globalVariable.logException("SQLClass.deleteOpenVisits() [1]", ex);
			throw ex;

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.deleteOpenVisits() [2]", ex);
			throw ex;
		}
	}

	public void setCustomerGPSLocation(Customer customer) throws SQLException, Exception {

		Cursor cursor = null;
		
		try {

			// The row is looked up by the bill customer's id, while the result is set on the
			// customer passed in.
			cursor = globalApplication
					.getDb()
					.rawQuery("select a.longitude LONGITUDE, a.latitude LATITUDE"
							+ " from   su_subjekti a"
							+ " where  a.id = "
							+ globalVariable.getRacun().getCustomer().getId(),
							null);

			if (cursor.getCount() == 1) {

				cursor.moveToFirst();

				String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
				String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));

				// Empty or null coordinates leave the location untouched; values that fail to
				// parse clear it to null.
				if (longitude != null && longitude.length() > 0 && latitude != null && latitude.length() > 0) {

					try {

						Location location = new Location("");

						location.setLongitude(Double.valueOf(longitude));
						location.setLatitude(Double.valueOf(latitude));

						customer.setLocation(location);

					} catch (Exception ex) {

						customer.setLocation(null);
					}
				}
			}

			cursor.close();

		} catch (SQLException ex) {

			if (cursor != null) {

				cursor.close();
			}
			
			globalVariable.logException("SQLClass.setCustomerGPSLocation() [4]", ex);
			throw ex;

		} catch (Exception ex) {

			if (cursor != null) {

				cursor.close();
			}
			
			globalVariable.logException("SQLClass.setCustomerGPSLocation() [5]", ex);
			throw ex;
		}
	}

	public boolean alterNarudzbePdaAddPosjeta() throws Exception {

		try {

			// Rethrows when the column cannot be added, for example when it already exists.
			globalApplication.getDb().execSQL("ALTER TABLE RO_NARUDZBE_PDA_TEMP ADD POSJETA NUMBER");

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.alterNarudzbePdaAddPosjeta() [1]", ex);
			throw ex;
		}

		return false;
	}

	public String getDatum() {

		return datum;
	}

	public String getVrijeme() {

		return vrijeme;
	}

}
