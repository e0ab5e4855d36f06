/*
 * Holds the app-wide state of the point-of-sale app in one object that keeps a reference to
 * GlobalApplication: setup values, per-firm feature flags, document and organization ids, screen
 * selections, search terms, cached lists and the two log writers. setFirmVariable overwrites the
 * feature flags from a firm code. resetAllLists clears the cached lists and then calls
 * resetLocalVariables to start a new bill. round and the DecimalFormat getters give callers the
 * same number formatting. openKasaLogFile and openSyncLogFile must run before entries reach the
 * log files, and closeErrorWriters closes both writers.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Silences the lint warning about SimpleDateFormat being built without an explicit Locale; every
 * date and time formatter in the class uses the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class GlobalVariable {
	
	/**
	 * Set once by the constructor and used for resource strings, system services, the start-error
	 * flag and pop-up messages.
	 */
	private GlobalApplication globalApplication;
	/**
	 * These four are only stored and returned through their accessors. The class never acquires or
	 * releases them, and deviceHasGPS asks the system for its own LocationManager instead of using
	 * this field.
	 */
	private LocationManager locationManager;
	private Location lastKnownLocation;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * These four values are what printerPortNumber can hold. setPrinterPort picks COM, LPT or
	 * DRIVER from the name prefix and falls back to NULL after a rejected name. NULL is also the
	 * do-nothing case in setFirmVariable.
	 */
	public static final int NULL = 0;		// Nedefinisana vrijednost
	public static final int COM = 1;		// Kod za COM port stampaca
	public static final int LPT = 2;		// Kod za LPT port stampaca
	public static final int DRIVER = 3;		// Kod za ispis preko drivera stampaca
	
	public static final int ANKETA = 1;
	
	// Kodovi firmi za setFirmVariable()
	public static final int JAMI = 15;
	/**
	 * With the code 15 above, these are the five firm codes that setFirmVariable acts on. Any
	 * other number leaves its flags as they are.
	 */
	public static final int BEST = 21;
	public static final int BAJRA = 23;
	public static final int MALISIC = 24;
	public static final int MCI = 26;
	 
	/**
	 * Stays null until openKasaLogFile succeeds. writeError relies on that: the
	 * NullPointerException from a null writer sends the message to the Android log instead.
	 */
	private FileWriter fout; 				// Za ispis eventualnih gresaka u log fajl 	
	/**
	 * Stays null until openSyncLogFile succeeds. It must be opened before writeSyncError or
	 * logSyncException are used, because they write to it directly.
	 */
	private FileWriter syncLog; 			// Log fajl za sinkronizaciju
	
	/* sa decimalama */
	private DecimalFormatSymbols decimalSymbols			= new DecimalFormatSymbols(Locale.getDefault());
    /**
     * Fractional formats. The constructor switches their decimal separator to '.', so 2.5 with the
     * two-place format prints "2.50" even on a locale that writes a comma.
     */
    private DecimalFormat format1DecimalPlace			= new DecimalFormat("0.0",decimalSymbols);
    private DecimalFormat format2DecimalPlace			= new DecimalFormat("0.00",decimalSymbols);
    private DecimalFormat format3DecimalPlace			= new DecimalFormat("0.000",decimalSymbols);
    /* broj bez decimale */
    private DecimalFormat format1Number					= new DecimalFormat("0");
    /**
     * Zero-padded integer patterns. The pattern sets only a minimum width: format3Number gives
     * "007" for 7 and "1234" for 1234. Fractions use DecimalFormat's default HALF_EVEN rounding,
     * so 2.5 with format1Number prints "2" and 3.5 prints "4".
     */
    private DecimalFormat format2Number					= new DecimalFormat("00");
    private DecimalFormat format3Number					= new DecimalFormat("000");
    private DecimalFormat format4Number					= new DecimalFormat("0000");
    private DecimalFormat format5Number					= new DecimalFormat("00000");
    private DecimalFormat format6Number					= new DecimalFormat("000000");
    
    /*ispis na fiskalnim stampacima*/	
	private LinkedList<String> 	footerList				= new LinkedList<String>();
	/**
	 * Header and footer lines for fiscal printing. The setters store the caller's list itself
	 * rather than a copy of its contents.
	 */
	private LinkedList<String> 	headerList				= new LinkedList<String>();
	/**
	 * Set only by the constructor. The class exposes this path through getSetupFilePath but never
	 * reads the file.
	 */
	private String				setupFilePath			= "";							// Putanja na fajl za postavke
	private String				companyName				= "";							// Postavka 
	private String				firmAddress				= "";							// Postavka 
	private String				store					= "";
	private String				idBr					= "";
	private String				serverIP				= "";							// Postavka IP za server
	private String				serverUsername			= "";							// Postavka username za mpos aplikaciju na serveru
	private String				serverPassword			= "";							// Postavka password za mpos aplikaciju na serveru
	private String				localDNS				= "";
	private String				mobileIp				= "";
	private String				syncPassword			= null;							// sync_password from the setup record; without it the sync password dialog accepts nothing
	private String				organizationNumberWholesale	= "";						// uneseno stanje, po default-u je ""
	private String				organizationNumberRetail = "";						// uneseno stanje, po default-u je ""
	private String				organizationNumberStorage = "";						// uneseno stanje, po default-u je ""
	private String				rmOrganizationCode 		= "";
	private String				documentsWholesale		= "";	
	private String				documentsRetail			= "";
	private String				documentsOrder			= "";
	private String				documentsWholesaleCorection	= "";
	private String				documentsKO				= "";
	private String				rmDocumentCode			= "";
	private String				irmDocumentCode			= "";
	private String				documentsDeadline		= "";
	private String				cachCode				= "";
	private String				id						= "";							// ID kase, mora biti pozitivan broj
	private String				printerPortName			= "";							// naziv porta stampaca (COMn, LPTn ili DRIVER)
	private String				localeLanguage			= "ba";							// Sistemski jezik
	private String				localeCountry      		= "BA";	 						// default kasa radi u BH
	private String				hostName				= "";							// postavka za bazu na serveru
	private String				logHostName				= "";							// postavka za log bazu na serveru
	private String				connectionDescription	= "";							// postavka za vrstu konekcije koju kasa trenutno koristi za rad
	private String				keyWarningDate			= "";							// Postavka datum isteka licnog kljuca
	private String				sysdateFormat			= "";							// Postavka format sistemskog datuma
	private String				nazivOperatera			= "";
	private String				defaultLocation			= "";							// Postavka default-na lokacija
	private String				oldLocation				= "";							// Rezervna varijabla u koju se upisuje postojeca lokacija ako se zeli vratiti
	private String				newLocation				= "";							// Aktualna GPS lokacija
	private String				defaultLongitude		= "";
	private String				defaultLatitude			= "";
	private String				gpsLokacija				= "";
	private String				vrijeme					= "";
	private String				narudzbaUIzradi			= "";							// String za promjenu stanja u bazi
	private String				narudzbaUradjena		= "";
	private String				narudzbaPotvrdjena		= "";
	private String				rokPotvrdjen			= "";
	private String				customerSearch			= "";
	private String				articlesSearch			= "";
	private String				anketaUIzradi			= "";
	private String				anketaUradjena			= "";
	private String				anketaZavrsena			= "";
	private String				gpsAnketa				= "";
	private String				gpsNarudzba				= "";
	private String				gpsPosjeta				= "";	
	
	//Proizvoljni kodovi
	private String				operatorCode			= "";
	/*----------------------------------------------------------------------------*/
	
	private String[] vage								= new String[0];
	/**
	 * vage, vageTez and vageKom start empty and grow one element per setter call. Their reset
	 * methods swap in a new empty array instead of clearing the old one.
	 */
	private String[] vageTez							= new String[0];
	private String[] vageKom							= new String[0];
	
	private boolean workOnServer						= false;						// postavka, default-no NE RADI
	private boolean popustNaArtikal						= false;						// postavka, default-no je FALSE
	private boolean popustNaRacun						= false;						// postavka, default-no je FALSE
	private boolean checkSync							= false;
	private boolean komVageCijena						= false;						// postavka koja govori da li ce na etiketi vaga biti cijena po komadu ili cijena po kilogramu
	private boolean automatskoPlacanje					= false;
	private boolean stalnaPrijava						= false;						// postavka koja govori da li ce prijava biti stalna
	private boolean stalnaKolicina						= false;
	private boolean zaglavljeIzBaze						= false;						// postavka koja govori da li ce biti zaglavlje izadabrano iz baze ili se bira jedno fiksno zaglavlje
	private boolean ispisZaglavlja						= true;							// postavka koja govori da li ce biti ispis zaglavlje ili ne
	private boolean connectedToServer					= false;						// postavka koja govori da li kasa trenutno radi na mrezi sa serverom ili ne
	private boolean connectedToLocal					= false;						// postavka koja govori da li kasa trenutno radi lokalno na mobilnoj bazi ili ne
	private boolean synchronizeTimeDate					= false;
	private boolean keyWarning							= false;						// Upozorenje o isteku licnog kljuca
	private boolean rewievLogs							= false;
	
	private boolean pdv									= true;							// Postavka koja govori kako ce se koristiti pdv
	private boolean depozit								= false;
	private boolean billInserted						= false;
	
	private boolean retailAllowed						= false;
	private boolean wholesaleAllowed					= false;
	private boolean orderAllowed						= false;
	private boolean rmOrderAllowed						= false;
	
	//Flegovi za sinhronizaciju
	private boolean startOfDataTransfer					= false;
	private boolean endOfDataTransfer             		= false;
	private boolean syncError             				= false;
	/**
	 * The only transfer flag that starts true; start, end and syncError all start false.
	 */
	private boolean syncCompareError             		= true;
	
	private boolean nadredjenaGrupa						= false;						// postavka koja govori da li se moze vrsiti prijava na Nadredjenu grupu ili ne		
	private boolean driverVisible						= false;
	
	//Flegovi za reset podataka na ekranima
	private boolean resetSale							= true;
	/**
	 * Every screen reset flag starts true, and resetLocalVariables sets all thirteen back to true.
	 * Each flag therefore reads true after construction and after every new bill.
	 */
	private boolean resetLists							= true;
	private boolean resetPayment						= true;
	private boolean resetPaymentDeliveryPlace			= true;
	private boolean resetVisits							= true;
	private boolean resetVisitsShop						= true;
	private boolean resetVisitsArticles					= true;
	private boolean resetPolls							= true;
	private boolean resetNewPoll						= true;
	private boolean resetPhoto							= true;
	private boolean resetVisitsList						= true;
	private boolean resetReportsList					= true;
	private boolean resetReport							= true;
	
	private boolean logError							= true;						
	
	//Postavka za lokaciju
	private boolean gpsFirstTime						= true;
	private boolean defaultGPSLocation					= true;
	private boolean menuDarkBackground					= true;
	private boolean provjeraGPS							= false;
	private boolean akcijaOmogucena						= false;
	private boolean gpsOrderEnabled						= true;
	
	//Brojčana postavka
	private int cuterPosition							= 0;
	private int numKeyboardWidth						= 200;
	private int numKeyboardHeight						= 200;
	private int commandsWidth							= 45;			// postavka za sirinu prostora za ispis na fiskalnim stampacima
	private int sessionLimit							= 86400;		// postavka za vrijeme do koje kasa ostaje prijavljena na mrezu, default 24h
	private int printerPortNumber						= 0;			// kod porta stampaca (COM, LPT ili DRIVER)
	private int defaultPaymentPeriod					= 10;			// Default-ni rok placanja za fakture na veliko
	private int brojkopija								= 1;			// Postavka broja kopija
	private int sid										= -1;			// Postavka u koju se upisuje sid dobijen sa servera na zahtjev
	private int year									= 0;
	private int maxQuantity								= 250001;		// Postavka u koju se upisuje max kolicina koja moze biti na racunu
	/**
	 * resetLocalVariables puts this back to -1 on every new bill.
	 */
	private int listModel								= -1;
	private int vrijemeOsvjezavanjaLokacije				= -1;
	private int listRowLimit							= 70;
	private int listAddLimit							= 45;
	
	private int applicationVersionNumber				= 1;			//Broj verzije aplikacije
	
	private int distantLocationMeters 					= 0;
	
	//Kodovi za rezac stampaca
	private int[] printerCutterCode						= new int[0];
	//Kodovi za pladanj stampaca
	private int[] printerTrayCode						= new int[0];	
	
	//Long postavocne varijable
	private long retailOrganizationId					= -1;
	/**
	 * The organization and document ids here start at -1. No method in this class reads or checks
	 * them; they are only stored and returned.
	 */
	private long wholesaleOrganizationId				= -1;
	private long storageOrganizationId					= -1;
	private long rmOrganizationId						= -1;
	
	private long retailDocumentId						= -1;
	private long wholesaleDocumentId					= -1; 
	private long wholesaleCorectionDocumentId			= -1;
	private long orderDocumentId						= -1;
	private long koDocumentId							= -1;
	private long rmDocumentId							= -1;
	private long irmDocumentId							= -1;
	private long deadlineDocumentId						= -1;
	
	private long idSubjektOperater						= -1;
	private long idKasaOperater							= -1;			// Privremena varijabla koja sadrzi trenutnog korisnika uredjaja
	private long operatorNadredjeni						= -1;			// Privremena varijabla koja sadrzi idSubjekt nadredjenog OPERATERA
	
	//Double postavocne varijable
	private double depozitAmount						= 0;
	private double depozitLimit							= 1000;
	//Byte postavocne varijable
	private byte[] printerCutterByteCode				= new byte[0];
	
	/**
	 * Created together with this object and never replaced, since there is no setter.
	 * resetLocalVariables reuses this same Racun through resetRacun() instead of creating a new
	 * bill object.
	 */
	private Racun racun									= new Racun();
	
	private Customer visitCustomer 						= new Customer();
	
	//Customers list
	private LinkedList<TableRowData> listsOfCustomers				= new LinkedList<TableRowData>();
	
	//Brands list
	private LinkedList<TableRowData> listsBrandsArray 	= new LinkedList<TableRowData>();
	
	//Product groups list
	private LinkedList<TableRowData> listsProductGroupsArray 	= new LinkedList<TableRowData>();
	
	//Articles list for RM
	private LinkedList<TableRowData> listsArticlesArray 	= new LinkedList<TableRowData>();
	
	//Confirmed order list
	private LinkedList<TableRowData> listsConfirmedOrdersArray 		= new LinkedList<TableRowData>();
	
	//Unconfirmed order list
	private LinkedList<TableRowData> listsUnconfirmedOrdersArray 	= new LinkedList<TableRowData>();
	
	//Bases list
	private LinkedList<TableRowData> listsBasesArray 	= new LinkedList<TableRowData>();
	
	private int customersCount							= -1;
	private int articlesCount							= -1;
	
	private int customerSelectedRow						= -1;
	private int articleSelectedRow						= -1;
	
	private int unconfirmedOrdersSelectedRow			= -1;
	private int confirmedOrdersSelectedRow				= -1;
	
	/**
	 * resetLocalVariables writes -1 into both fields directly, bypassing the setters.
	 */
	private long loadedUnconfirmedOrder					= -1;
	private long loadedConfirmedOrder					= -1;
	
	/**
	 * null, not an empty array, is the no-selection state. The add methods store the passed array
	 * as-is when the field is null, and resetLocalVariables sets both back to null.
	 */
	private long[] selectedBrands						= null;
	private long[] selectedGroups						= null;

	private Brand selectedBrand 						= null;
	private Category selectedCategory					= null;	

	/*Order payment parametri*/
	private String[][] saleDocumentTypeArray			= null; 
	/**
	 * resetAllLists drops this table and the three visit lookup tables to null, while the
	 * LinkedList caches are cleared in place.
	 */
	private String[][] paymentDriverArray				= null;
	
	/*Payment dalivery place varijable*/
	private int paymentDeliveryPlaceSelectedRow			= -1;
	private int paymentDeliveryPlaceCustomersCount		= -1;
	private String paymentDeliveryPlaceSearch			= "";
	private LinkedList<TableRowData> paymentDeliveryPlaceCustomersArray = new LinkedList<TableRowData>();
	
	/*Polls parametri*/
	private int pollsModel								= -1;
	private int pollSelectedRow							= -1;
	private Poll[] pollsArray							= null;
	private Poll[] unconfirmedPollsArray				= null;
	private Poll[] confirmedPollsArray					= null;
	private Poll poll									= new Poll();
	
	/*Photo parametri*/
	private int photoSelectedRow						= -1;
	private int photoDeleteRow							= -1;
	private boolean newPhoto							= false;
	
	private long lastSyncTimeMillis						= -1;
	
	/*Visits parametri*/
	private Visit visit									= new Visit();	
	private String[][] visitsReasonsArray				= null;
	private String[][] visitsScoreArray					= null;
	private String[][] visitsTypeArray					= null;
	/**
	 * Three fixed choices, the first of them empty. resetAllLists leaves this array alone, unlike
	 * the other visit tables.
	 */
	private String[] visitsOrderArray					= new String[] {"", "DA", "NE"};
	private long selectedVisitId						= -1;
	
	/*Visits Shop parametri*/
	private int visitsShopSelectedRow					= -1;
	private int visitsCustomersCount					= -1;
	private String visitsShopSearch						= "";
	private LinkedList<TableRowData> visitsShopCustomersArray = new LinkedList<TableRowData>();
	
	/*Visits Articles parametri*/
	private long visitsArticleItemId					= -1;
	private int visitsArticlesRowCount					= -1;
	private String visitsArticlesSearch					= "";
	private LinkedList<TableRowData> visitsArticlesArray = new LinkedList<TableRowData>();
	
	/*Konkurentski artikli parametri*/
	private ConcurentArtikalVisits currentVisitsConcurentArticle = null;
	
	/*Reports parametri*/
	private Report[] reportsListArray					= null;
	
	/**
	 * version, mobileUsername and aplicationType have getters but no setters, so they keep these
	 * initial values for the life of the object.
	 */
	private String version								= "15.10.2018-1";
	private String mobileUsername						= "MKASA";
	private String aplicationType						= "ANDRMPOS";
	
	/**
	 * Written only by setFirma. setFirmVariable takes its firm code as a parameter and neither
	 * reads nor writes this field, so the two calls are independent.
	 */
	private int firma									= 0;
	
	/**
	 * Every known firm code in setFirmVariable sets this to 0, and there is no setter, so it stays
	 * 0 on all paths in this class.
	 */
	private int minOrderPrice 							= 0;
	
	/* Parametri RM */
	private int maxDiskontOrderPrice 					= 0;
	/**
	 * These flags default to off and are all overwritten together by setFirmVariable for a known
	 * firm code. customerLimit, customerRouteSort, operatorBrandLimit and articleActionEnabled
	 * have no setter, so setFirmVariable is their only writer.
	 */
	private boolean customerBlock						= false;
	private boolean packagesSizeVisible					= false;
	private boolean customerQuantity					= false;
	private boolean baseEnabled							= false;
	private boolean visitsEnabled						= false;
	private boolean pollsEnabled						= false;
	private boolean analiticsEnabled					= false;
	private boolean gpsEnabled							= false;
	private boolean customerLimit						= false;
	private boolean customerRouteSort					= false;
	private boolean reportsEnabled						= false;
	private boolean operatorBrandLimit					= false;
	private boolean articleActionEnabled				= false;
	private boolean brandDistributionSort				= false;
	private boolean diskontOrderPriceLimitEnabled		= false;
	private boolean KOEnabled							= false;
	private boolean deadlineEnabled						= false;
	
	private int customerSearchLengthLimit				= 2;
	/**
	 * Both search-length limits start at 2, and each known firm code in setFirmVariable raises
	 * them to 3.
	 */
	private int articlesSearchLengthLimit				= 2;
	
	/**
	 * Stores the application reference, switches the three fractional formats to a '.' separator
	 * and fixes the setup file path. No file is opened here, so writing to the log files waits for
	 * openKasaLogFile and openSyncLogFile.
	 */
	public GlobalVariable(GlobalApplication globalApplication) {
		this.globalApplication = globalApplication;
		
		// DecimalFormat keeps its own copy of the symbols it was built with. Changing
		// decimalSymbols alone would not reach the formats, so the three setDecimalFormatSymbols
		// calls push the change into each one.
		decimalSymbols.setDecimalSeparator('.');
		format1DecimalPlace.setDecimalFormatSymbols(decimalSymbols);
		format2DecimalPlace.setDecimalFormatSymbols(decimalSymbols);
		format3DecimalPlace.setDecimalFormatSymbols(decimalSymbols);
		
		// Concatenation uses the File's path, giving the external storage root followed by
		// /MPOS/setup.txt.
		setupFilePath = Environment.getExternalStorageDirectory() + "/MPOS/setup.txt";
	}
	
	/**
	 * Each known code assigns the same full set of feature flags, the two money limits and both
	 * search limits, so the result does not depend on any earlier call. Code 0 and unknown codes
	 * change nothing, leaving the field defaults or the values from an earlier call. The firma
	 * field is not touched.
	 */
	public void setFirmVariable(int firma){
		switch (firma) {
		case NULL:                
			break;
		// Code 23 turns every feature off and sets both money limits to 0. Code 21 further down
		// assigns exactly the same values.
		case BAJRA:
			minOrderPrice = 0;
			maxDiskontOrderPrice = 0;
			customerBlock = false;
			packagesSizeVisible = false;
			customerQuantity = false;
			baseEnabled = false;
			visitsEnabled = false;
			pollsEnabled = false;
			analiticsEnabled = false;
			gpsEnabled = false;
			customerLimit = false;
			customerRouteSort = false;
			reportsEnabled = false;
			operatorBrandLimit = false;
			articleActionEnabled = false;
			brandDistributionSort = false;
			diskontOrderPriceLimitEnabled = false;
			KOEnabled = false;
			deadlineEnabled = false;
			
			customerSearchLengthLimit = 3;
			articlesSearchLengthLimit = 3;
			
			break;
		// Code 24 is the only firm code that enables KOEnabled, deadlineEnabled, customerLimit,
		// packagesSizeVisible and brandDistributionSort.
		case MALISIC:
			minOrderPrice = 0;			
			maxDiskontOrderPrice = 0;
			customerBlock = true;
			packagesSizeVisible = true;
			customerQuantity = false;
			baseEnabled = false;
			visitsEnabled = true;
			pollsEnabled = true;
			analiticsEnabled = false;
			gpsEnabled = true;
			operatorBrandLimit = true;
			customerLimit = true;
			customerRouteSort = true;
			reportsEnabled = true;
			articleActionEnabled = true;
			brandDistributionSort = true;
			diskontOrderPriceLimitEnabled = false;
			KOEnabled = true;
			deadlineEnabled = true;
			
			customerSearchLengthLimit = 3;
			articlesSearchLengthLimit = 3;
			break;
		// Code 26 is the only code with a nonzero maxDiskontOrderPrice (200) and the only one with
		// customerQuantity on. diskontOrderPriceLimitEnabled still stays false here, as it does
		// for every code.
		case MCI:
			minOrderPrice = 0;		
			maxDiskontOrderPrice = 200;
			customerBlock = true;
			packagesSizeVisible = false;
			customerQuantity = true;
			baseEnabled = false;
			visitsEnabled = true;
			pollsEnabled = true;
			analiticsEnabled = false;
			gpsEnabled = true;
			operatorBrandLimit = true;
			customerLimit = false;
			customerRouteSort = true;
			reportsEnabled = true;
			articleActionEnabled = true;
			brandDistributionSort = false;
			diskontOrderPriceLimitEnabled = false;
			KOEnabled = false;
			deadlineEnabled = false;
			
			customerSearchLengthLimit = 3;
			articlesSearchLengthLimit = 3;
			break;
		case BEST:
			minOrderPrice = 0;
			maxDiskontOrderPrice = 0;
			customerBlock = false;
			packagesSizeVisible = false;
			customerQuantity = false;
			baseEnabled = false;
			visitsEnabled = false;
			pollsEnabled = false;
			analiticsEnabled = false;
			gpsEnabled = false;
			operatorBrandLimit = false;
			customerLimit = false;
			customerRouteSort = false;
			reportsEnabled = false;
			articleActionEnabled = false;
			brandDistributionSort = false;
			diskontOrderPriceLimitEnabled = false;
			KOEnabled = false;
			deadlineEnabled = false;
			
			customerSearchLengthLimit = 3;
			articlesSearchLengthLimit = 3;
			break;
		// Code 15 is the only code that turns on baseEnabled and analiticsEnabled. It enables
		// gpsEnabled while visits, polls and reports stay off.
		case JAMI:
			minOrderPrice = 0;
			maxDiskontOrderPrice = 0;
			customerBlock = false;
			packagesSizeVisible = false;
			customerQuantity = false;
			baseEnabled = true;
			visitsEnabled = false;
			pollsEnabled = false;
			analiticsEnabled = true;
			gpsEnabled = true;
			operatorBrandLimit = false;
			customerLimit = false;
			customerRouteSort = false;
			reportsEnabled = false;
			articleActionEnabled = false;
			brandDistributionSort = false;
			diskontOrderPriceLimitEnabled = false;
			KOEnabled = false;
			deadlineEnabled = false;
			
			customerSearchLengthLimit = 3;
			articlesSearchLengthLimit = 3;
			break;
		default:
			break;
		}
	}
	
	/* FUNKCIJA openKasaLogFile()
	 * 
	 * Otvara log fajl kasa.txt; ako ne postoji direktorij, pravi ga i pokusava ponovo
	 * */
	public void openKasaLogFile(int pass) throws IOException, FileNotFoundException, Exception {
		
		// pass counts the attempt. Callers start at 1. A value above 1 means the log directory was
		// already created once, so another FileNotFoundException is final.
		String fileName;
		File directory;
		
		try {
			fileName = Environment.getExternalStorageDirectory() + "/MPOS/log/kasa.txt";
			
			// The true flag opens in append mode, so entries from earlier runs stay. Each opening
			// adds a separator block stamped with getDate and getTime.
			fout = new FileWriter(fileName, true);
			
			fout.write("\n ");
			fout.write("\n ------------------------------------------------- ");
			fout.write("\n Datum: " + getDate() + " Vrijeme: " + getTime() + "\n");
			// Flushing at once puts the session header in the file before any error entry is
			// written.
			fout.flush();
		
		} catch (FileNotFoundException e) {			
									
			//fajl ne postoji ili ga ne moze naci
			if(pass > 1){				
				// On the second failure the application's start-error flag is raised, and the
				// original FileNotFoundException is rethrown to the caller.
				globalApplication.setStartError(true); //ne moze otvoriti ili napraviti fajl				
				throw e ;
			}
			else{
				// Creates the log directory if it is missing, then retries once with pass + 1. Any
				// exception from that retry passes out of this catch unchanged.
				directory = new File(Environment.getExternalStorageDirectory() + "/MPOS/log");
				
				if(!directory.exists())	directory.mkdir();					
				
				openKasaLogFile(pass + 1);
			}												
		} catch (IOException e) {
			// FileNotFoundException is a subclass of IOException, so its catch must come before
			// this one. These last two catches only rethrow.
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/* FUNKCIJA openSyncLogFile()
	 * 
	 * Otvara log fajl sync.txt; ako ne postoji direktorij, pravi ga i pokusava ponovo
	 * */
	public void openSyncLogFile(int pass) throws IOException, FileNotFoundException, Exception {
		
		String fileName;
		File directory;
		
		try {
			fileName = Environment.getExternalStorageDirectory() + "/MPOS/log/sync.txt";
			
			// Opened in append mode like the cash log, but no header is written here.
			// logSyncException writes its own timestamped separator for each entry.
			syncLog = new FileWriter(fileName, true);
		
		} catch (FileNotFoundException e) {			
									
			//fajl ne postoji ili ga ne moze naci
			if(pass > 1){				
				// Same give-up rule as the cash log: a second failure flags the start error and
				// rethrows.
				globalApplication.setStartError(true); //ne moze otvoriti ili napraviti fajl				
				throw e ;
			}
			else{
				directory = new File(Environment.getExternalStorageDirectory() + "/MPOS/log");
				
				if(!directory.exists())	directory.mkdir();					
				
				// Same single retry as openKasaLogFile: create the directory, then call again with
				// pass + 1.
				openSyncLogFile(pass + 1);
			}												
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Builds a new SimpleDateFormat on every call, so no formatter instance, which holds mutable
	 * state, is shared between callers. ispisDatuma returns the same text.
	 */
	public String getDate(){
		Date datum = new Date();
		SimpleDateFormat datumFormat = new SimpleDateFormat("dd.MM.yyyy");
		
		return datumFormat.format(datum);
	}
	
	/**
	 * Same per-call formatter approach with a 24-hour clock pattern. ispisVremena gives identical
	 * output.
	 */
	public String getTime(){
		Date datum = new Date();
		SimpleDateFormat vrijemeFormat = new SimpleDateFormat("HH:mm:ss");
		
		return vrijemeFormat.format(datum);
	}
	
	/* FUNKCIJA writeError()
	 * 
	 * UPIS GRESKE u fajl
	 * */
	public void writeError(String errorString){
		
		//upise u kasa.txt ako je otvoren, inace u Android log
		try {			
			// Writes through fout directly. Before openKasaLogFile succeeds, fout is null, and the
			// NullPointerException caught below sends errorString to the Android log instead. Each
			// entry starts with a carriage return and is flushed immediately.
			fout.write("\r" + errorString);
			fout.flush();
		} catch (IOException e) {
			// When the file write fails, only the fixed resource message error09 reaches the
			// Android log, not errorString itself.
			Log.e("LOG",globalApplication.getResources().getString(R.string.error09));			
		} catch (NullPointerException e) {
			Log.e("LOG",errorString);		
		}
	}
	
	/* FUNKCIJA writeSyncError()
	 * 
	 * UPIS GRESKE U FAJL ZA SINKRONIZACIJU =====================================
	 * SYNC LOG=================================================================== 
	 * */
	public void writeSyncError(String errorString){
		
		//upise u sync.txt
		try {	
			// Each entry ends with a newline and is flushed at once, so it is in the file before
			// the next entry is written.
			syncLog.write(errorString + "\n");				
			syncLog.flush();
		} catch (IOException e) {
			// A failed write logs only the resource message error10 to the Android log, and the
			// entry is dropped.
			Log.e("LOG", globalApplication.getResources().getString(R.string.error10));			
		}
	}
	
	/* FUNKCIJA logSyncException()
	 * 
	 * 
	 * UPIS KOMPLETE GRESKE ===============================================
	 * SYNC LOG============================================================
	 * u log fajl za sinhronizaciju
	 * program mora imati pristup logu
	 * */ 
	public void logSyncException(String mess, Exception e){
		
		try {
		
				// Writes one block to the sync log: a timestamped dashed header, the caller's
				// message, the exception class and message, one line per stack frame, then a
				// closing dashed line. Each line goes through writeSyncError and is flushed on its
				// own.
				Calendar date = Calendar.getInstance();				
				SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");
				
				writeSyncError("--" + formatter.format(date.getTime()) + "----------------------------------------------------------");
				writeSyncError("--" + mess);
				writeSyncError("--Exception name   : " + e.getClass().getName());
				writeSyncError("--Exception message: " + e.getMessage());
				
				// Each stack frame becomes its own line via StackTraceElement.toString(),
				// innermost frame first.
				for(int i = 0; i < e.getStackTrace().length; i++){					
					writeSyncError(e.getStackTrace()[i].toString());
				}					
										
				writeSyncError("--------------------------------------------------------------------------------\n");
				
		} catch (Exception ex) {
			// Any exception thrown while building or writing the block ends here and goes to
			// standard output. Examples are a null e, or a NullPointerException from an unopened
			// sync log. Logging therefore does not throw to the caller.
			System.out.println("Exception: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/* FUNKCIJA closeErrorWriters()
	 * 
	 * Zatvara fajlove za ispis loga
	 * */ 
	public void closeErrorWriters(){		
		try {
						
			// Closes the cash log first and then the sync log, so both must have been opened. A
			// close failure reported as IOException logs only resource message error11.
			fout.close();			
			syncLog.close();			
			
		} catch (IOException e) {
			Log.e("LOG",globalApplication.getResources().getString(R.string.error11));
		}
	}
	
    /*FUNKCIJA round(value, places)
     * 
     * zaokruzuje double vrijednost na 
     * definisani broj decimalnih mjesta
     * parametri: 
     * 		value - vrijednost
     * 		places - broj decimalnih mjesta*/
	public static double round(double value, int places) {
	    
		// Works on the absolute value and puts the sign back at the end, so halves round away from
		// zero: round(-1.005, 2) gives -1.01.
		boolean minus = value < 0;
	    value = Math.abs(value);
	    
	    // factor becomes 10 to the power places through repeated multiplication. A places value of
	    // 0 or below leaves factor at 1, which rounds to a whole number.
	    long factor = 1;
	    for(int i = 0; i < places; i++) {
	        factor *= 10;
	    }
	    // The small amount above 0.5 makes up for binary error. 1.005 * 100 is 100.49999999999999
	    // as a double, so plain +0.5 would floor to 100. With the extra 4e-12 it floors to 101,
	    // and round(1.005, 2) returns 1.01.
	    double tempValue = value*factor + 0.500000000004;
	    // Dividing the floored value by factor moves the decimal point back, for example 101 / 100
	    // = 1.01.
	    value = Math.floor(tempValue)/factor;
	    if(minus) {
	        value = -value;
	    }
	    return value;	    
	}
	
	/* FUNKCIJA resetLocalVariables()
	 * 
	 * Resetuje sve lokalne varijabla koje su potrebne da se resetuju na pocetnu vrijednosti
	 * prilikom kreiranja novog racuna
	 * */
	public void resetLocalVariables() {
		
		// Starts a new bill. It resets the shared Racun in place, marks the bill as inserted and
		// raises every screen reset flag. It then clears the list model, the brand and group
		// selections and the loaded orders, and finally picks the starting sale type.
		try {
			getRacun().resetRacun();
			
			this.setBillInserted(true);
			
			//resetuje flegove koji odredjuju da li je neophodno osvjezavanje sadrzaja na ekranima
			this.setResetLists(true);
			this.setResetPayment(true);
			this.setResetPaymentDeliveryPlace(true);
			this.setResetSale(true);
			this.setResetVisits(true);
			this.setResetVisitsShop(true);
			this.setResetVisitsArticles(true);
			this.setResetPolls(true);
			this.setResetPhoto(true);
			this.setResetVisitsList(true);
			this.setResetNewPoll(true);
			//Resetuj flegove za izvjestaje
			this.setResetReportsList(true);
			this.setResetReport(true);
			
			/*Postavlja model na -1, cime se osigurava da selekcija ne bude slucajno izvrsena*/
			this.setListModel(-1);
			
			/*Postavlja set markica na null prilikom reseta*/
			this.setSelectedBrands(null);
			
			/*Postavlja set kategorija na null prilikom reseta*/
			this.setSelectedGroups(null);
			
			/*Postavlja poslednju markicu sa liste markica na null*/
			this.setSelectedBrand(null);
			
			/*Postavlja poslednju kategoriju sa liste kategorija artikala na null*/
			this.setSelectedCategory(null);
			
			loadedConfirmedOrder = -1;
			loadedUnconfirmedOrder = -1;
			
			//Postavlja pocetni tip dokumenta prema dozvoljenim tipovima: maloprodaja (203), faktura (200) ili narudzba (201)
			
			if(this.isRetailAllowed()) getRacun().setSaleType(203);
			else{
				// The sale type is chosen in the order retail, wholesale, order, so with retail
				// and order both allowed the bill starts as 203. If none of the three is allowed,
				// setSaleType is not called and the type stays as resetRacun left it.
				if(this.isWholesaleAllowed()) getRacun().setSaleType(200);
				else{
					if(this.isOrderAllowed()) getRacun().setSaleType(201);
				}	
			}
		
		} catch (Exception e) {
			// Any failure is written to the cash log and shown in a pop-up with the exception
			// message. The exception is not rethrown.
			logException("GlobalApplication.resetLocalVariables() [1]", e);
			globalApplication.showPopUpMessage(globalApplication.getResources().getString(R.string.error),
					"GlobalVariable.resetLocalVariables() [1]: \n" + e.getMessage(), false);
		}
	}
	
	/* FUNKCIJA resetAllLists()
	 * 
	 * Brise sve liste i resetuje lokalne varijable
	 * */
	public void resetAllLists() {
		
		/*Brisanje liste sa markicama*/
		if(listsBrandsArray != null) listsBrandsArray.clear();
		
		/*Brisanje liste kupaca*/
		if(listsOfCustomers != null) listsOfCustomers.clear();
		
		/*Brisanje liste sa kategorijama artikala*/
		if(listsProductGroupsArray != null) listsProductGroupsArray.clear();
		
		/*Brisanje liste sa artiklima za RM*/
		if(listsArticlesArray != null) listsArticlesArray.clear();
		
		/*Brisanje liste sa zakljucenim narudzbama za RM*/
		if(listsConfirmedOrdersArray != null) listsConfirmedOrdersArray.clear();
		
		/*Brisanje liste sa nezakljucenim narudzbama za RM*/
		if(listsUnconfirmedOrdersArray != null) listsUnconfirmedOrdersArray.clear();
		
		/*Brisanje liste sa logskim bazama*/
		if(listsBasesArray != null) listsBasesArray.clear();
		
		/*Brisanje liste metoda placanja*/
		paymentDriverArray = null;
		
		/*Brisanje liste razloga za posjetu*/
		visitsReasonsArray = null;
		
		/*Brisanje liste da li je posjeta uspjesna i razlog za neuspjesnu posjetu*/
		visitsScoreArray = null;
		
		/*Brisanje liste tipa posete*/
		visitsTypeArray = null;
		
		/*Brisanje liste kupaca za posjete*/
		if(visitsShopCustomersArray != null) visitsShopCustomersArray.clear();
		
		/*Brisanje konkrentnih artikala*/
		if(visitsArticlesArray != null) visitsArticlesArray.clear();
		
		/*Brisanje selektovanog konkurentskog artikla*/
		currentVisitsConcurentArticle = null;
		
		/*Reset lokalnih varijabli*/
		resetLocalVariables();
	}
		
	/*FUNKCIJA ispisDatuma()
	 * 
	 * Vraca datum u formatu dd.MM.yyyy
	 * */
	public String ispisDatuma(){
		// Gives the same text as getDate and also builds its formatter on each call.
		Date date 			= new Date(); 
		SimpleDateFormat datumFormat = new SimpleDateFormat("dd.MM.yyyy");
		
		return datumFormat.format(date);
	}
	
	/*FUNKCIJA ispisVremena()
	 * 
	 * Vraca vrijeme u formatu HH:mm:ss
	 * */
	public String ispisVremena(){
	
		// Gives the same text as getTime.
		Date date 			= new Date(); 
		SimpleDateFormat vrijemeFormat = new SimpleDateFormat("HH:mm:ss");
		
		return vrijemeFormat.format(date);
	}
	
	/*FUNKCIJA pretvaranjeNasihSlova()
	 *
	 * parametri:
	 * data String koji moze sadrzavati nasa slova
	 * vraca isti String u kojem su nasa slova zamijenjena slovima bez kvacica
	 * */
	public String pretvaranjeNasihSlova(String data){
			
		// Maps the five letters Ć, Č, Đ, Š, Ž and their lowercase forms to plain ASCII letters.
		// Every other character, including other accented letters, passes through unchanged;
		// "Šećer" becomes "Secer". A null data throws NullPointerException.
		return data.
			replace('Ć', 'C').
			replace('Č', 'C').
			replace('Đ', 'D').
			replace('Š', 'S').
			replace('Ž', 'Z').
			replace('ć', 'c').
			replace('č', 'c').
			replace('đ', 'd').
			replace('š', 's').
			replace('ž', 'z');
	}
	
	/*FUNKCIJA logException()
	 * 
	 * Logovanje exception-a u kasa log
	 * */
	public void logException(String mess, Exception e){
		
		try {		
			// Uses the same block layout as logSyncException but writes through writeError. The
			// block lands in kasa.txt, or line by line in the Android log if that file is not open
			// yet.
			Calendar date = Calendar.getInstance();				
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");
				
			writeError("--" + formatter.format(date.getTime())
						+ "----------------------------------------------------------");
			writeError("--" + mess);
			writeError("--Exception name   : " + e.getClass().getName());
			writeError("--Exception message: " + e.getMessage());
			
			for(int i = 0; i < e.getStackTrace().length; i++){
				writeError(e.getStackTrace()[i].toString());
			}						
			writeError("--------------------------------------------------------------------------------\n");		
		
		} catch (Exception ex) {
			// Only exceptions raised while building the block get here, such as one from a null e.
			// Write failures are already absorbed inside writeError.
			ex.printStackTrace();
		}		
	}
	
	public String getSetupFilePath() {
		return setupFilePath;
	}	
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyName() {
		return companyName;
	}
	
	public void setFirmAddress(String firmAddress) {
		this.firmAddress = firmAddress;
	}

	public String getFirmAddress() {
		return firmAddress;
	}

	public void setStore(String store) {
		this.store = store;
	}
	
	public String getStore() {
		return store;
	}
	
	public void setIdBr(String idBr) {
		this.idBr = idBr;
	}
	
	public String getIdBr() {
		return idBr;
	}
	
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getServerIP() {
		return serverIP;
	}	

	public void setServerUsername(String serverUsername) {
		this.serverUsername = serverUsername;
	}

	public String getServerUsername() {
		return serverUsername;
	}
	
	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}

	public String getServerPassword() {
		return serverPassword;
	}
	
	public void setLocalDNS(String localDNS) {
		this.localDNS = localDNS;
	}

	public String getLocalDNS() {
		return localDNS;
	}
	
	public void setMobileIp(String mobileIp) {
		this.mobileIp = mobileIp;
	}

	public void setSyncPassword(String syncPassword) {
		this.syncPassword = syncPassword;
	}

	/**
	 * Returns null until setSyncPassword is called. The server username and password getters
	 * return an empty string by default.
	 */
	public String getSyncPassword() {
		return syncPassword;
	}

	public String getMobileIp() {
		return mobileIp;
	}
	
	public void setWorkOnServer(boolean workOnServer) {
		this.workOnServer = workOnServer;
	}

	public boolean isWorkOnServer() {
		return workOnServer;
	}
	
	public void setOrganizationNumberWholesale(String organizationNumberWholesale) {
		this.organizationNumberWholesale = organizationNumberWholesale;
	}
	
	public String getOrganizationNumberWholesale() {
		return organizationNumberWholesale;
	}
	
	public void setOrganizationNumberRetail(String organizationNumberRetail) {
		this.organizationNumberRetail = organizationNumberRetail;
	}
	
	public String getOrganizationNumberRetail() {
		return organizationNumberRetail;
	}
	
	public void setOrganizationNumberStorage(String organizationNumberStorage) {
		this.organizationNumberStorage = organizationNumberStorage;
	}
	
	public String getOrganizationNumberStorage() {
		return organizationNumberStorage;
	}
	
	public void setDocumentsWholesale(String documentsWholesale) {
		this.documentsWholesale = documentsWholesale;
	}
	
	public String getDocumentsWholesale() {
		return documentsWholesale;
	}
	
	public void setDocumentsRetail(String documentsRetail) {
		this.documentsRetail = documentsRetail;
	}
	
	public String getDocumentsRetail() {
		return documentsRetail;
	}
	
	public void setDocumentsOrder(String documentsOrder) {
		this.documentsOrder = documentsOrder;
	}
	
	public String getDocumentsOrder() {
		return documentsOrder;
	}
	
	public void setDocumentsWholesaleCorection(String documentsWholesaleCorection) {
		this.documentsWholesaleCorection = documentsWholesaleCorection;
	}
	
	public String getDocumentsWholesaleCorection() {
		return documentsWholesaleCorection;
	}	
	
	public void setCachCode(String cachCode) {
		this.cachCode = cachCode;
	}
	
	public String getCachCode() {
		return cachCode;
	}

	/**
	 * Each format getter returns the shared instance, not a copy. DecimalFormat is not
	 * thread-safe, and any pattern or symbol change a caller makes affects every other user of
	 * that format.
	 */
	public DecimalFormat getFormat1DecimalPlace() {
		return format1DecimalPlace;
	}

	public DecimalFormat getFormat2DecimalPlace() {
		return format2DecimalPlace;
	}

	public DecimalFormat getFormat3DecimalPlace() {
		return format3DecimalPlace;
	}

	/**
	 * The integer formats keep the device locale's symbols. Pattern "0" always prints at least one
	 * digit, so 0 prints as "0".
	 */
	public DecimalFormat getFormat1Number() {
		return format1Number;
	}

	public DecimalFormat getFormat2Number() {
		return format2Number;
	}

	public DecimalFormat getFormat3Number() {
		return format3Number;
	}

	public DecimalFormat getFormat4Number() {
		return format4Number;
	}

	public DecimalFormat getFormat5Number() {
		return format5Number;
	}	

	public DecimalFormat getFormat6Number() {
		return format6Number;
	}	
	
	public void setId(String id) throws IllegalArgumentException{
		
		try {
			// parseInt accepts only a base-10 int with an optional sign. "5" is stored. "0" and
			// "-3" fail this check, while "abc", "", "3.0", null or a value beyond the int range
			// fail parsing. Both paths throw IllegalArgumentException with message28.
			if(Integer.parseInt(id) <= 0){
				throw new IllegalArgumentException(globalApplication.getResources().getString(R.string.message28));
			}
			
			// Reached only after validation, so the field keeps its previous value on any failure.
			// The original text is what gets stored.
			this.id = id;	
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(globalApplication.getResources().getString(R.string.message28));
		}						
	}
	
	/**
	 * Empty until setId first succeeds, and after that always text that parses to a positive int.
	 */
	public String getId() {
		return id;
	}

	public void setPopustNaArtikal(boolean popustNaArtikal) {
		this.popustNaArtikal = popustNaArtikal;
	}

	public boolean isPopustNaArtikal() {
		return popustNaArtikal;
	}

	public void setPopustNaRacun(boolean popustNaRacun) {
		this.popustNaRacun = popustNaRacun;
	}

	public boolean isPopustNaRacun() {
		return popustNaRacun;
	}

	public void setCheckSync(boolean checkSync) {
		this.checkSync = checkSync;
	}

	public boolean isCheckSync() {
		return checkSync;
	}	
	
	public void setKomVageCijena(boolean komVageCijena) {
		this.komVageCijena = komVageCijena;
	}

	public boolean isKomVageCijena() {
		return komVageCijena;
	}
	
	public void setAutomatskoPlacanje(boolean automatskoPlacanje) {
		this.automatskoPlacanje = automatskoPlacanje;
	}
	
	public boolean isAutomatskoPlacanje() {
		return automatskoPlacanje;
	}
	
	public void setStalnaPrijava(boolean stalnaPrijava) {
		this.stalnaPrijava = stalnaPrijava;
	}
	
	public boolean isStalnaPrijava() {
		return stalnaPrijava;
	}
	
	public void setStalnaKolicina(boolean stalnaKolicina) {
		this.stalnaKolicina = stalnaKolicina;
	}
	
	public boolean isStalnaKolicina() {
		return stalnaKolicina;
	}
	
	public void setZaglavljeIzBaze(boolean zaglavljeIzBaze) {
		this.zaglavljeIzBaze = zaglavljeIzBaze;
	}
	
	public boolean isZaglavljeIzBaze() {
		return zaglavljeIzBaze;
	}
	
	public void setIspisZaglavlja(boolean ispisZaglavlja){
		this.ispisZaglavlja = ispisZaglavlja;
	}
	
	public boolean isIspisZaglavlja() {
		return ispisZaglavlja;
	}
		
	public void setCuterPosition(int cuterPosition){
		this.cuterPosition = cuterPosition;
	}
	
	public int getCuterPosition() {
		return cuterPosition;
	}
	
	public void setNumKeyboardWidth(int numKeyboardWidth){
		this.numKeyboardWidth = numKeyboardWidth;
	}
	
	public int getNumKeyboardWidth(){
		return numKeyboardWidth;
	}
	
	public void setNumKeyboardHeight(int numKeyboardHeight){
		this.numKeyboardHeight = numKeyboardHeight;
	}
	
	public int getNumKeyboardHeight(){
		return numKeyboardHeight;
	}
	
	public void setCommandsWidth(int commandsWidth){
		this.commandsWidth = commandsWidth;
	}
	
	public int getCommandsWidth() {
		return commandsWidth;
	}
	
	public void setSessionLimit(int sessionLimit){
		this.sessionLimit = sessionLimit;
	}
	
	public int getSessionLimit() {
		return sessionLimit;
	}
	
	/**
	 * Holds 0 (NULL) until a valid name is set and again after a rejected one. An empty name
	 * leaves it unchanged.
	 */
	public int getPrinterPortNumber() {
		return printerPortNumber;
	}
	
	public void setPrinterPort(String printerPortName) throws IllegalArgumentException{
		
		// An empty name is ignored and leaves both port fields as they were. A null name throws
		// NullPointerException at this check.
		if(printerPortName.length() > 0){
			
			try {
				// verifyPortName either returns true or throws, so this branch is never skipped
				// for a false result.
				if(verifyPortName(printerPortName)){
					this.printerPortName = printerPortName;			
					
					//poredi jel COM ili LPT ili DRIVER
					if(printerPortName.startsWith("COM")){
						// The prefix decides the code: "COM3" gives COM (1), "LPT1" gives LPT (2),
						// and "DRIVER" or any name starting with it gives DRIVER (3).
						printerPortNumber = COM;
					}
					else if(printerPortName.startsWith("LPT")){
						printerPortNumber = LPT;
					}
					else if(printerPortName.startsWith("DRIVER")){
						printerPortNumber = DRIVER;
					}
				}
			} catch (IllegalArgumentException e) {
				// A rejected name clears both the name and the number, so no earlier port setting
				// remains. The same exception then reaches the caller.
				printerPortNumber = 0; //u slucaju neispravnog naziva porta postavlja port na NULL
				this.printerPortName = "";
				throw e;
			}
		}
	}
	
	public String getPrinterPortName() {
		return printerPortName;
	}	
	
	private boolean verifyPortName(String portName) throws IllegalArgumentException{
		
		//provjerava da li portName sadrzi dobar naziv porta (COM1-COM9, LPT1-LPT9 ili DRIVER)
		if(portName.startsWith("COM") || portName.startsWith("LPT")){
			try {
				// Everything after the three-letter prefix must parse as an int from 1 to 9.
				// "COM0" and "COM10" fail with message25. "COM" and "COMA" fail parsing and get
				// message26.
				String portNumberStr = portName.substring(3);
				int portNumber = Integer.parseInt(portNumberStr);
				
				if(portNumber <= 0 || portNumber > 9){
					throw new IllegalArgumentException(globalApplication.getResources().getString(R.string.message25));
				}	
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(globalApplication.getResources().getString(R.string.message26));
			}				
		}
		else if(!portName.startsWith("DRIVER")){
			// Names with neither prefix, such as "USB1", fail with message27. "DRIVER" needs no
			// number, and any text after it is not checked.
			throw new IllegalArgumentException(globalApplication.getResources().getString(R.string.message27));
		}
		return true;
	}
	
	/*FUNKCIJA 
	 * resizeToThumbnail(...)
	 * 
	 * Smanjuje fotografiju koja se ucitava sa lokacije filePath tako da ona bude odredjene 
	 * sirine (width)
	 * visine (height)
	 * */
	public Bitmap resizeToThumbnail(String filePath, int width, int height) throws Exception{
		
		Bitmap image = null;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills opts.outWidth and opts.outHeight
			// and returns null, so the first pass allocates no pixels.
			opts.inJustDecodeBounds = true;
						
			image = BitmapFactory.decodeFile(filePath, opts);		
			
			// Ratios are rounded to the nearest int. A 1000x600 image for a 300x300 box gives
			// widthRatio round(3.33) = 3 and heightRatio round(2.0) = 2.
			int heightRatio = Math.round((float) opts.outHeight / height);
			int widthRatio = Math.round((float) opts.outWidth / width);
						
	        // The larger ratio wins, 3 in that example, and both sides are reduced by that factor.
	        // The decoder may round the factor down to a power of two. When both ratios are 1 or
	        // less, the default sample size of 1 keeps full resolution.
	        if (heightRatio > 1 || widthRatio > 1){
	            if (heightRatio > widthRatio){
	                opts.inSampleSize = heightRatio;
	                
	            } else {
	                opts.inSampleSize = widthRatio; 
	            }               
	        }
	        
	        // Turning bounds-only mode off makes the second pass decode real pixels at the chosen
	        // sample size.
	        opts.inJustDecodeBounds = false;
	        image = BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception e) {
			// On failure the error is logged and shown in a pop-up, and the method returns
			// whatever image holds. That is null unless the second decode finished.
			logException("GlobalVariable.resizeToThumbnail() [1]", e);
			globalApplication.showPopUpMessage(globalApplication.getCurentActivity().getResources().getString(R.string.error), 
					"GlobalVariable.resizeToThumbnail() [1]: \n" + e.getMessage(), false);
		}  
	    
		return image;
	}
	
	/* FUNKCIJA
	 * deviceHasGPS()
	 * 
	 * Provjerava da li trenutni uredjaj ima GPS opciju
	 * */
	public boolean deviceHasGPS(){
		
		// Starts true, so if querying the providers throws, the method reports that GPS is
		// present.
		boolean result = true;
		
		try {			
			//Dohvata upravljaca za lokaciju
			LocationManager manager = (LocationManager)globalApplication.getSystemService( Context.LOCATION_SERVICE);
			List<String> providers = manager.getAllProviders();
			
			// "gps" is the name of LocationManager's GPS provider. getAllProviders also lists
			// providers that are switched off, so this checks that the provider exists, not that
			// it is enabled.
			result = providers.contains("gps");
		} catch (Exception e) {
			logException("GlobalVariable.deviceHasGPS() [1]", e);			
		}
		
		return result;
	}
	
	/**
	 * Stores the caller's list itself, so later changes through either reference are shared. null
	 * is stored as given.
	 */
	public void setFooterList(LinkedList<String> footerList){
		this.footerList = footerList;
	}
	
	public LinkedList<String> getFooterList(){
		return footerList;
	}
	
	public void setHeaderList(LinkedList<String> headerList){
		this.headerList = headerList;
	}
	
	public LinkedList<String> getHeaderList(){
		return headerList;
	}
	
	/**
	 * Swaps in a new empty array rather than clearing the old one, so arrays already handed out by
	 * getVage keep their old contents.
	 */
	public void resetVage(){
		vage = new String[0];
	}
	
	public void setVage(String vaga){
		
		// null values are skipped and never stored.
		if(vaga == null) return;	
		
		try {

			// Appends by copying into an array one element longer and keeps call order: "A" then
			// "B" gives ["A", "B"]. n additions cost O(n²) element copies in total.
			String[] temp = new String[vage.length + 1];
			
			for(int i = 0; i < vage.length; i++){
				temp[i] = vage[i];
			}			
			temp[vage.length] = vaga;
			vage = temp;			
		} catch (NullPointerException ne) {
			
			// Reached only when vage itself is null. The new value then starts a one-element
			// array.
			vage = new String[1];
			vage[0] = vaga;
		}				
	}
	
	/**
	 * Returns the live array. Writes into it change what this object holds until the next append
	 * replaces the array.
	 */
	public String[] getVage(){
		return vage;
	}
	
	public void resetVageTez(){
		vageTez = new String[0];
	}
	
	/**
	 * Same null skip and append-by-copy as setVage, applied to vageTez.
	 */
	public void setVageTez(String vagaTez){
		
		if(vagaTez == null) return;	
		
		try {
			String[] temp = new String[vageTez.length + 1];
			
			for(int i = 0; i < vageTez.length; i++){
				temp[i] = vageTez[i];
			}			
			temp[vageTez.length] = vagaTez;
			vageTez = temp;			
		} catch (NullPointerException ne) {
			vageTez = new String[1];
			vageTez[0] = vagaTez;
		}				
	}
	
	public String[] getVageTez(){
		return vageTez;
	}
	
	public void resetVageKom(){
		vageKom = new String[0];
	}
	
	/**
	 * Same null skip and append-by-copy as setVage, applied to vageKom.
	 */
	public void setVageKom(String vagaKom){
		
		if(vagaKom == null) return;	
		
		try {			
			
			String[] temp = new String[vageKom.length + 1];
			
			for(int i = 0; i < vageKom.length; i++){
				temp[i] = vageKom[i];
			}			
			temp[vageKom.length] = vagaKom;
			vageKom = temp;			
		} catch (NullPointerException ne) {

			vageKom = new String[1];
			vageKom[0] = vagaKom;
		}				
	}
	
	public String[] getVageKom(){
		return vageKom;
	}
	
	public void resetPrinterCutterCode(){
		printerCutterCode = new int[0];
	}
	
	public void setPrinterCutterCode(String cutterCode) {
		int tempKod;
		try {
			// Text that is not a valid int, including null, is ignored without any notice.
			tempKod = Integer.parseInt(cutterCode);
		} catch (NumberFormatException e) {
			return;
		}		
		
		try {
			// Each parsed code is appended to two parallel arrays: this int array and
			// printerCutterByteCode.
			int[] temp = new int[printerCutterCode.length + 1];
			
			for(int i = 0; i < printerCutterCode.length; i++){
				temp[i] = printerCutterCode[i];
			}			
			temp[printerCutterCode.length] = tempKod;
			printerCutterCode = temp;
			
			byte[] tempB = new byte[printerCutterByteCode.length + 1];
			for(int i = 0; i < printerCutterByteCode.length; i++){
				tempB[i] = printerCutterByteCode[i];
			}			
			// The byte cast keeps only the low 8 bits: 27 stays 27, 200 becomes -56 and 256
			// becomes 0.
			tempB[printerCutterByteCode.length] = (byte) tempKod;
			printerCutterByteCode = tempB;
			
		} catch (NullPointerException ne) {

			printerCutterCode = new int[1];
			printerCutterCode[0] = tempKod;
		}
	}
	
	public void resetPrinterTrayCode(){
		printerTrayCode = new int[0];
	}
	
	public void setPrinterTrayCode(String trayCode) {
		int tempKod;
		try {
			// Same parse-then-append as setPrinterCutterCode, but only into the int array.
			tempKod = Integer.parseInt(trayCode);
		} catch (NumberFormatException e) {
			return;
		}		
		
		try {
			int[] temp = new int[printerTrayCode.length + 1];
			
			for(int i = 0; i < printerTrayCode.length; i++){
				temp[i] = printerTrayCode[i];
			}			
			temp[printerTrayCode.length] = tempKod;
			printerTrayCode = temp;
		} catch (NullPointerException ne) {
			printerTrayCode = new int[1];
			printerTrayCode[0] = tempKod;
		}
	}
	
	public void setLocaleLanguage(String localeLanguage){
		this.localeLanguage = localeLanguage;
	}
	
	public String getLocaleLanguage(){
		return localeLanguage;
	}
	
	public void setLocaleCountry(String localeCountry){
		this.localeCountry = localeCountry;
	}
	
	public String getLocaleCountry(){
		return localeCountry;
	}
	
	public void setDefaultPaymentPeriod(int defaultPaymentPeriod){
		 this.defaultPaymentPeriod = defaultPaymentPeriod;
	}
	
	public int getDefaultPaymentPeriod() {
		return defaultPaymentPeriod;
	}
		 
	public void setBrojkopija(int copies){
		this.brojkopija = copies;
	}
	
	public int getBrojkopija(){
		return this.brojkopija;
	}
	 
	public void setHostName(String hostName){
		this.hostName = hostName;
	}
	
	public String getHostName(){
		return hostName;
	}
	
	/**
	 * These two accessors are protected, unlike the other host name accessors, so only this
	 * package and subclasses can use them.
	 */
	protected void setLogHostName(String logHostName){
		this.logHostName = logHostName;
	}
	
	protected String getLogHostName(){
		return logHostName;
	}
	
	public void setSid(int sid){
		this.sid = sid;
	}
	
	public int getSid(){
		return sid;
	}
	
	public String getConnectionDescription() {
		return connectionDescription;
	}

	public void setConnectionDescription(String connectionDescription) throws IllegalArgumentException {
		
		//Postavlja description za aktualnu konekciju
		if(connectionDescription == null) {
			this.connectionDescription = "null";
		} else if (connectionDescription.equals("lokal") || connectionDescription.equals("server")) {
			this.connectionDescription = connectionDescription;
		} else {
			throw new IllegalArgumentException(globalApplication.getResources().getString(R.string.message24));
		}
	}

	/**
	 * connectedToServer and connectedToLocal are independent flags. No code here keeps them
	 * exclusive or in line with connectionDescription.
	 */
	public void setConnectedToServer(boolean connectedToServer){
		this.connectedToServer = connectedToServer;
	}
	
	public boolean isConnectedToServer(){
		return connectedToServer;
	}
	
	public void setConnectedToLocal(boolean connectedToLocal){
		this.connectedToLocal = connectedToLocal;
	}
	
	public boolean isConnectedToLocal(){
		return connectedToLocal;
	}
	
	public boolean isSynchronizeTimeDateEnabled(){
		return synchronizeTimeDate;
	}
	
	public void setSynchronizeTimeDateEnabled(boolean synchronizeTimeDate){
		this.synchronizeTimeDate = synchronizeTimeDate;
	}
	
	public void setKeyWarning(boolean keyWarning){
		this.keyWarning = keyWarning;
	}
	
	public boolean isKeyWarning(){
		return keyWarning;
	}
	
	public void setKeyWarningDate(String keyWarningDate){
		this.keyWarningDate = keyWarningDate;
	}
	
	public String getKeyWarningDate() {
		return keyWarningDate;
	}
	
	public boolean isRewievLogs(){
		return rewievLogs;
	}
	
	public void setRewievLogs(boolean rewievLogs){
		this.rewievLogs = rewievLogs;
	}
	
	public void setSysdateFormat(String sysdateFormat){
		this.sysdateFormat = sysdateFormat;
	}
	
	public String getSysdateFormat() {
		return sysdateFormat;
	}
		
	public void setYear(int year){
		this.year = year;
	}
	
	public int getYear() {
		return year;
	}

	public void setPdv(boolean pdv){
		this.pdv = pdv;
	}
	
	public boolean isPdv() {
		return pdv;
	}

	public void setRetailOrganizationId(long retailOrganizationId) {
		this.retailOrganizationId = retailOrganizationId;
	}

	public long getRetailOrganizationId() {
		return retailOrganizationId;
	}

	public void setWholesaleOrganizationId(long wholesaleOrganizationId) {
		this.wholesaleOrganizationId = wholesaleOrganizationId;
	}

	public long getWholesaleOrganizationId() {
		return wholesaleOrganizationId;
	}	

	public void setStorageOrganizationId(long storageOrganizationId) {
		this.storageOrganizationId = storageOrganizationId;
	}

	public long getStorageOrganizationId() {
		return storageOrganizationId;
	}
	
	public void setRetailDocumentId(long retailDocumentId) {
		this.retailDocumentId = retailDocumentId;
	}

	public long getRetailDocumentId() {
		return retailDocumentId;
	}

	public void setWholesaleDocumentId(long wholesaleDocumentId) {
		this.wholesaleDocumentId = wholesaleDocumentId;
	}

	public long getWholesaleDocumentId() {
		return wholesaleDocumentId;
	}

	public void setOrderDocumentId(long orderDocumentId) {
		this.orderDocumentId = orderDocumentId;
	}

	public long getOrderDocumentId() {
		return orderDocumentId;
	}

	public void setDepozit(boolean depozit){
		this.depozit = depozit;
	}
	
	public boolean isDepozit() {
		return depozit;
	}

	public void setIdKasaOperater(long idKasaOperater) {
		this.idKasaOperater = idKasaOperater;
	}

	public long getIdKasaOperater() {
		return idKasaOperater;
	}
	
	public String getNazivOperatera() {
		return nazivOperatera;
	}

	public void setNazivOperatera(String nazivOperatera) {
		this.nazivOperatera = nazivOperatera;
	}
	
	public void setDepozitAmount(double depozitAmount){
		this.depozitAmount = depozitAmount;
	}
	
	public double getDepozitAmount() {
		return depozitAmount;
	}

	public void setDepozitLimit(double depozitLimit){
		this.depozitLimit = depozitLimit;
	}
	
	public double getDepozitLimit() {
		return depozitLimit;
	}
	
	public void setBillInserted(boolean billInserted) {
		this.billInserted = billInserted;		
	}
	
	public boolean isBillInserted() {
		return billInserted;
	}

	public void setIdSubjektOperater(long idSubjektOperater) {
		this.idSubjektOperater = idSubjektOperater;
	}

	public long getIdSubjektOperater() {
		return idSubjektOperater;
	}

	public void setWholesaleCorectionDocumentId(long wholesaleCorectionDocumentId) {
		this.wholesaleCorectionDocumentId = wholesaleCorectionDocumentId;
	}

	public long getWholesaleCorectionDocumentId() {
		return wholesaleCorectionDocumentId;
	}

	public Racun getRacun() {
		return racun;
	}

	public void setMaxQuantity(int maxKolicina) {
		this.maxQuantity = maxKolicina;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}	
	
	public void setRetailAllowed(boolean retailAllowed){		
		this.retailAllowed = retailAllowed;
	}
	
	public boolean isRetailAllowed(){
		return retailAllowed;
	}

	public void setWholesaleAllowed(boolean wholesaleAllowed){		
		this.wholesaleAllowed = wholesaleAllowed;
	}
	
	public boolean isWholesaleAllowed(){
		return wholesaleAllowed;
	}
	
	public void setOrderAllowed(boolean orderAllowed){		
		this.orderAllowed = orderAllowed;
	}
	
	public boolean isOrderAllowed(){
		return orderAllowed;
	}

	public void setOperatorNadredjeni(long operatorNadredjeni) {
		this.operatorNadredjeni = operatorNadredjeni;
	}
	
	public long getOperatorNadredjeni() {
		return operatorNadredjeni;
	}

	/**
	 * The four transfer flags are plain setters with no ordering checks, and start and end are
	 * separate booleans rather than one state.
	 */
	public void setStartOfDataTransfer(boolean startOfDataTransfer){		
		this.startOfDataTransfer = startOfDataTransfer;
	}
	
	public boolean isStartOfDataTransfer(){
		return startOfDataTransfer;
	}

	public void setEndOfDataTransfer(boolean endOfDataTransfer){	
		this.endOfDataTransfer = endOfDataTransfer;
	}
	
	public boolean isEndOfDataTransfer(){
		return endOfDataTransfer;
	}
	
	public void setSyncError(boolean syncError){	
		this.syncError = syncError;
	}
	
	public boolean isSyncError(){
		return syncError;
	}

	public void setSyncCompareError(boolean syncCompareError){		
		this.syncCompareError = syncCompareError;
	}
	
	public boolean isSyncCompareError(){
		return syncCompareError;
	}
	
	public void setDefaultLocation(String defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	public String getDefaultLocation() {
		return defaultLocation;
	}

	public void setOldLocation(String oldLocation) {
		this.oldLocation = oldLocation;
	}

	public String getOldLocation() {
		return oldLocation;
	}

	public void setNewLocation(String newLocation) {
		this.newLocation = newLocation;
	}

	public String getNewLocation() {
		return newLocation;
	}	

	public void setDefaultLongitude(String defaultLongitude) {
		this.defaultLongitude = defaultLongitude;
	}

	public String getDefaultLongitude() {
		return defaultLongitude;
	}

	public void setDefaultLatitude(String defaultLatitude) {
		this.defaultLatitude = defaultLatitude;
	}

	public String getDefaultLatitude() {
		return defaultLatitude;
	}
	
	public void setVrijemeOsvjezavanjaLokacije(int vrijemeOsvjezavanjaLokacije){
		this.vrijemeOsvjezavanjaLokacije = vrijemeOsvjezavanjaLokacije;
	}
	
	public int getVrijemeOsvjezavanjaLokacije(){
		return vrijemeOsvjezavanjaLokacije;
	}

	public void setGpsLokacija(String gpsLokacija) {
		this.gpsLokacija = gpsLokacija;
	}

	public String getGpsLokacija() {
		return gpsLokacija;
	}

	public void setVrijeme(String vrijeme) {
		this.vrijeme = vrijeme;
	}

	public String getVrijeme() {
		return vrijeme;
	}

	public void setNadredjenaGrupa(boolean nadredjenaGrupa){
		this.nadredjenaGrupa = nadredjenaGrupa;
	}
	
	public boolean isNadredjenaGrupa() {
		return nadredjenaGrupa;
	}

	public void setVisitsEnabled(boolean visitsEnabled) {
		this.visitsEnabled = visitsEnabled;
	}

	public boolean isVisitsEnabled() {
		return visitsEnabled;
	}
	
	public void setBaseEnabled(boolean baseEnabled) {
		this.baseEnabled = baseEnabled;
	}

	public boolean isBaseEnabled() {
		return baseEnabled;
	}

	public void setAnaliticsEnabled(boolean analiticsEnabled) {
		this.analiticsEnabled = analiticsEnabled;
	}

	public boolean isAnaliticsEnabled() {
		return analiticsEnabled;
	}

	public int getMinOrderPrice() {
		return minOrderPrice;
	}


	public String getVersion() {
		return version;
	}
	
	public void setDriverVisible(boolean driverVisible){
		this.driverVisible = driverVisible;
	}
	
	public boolean isDriverVisible() {
		return driverVisible;
	}

	public int getFirma() {
		return firma;
	}

	/**
	 * Only stores the code. setFirmVariable must be called with the code for that firm's flags to
	 * change.
	 */
	public void setFirma(int firma) {
		this.firma = firma;
	}

	public int getCustomerSearchLengthLimit() {
		return customerSearchLengthLimit;
	}

	public void setCustomerSearchLengthLimit(int customerSearchLengthLimit) {
		this.customerSearchLengthLimit = customerSearchLengthLimit;
	}

	public String getNarudzbaUIzradi() {
		return narudzbaUIzradi;
	}

	public void setNarudzbaUIzradi(String narudzbaUIzradi) {
		this.narudzbaUIzradi = narudzbaUIzradi;
	}

	public String getNarudzbaUradjena() {
		return narudzbaUradjena;
	}

	public void setNarudzbaUradjena(String narudzbaUradjena) {
		this.narudzbaUradjena = narudzbaUradjena;
	}

	public String getNarudzbaPotvrdjena() {
		return narudzbaPotvrdjena;
	}

	public void setNarudzbaPotvrdjena(String narudzbaPotvrdjena) {
		this.narudzbaPotvrdjena = narudzbaPotvrdjena;
	}

	public int getListModel() {
		return listModel;
	}

	public void setListModel(int listModel) {
		this.listModel = listModel;
	}
	
	public boolean isResetSale() {
		return resetSale;
	}

	public void setResetSale(boolean resetSale) {
		this.resetSale = resetSale;
	}
	
	public boolean isResetLists() {
		return resetLists;
	}

	public void setResetLists(boolean resetLists) {
		this.resetLists = resetLists;
	}
	
	public boolean isResetPayment() {
		return resetPayment;
	}

	public void setResetPayment(boolean resetPayment) {
		this.resetPayment = resetPayment;
	}
	
	/**
	 * Returns the live list that resetAllLists clears in place, so a caller holding it sees it
	 * emptied by that reset. The other list getters below behave the same way.
	 */
	protected LinkedList<TableRowData> getListsBrandsArray() {
		return listsBrandsArray;
	}

	protected LinkedList<TableRowData> getListsOfCustomers() {
		return listsOfCustomers;
	}
	
	protected LinkedList<TableRowData> getListsProductGroupsArray() {
		return listsProductGroupsArray;
	}
	
	protected LinkedList<TableRowData> getListsArticlesArray() {
		return listsArticlesArray;
	}
	
	protected LinkedList<TableRowData> getListsConfirmedOrdersArray() {
		return listsConfirmedOrdersArray;
	}

	/**
	 * Replaces the stored reference. resetAllLists skips a null list, so a null stored here does
	 * not break that reset.
	 */
	protected void setListsConfirmedOrdersArray(
			LinkedList<TableRowData> listsConfirmedOrdersArray) {
		this.listsConfirmedOrdersArray = listsConfirmedOrdersArray;
	}

	protected LinkedList<TableRowData> getListsUnconfirmedOrdersArray() {
		return listsUnconfirmedOrdersArray;
	}

	protected void setListsUnconfirmedOrdersArray(
			LinkedList<TableRowData> listsUnconfirmedOrdersArray) {
		this.listsUnconfirmedOrdersArray = listsUnconfirmedOrdersArray;
	}

	/**
	 * Returns null after resetAllLists until a new table is set.
	 */
	protected String[][] getPaymentDriverArray() {
		return paymentDriverArray;
	}

	protected void setPaymentDriverArray(String[][] paymentDriverArray) {
		this.paymentDriverArray = paymentDriverArray;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}
	
	public boolean isLogError() {
		return logError;
	}

	public void setLogError(boolean logError) {
		this.logError = logError;
	}

	public int getListRowLimit() {
		return listRowLimit;
	}

	public void setListRowLimit(int listRowLimit) {
		this.listRowLimit = listRowLimit;
	}

	public int getListAddLimit() {
		return listAddLimit;
	}

	public void setListAddLimit(int listRowAdd) {
		this.listAddLimit = listRowAdd;
	}

	/**
	 * Like the score and type tables, this reads null after resetAllLists until it is set again.
	 */
	public String[][] getVisitsReasonsArray() {
		return visitsReasonsArray;
	}

	public void setVisitsReasonsArray(String[][] visitsReasonsArray) {
		this.visitsReasonsArray = visitsReasonsArray;
	}

	public String[][] getVisitsScoreArray() {
		return visitsScoreArray;
	}

	public void setVisitsScoreArray(String[][] visitsScoreArray) {
		this.visitsScoreArray = visitsScoreArray;
	}

	public String[][] getVisitsTypeArray() {
		return visitsTypeArray;
	}

	public void setVisitsTypeArray(String[][] visitsTypeArray) {
		this.visitsTypeArray = visitsTypeArray;
	}

	public String[] getVisitsOrderArray() {
		return visitsOrderArray;
	}
	
	public void setVisitsOrderArray(String[] visitsOrderArray) {
		this.visitsOrderArray = visitsOrderArray;
	}

	public int getVisitsShopSelectedRow() {
		return visitsShopSelectedRow;
	}

	public void setVisitsShopSelectedRow(int visitsShopSelectedRow) {
		this.visitsShopSelectedRow = visitsShopSelectedRow;
	}
	
	public LinkedList<TableRowData> getVisitsShopCustomersArray() {
		return visitsShopCustomersArray;
	}

	public void setVisitsShopCustomersArray(LinkedList<TableRowData> visitsShopCustomersArray) {
		this.visitsShopCustomersArray = visitsShopCustomersArray;
	}

	public String getVisitsShopSearch() {
		return visitsShopSearch;
	}

	public void setVisitsShopSearch(String visitsShopSearch) {
		this.visitsShopSearch = visitsShopSearch;
	}

	public boolean isResetVisitsShop() {
		return resetVisitsShop;
	}

	public void setResetVisitsShop(boolean resetVisitsShop) {
		this.resetVisitsShop = resetVisitsShop;
	}

	public String getVisitsArticlesSearch() {
		return visitsArticlesSearch;
	}

	public void setVisitsArticlesSearch(String visitsArticlesSearch) {
		this.visitsArticlesSearch = visitsArticlesSearch;
	}

	public boolean isResetVisitsArticles() {
		return resetVisitsArticles;
	}

	public void setResetVisitsArticles(boolean resetVisitsArticles) {
		this.resetVisitsArticles = resetVisitsArticles;
	}
	
	public boolean isResetVisits() {
		return resetVisits;
	}

	public void setResetVisits(boolean resetVisits) {
		this.resetVisits = resetVisits;
	}
	/**
	 * resetAllLists sets this back to null.
	 */
	public ConcurentArtikalVisits getCurrentVisitsConcurentArticle() {
		return currentVisitsConcurentArticle;
	}

	public void setCurrentVisitsConcurentArticle(ConcurentArtikalVisits currentVisitsConcurentArticle) {
		this.currentVisitsConcurentArticle = currentVisitsConcurentArticle;
	}

	public boolean isCustomerBlock() {
		return customerBlock;
	}

	public void setCustomerBlock(boolean customerBlock) {
		this.customerBlock = customerBlock;
	}

	public boolean isPackagesSizeVisible() {
		return packagesSizeVisible;
	}

	public void setPackagesSizeVisible(boolean packagesSizeVisible) {
		this.packagesSizeVisible = packagesSizeVisible;
	}

	public String getMobileUsername() {
		return mobileUsername;
	}

	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public boolean isGpsFirstTime() {
		return gpsFirstTime;
	}

	public void setGpsFirstTime(boolean gpsFirstTime) {
		this.gpsFirstTime = gpsFirstTime;
	}

	public Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public void setLastKnownLocation(Location lastKnownLocation) {
		this.lastKnownLocation = lastKnownLocation;
	}
	
	public boolean isDefaultGPSLocation() {
		return defaultGPSLocation;
	}

	public void setDefaultGPSLocation(boolean defaultGPSLocation) {
		this.defaultGPSLocation = defaultGPSLocation;
	}

	public PowerManager getPowerManager() {
		return powerManager;
	}

	public void setPowerManager(PowerManager powerManager) {
		this.powerManager = powerManager;
	}

	public PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	public void setWakeLock(PowerManager.WakeLock wakeLock) {
		this.wakeLock = wakeLock;
	}
	
	public long getLastSyncTimeMillis() {
		return lastSyncTimeMillis;
	}

	public void setLastSyncTimeMillis(long lastSyncTimeMillis) {
		this.lastSyncTimeMillis = lastSyncTimeMillis;
	}
	
	public boolean isMenuDarkBackground() {
		return menuDarkBackground;
	}

	public void setMenuDarkBackground(boolean menuDarkBackground) {
		this.menuDarkBackground = menuDarkBackground;
	}

	public String getAplicationType() {
		return aplicationType;
	}

	public boolean isProvjeraGPS() {
		return provjeraGPS;
	}

	public void setProvjeraGPS(boolean provjeraGPS) {
		this.provjeraGPS = provjeraGPS;
	}
	
	public int getPollsModel() {
		return pollsModel;
	}

	public void setPollsModel(int pollsModel) {
		this.pollsModel = pollsModel;
	}
	
	/**
	 * Neither resetLocalVariables nor resetAllLists touches the poll arrays or the current poll,
	 * so they remain after a new bill.
	 */
	public Poll[] getPollsArray() {
		return pollsArray;
	}

	public void setPollsArray(Poll[] pollsArray) {
		this.pollsArray = pollsArray;
	}
	
	public Poll[] getUnconfirmedPollsArray() {
		return unconfirmedPollsArray;
	}

	public void setUnconfirmedPollsArray(Poll[] unconfirmedPollsArray) {
		this.unconfirmedPollsArray = unconfirmedPollsArray;
	}

	public Poll[] getConfirmedPollsArray() {
		return confirmedPollsArray;
	}

	public void setConfirmedPollsArray(Poll[] confirmedPollsArray) {
		this.confirmedPollsArray = confirmedPollsArray;
	}

	public Poll getPoll() {
		return poll;
	}

	public void setPoll(Poll poll) {
		this.poll = poll;
	}

	public int getPhotoSelectedRow() {
		return photoSelectedRow;
	}

	public void setPhotoSelectedRow(int photoSelectedRow) {
		this.photoSelectedRow = photoSelectedRow;
	}

	public int getPhotoDeleteRow() {
		return photoDeleteRow;
	}

	public void setPhotoDeleteRow(int photoDeleteRow) {
		this.photoDeleteRow = photoDeleteRow;
	}
	
	public boolean isNewPhoto() {
		return newPhoto;
	}

	public void setNewPhoto(boolean newPhoto) {
		this.newPhoto = newPhoto;
	}
	
	public int getPollSelectedRow() {
		return pollSelectedRow;
	}

	public void setPollSelectedRow(int pollSelectedRow) {
		this.pollSelectedRow = pollSelectedRow;
	}
	
	public boolean isResetPolls() {
		return resetPolls;
	}

	public void setResetPolls(boolean resetPolls) {
		this.resetPolls = resetPolls;
	}
	
	public boolean isResetNewPoll() {
		return resetNewPoll;
	}

	public void setResetNewPoll(boolean resetNewPoll) {
		this.resetNewPoll = resetNewPoll;
	}
	
	public boolean isResetPhoto() {
		return resetPhoto;
	}

	public void setResetPhoto(boolean resetPhoto) {
		this.resetPhoto = resetPhoto;
	}
	
	public String getCustomerSearch() {
		return customerSearch;
	}

	public void setCustomerSearch(String customerSearch) {
		this.customerSearch = customerSearch;
	}

	public int getCustomersCount() {
		return customersCount;
	}

	public void setCustomersCount(int customersCount) {
		this.customersCount = customersCount;
	}
		
	public int getArticlesSearchLengthLimit() {
		return articlesSearchLengthLimit;
	}

	public void setArticlesSearchLengthLimit(int articlesSearchLengthLimit) {
		this.articlesSearchLengthLimit = articlesSearchLengthLimit;
	}
	
	public int getVisitsCustomersCount() {
		return visitsCustomersCount;
	}

	public void setVisitsCustomersCount(int visitsCustomersCount) {
		this.visitsCustomersCount = visitsCustomersCount;
	}
	
	public int getCustomerSelectedRow() {
		return customerSelectedRow;
	}

	public void setCustomerSelectedRow(int customerSelectedRow) {
		this.customerSelectedRow = customerSelectedRow;
	}

	public Brand getSelectedBrand() {
		return selectedBrand;
	}

	public void setSelectedBrand(Brand selectedBrand) {
		this.selectedBrand = selectedBrand;
	}

	public Category getSelectedCategory() {
		return selectedCategory;
	}

	public void setSelectedCategory(Category selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	public String getArticlesSearch() {
		return articlesSearch;
	}

	public void setArticlesSearch(String articlesSearch) {
		this.articlesSearch = articlesSearch;
	}
	
	public String getAnketaUIzradi() {
		return anketaUIzradi;
	}

	public void setAnketaUIzradi(String anketaUIzradi) {
		this.anketaUIzradi = anketaUIzradi;
	}
	
	public String getAnketaUradjena() {
		return anketaUradjena;
	}

	public void setAnketaUradjena(String anketaUradjena) {
		this.anketaUradjena = anketaUradjena;
	}

	public String getAnketaZavrsena() {
		return anketaZavrsena;
	}

	public void setAnketaZavrsena(String anketaZavrsena) {
		this.anketaZavrsena = anketaZavrsena;
	}

	public long[] getSelectedBrands() {
		return selectedBrands;
	}

	public void setSelectedBrands(long[] selectedBrands) {
		this.selectedBrands = selectedBrands;
	}
	
	public long[] getSelectedGroups() {
		return selectedGroups;
	}

	public void setSelectedGroups(long[] selectedGroups) {
		this.selectedGroups = selectedGroups;
	}

	/**
	 * Appends the given ids after the current ones in a new array: {1, 2} plus {5} gives {1, 2,
	 * 5}, and duplicates are kept. With no selection yet (null), the passed array itself is
	 * stored, so later changes to it show here.
	 */
	public void addSelectedGroups(long[] selectedGroups, String divider) {

		if(this.selectedGroups != null){

			// Sized for both parts. The argument must be non-null on this path, because its length
			// is read.
			long[] helpGroups = new long[this.selectedGroups.length + selectedGroups.length];

			//premijesta parametre u pomocni niz
			for(int i = 0; i < this.selectedGroups.length; i++){
				helpGroups[i] = this.selectedGroups[i];
				helpGroups[i] = this.selectedGroups[i];
			}

			//ubacuje nove elemente ako ih ima
			for(int i = this.selectedGroups.length; i < this.selectedGroups.length + selectedGroups.length; i++){
				// i runs over the tail positions, so i minus the old length indexes the new ids
				// from 0.
				helpGroups[i] = selectedGroups[i - this.selectedGroups.length];
				helpGroups[i] = selectedGroups[i - this.selectedGroups.length];				
			}

			this.selectedGroups = helpGroups;
		}
		else{

			this.selectedGroups = selectedGroups;
		}
	}
	
	/**
	 * Same concatenation as addSelectedGroups, applied to brand ids.
	 */
	public void addSelectedBrands(long[] selectedBrands, String divider) {

		if(this.selectedBrands != null){

			long[] helpBrands = new long[this.selectedBrands.length + selectedBrands.length];

			//premijesta parametre u pomocni niz
			for(int i = 0; i < this.selectedBrands.length; i++){
				helpBrands[i] = this.selectedBrands[i];
				helpBrands[i] = this.selectedBrands[i];
			}

			//ubacuje nove elemente ako ih ima
			for(int i = this.selectedBrands.length; i < this.selectedBrands.length + selectedBrands.length; i++){
				helpBrands[i] = selectedBrands[i - this.selectedBrands.length];
				helpBrands[i] = selectedBrands[i - this.selectedBrands.length];				
			}

			this.selectedBrands = helpBrands;
		}
		else{
			this.selectedBrands = selectedBrands;
		}
	}

	public boolean isCustomerQuantity() {
		return customerQuantity;
	}

	public void setCustomerQuantity(boolean customerQuantity) {
		this.customerQuantity = customerQuantity;
	}
	
	public int getArticleSelectedRow() {
		return articleSelectedRow;
	}

	public void setArticleSelectedRow(int articleSelectedRow) {
		this.articleSelectedRow = articleSelectedRow;
	}
	
	public int getUnconfirmedOrdersSelectedRow() {
		return unconfirmedOrdersSelectedRow;
	}

	public void setUnconfirmedOrdersSelectedRow(int unconfirmedOrdersSelectedRow) {
		this.unconfirmedOrdersSelectedRow = unconfirmedOrdersSelectedRow;
	}

	public int getConfirmedOrdersSelectedRow() {
		return confirmedOrdersSelectedRow;
	}

	public void setConfirmedOrdersSelectedRow(int confirmedOrdersSelectedRow) {
		this.confirmedOrdersSelectedRow = confirmedOrdersSelectedRow;
	}
	
	public long getLoadedUnconfirmedOrder() {
		return loadedUnconfirmedOrder;
	}

	public void setLoadedUnconfirmedOrder(long loadedUnconfirmedOrder) {
		this.loadedUnconfirmedOrder = loadedUnconfirmedOrder;
	}

	public long getLoadedConfirmedOrder() {
		return loadedConfirmedOrder;
	}

	public void setLoadedConfirmedOrder(long loadedConfirmedOrder) {
		this.loadedConfirmedOrder = loadedConfirmedOrder;
	}

	public String getGpsAnketa() {
		return gpsAnketa;
	}

	public void setGpsAnketa(String gpsAnketa) {
		this.gpsAnketa = gpsAnketa;
	}
	
	public String getGpsNarudzba() {
		return gpsNarudzba;
	}

	public void setGpsNarudzba(String gpsNarudzba) {
		this.gpsNarudzba = gpsNarudzba;
	}

	/**
	 * No setter exists; setFirmVariable is the only writer, and only codes 24 and 26 turn it on.
	 */
	public boolean isOperatorBrandLimit() {
		return operatorBrandLimit;
	}

	public int getVisitsArticlesRowCount() {
		return visitsArticlesRowCount;
	}

	public void setVisitsArticlesRowCount(int visitsArticlesRowCount) {
		this.visitsArticlesRowCount = visitsArticlesRowCount;
	}

	public long getVisitsArticleItemId() {
		return visitsArticleItemId;
	}

	public void setVisitsArticleItemId(long visitsArticleItemId) {
		this.visitsArticleItemId = visitsArticleItemId;
	}

	public boolean isPollsEnabled() {
		return pollsEnabled;
	}

	public void setPollsEnabled(boolean pollsEnabled) {
		this.pollsEnabled = pollsEnabled;
	}

	public String getGpsPosjeta() {
		return gpsPosjeta;
	}

	public void setGpsPosjeta(String gpsPosjeta) {
		this.gpsPosjeta = gpsPosjeta;
	}
	
	public int getArticlesCount() {
		return articlesCount;
	}

	public void setArticlesCount(int articlesCount) {
		this.articlesCount = articlesCount;
	}

	public LinkedList<TableRowData> getVisitsArticlesArray() {
		return visitsArticlesArray;
	}

	public void setVisitsArticlesArray(LinkedList<TableRowData> visitsArticlesArray) {
		this.visitsArticlesArray = visitsArticlesArray;
	}

	public Visit getVisit() {
		return visit;
	}

	public void setVisit(Visit visit) {
		this.visit = visit;
	}

	public boolean isResetVisitsList() {
		return resetVisitsList;
	}

	public void setResetVisitsList(boolean resetVisitsList) {
		this.resetVisitsList = resetVisitsList;
	}

	public long getSelectedVisitId() {
		return selectedVisitId;
	}

	public void setSelectedVisitId(long selectedVisitId) {
		this.selectedVisitId = selectedVisitId;
	}

	public int getApplicationVersionNumber() {
		return applicationVersionNumber;
	}

	public void setApplicationVersionNumber(int applicationVersionNumber) {
		this.applicationVersionNumber = applicationVersionNumber;
	}

	public LinkedList<TableRowData> getListsBasesArray() {
		return listsBasesArray;
	}

	public void setListsBasesArray(LinkedList<TableRowData> listsBasesArray) {
		this.listsBasesArray = listsBasesArray;
	}

	/**
	 * Like customerRouteSort just below, this has no setter, so setFirmVariable decides its value.
	 * Only code 24 turns it on.
	 */
	public boolean isCustomerLimit() {
		return customerLimit;
	}

	public boolean isCustomerRouteSort() {
		return customerRouteSort;
	}

	public boolean isReportsEnabled() {
		return reportsEnabled;
	}

	public void setReportsEnabled(boolean reportsEnabled) {
		this.reportsEnabled = reportsEnabled;
	}

	public boolean isResetReportsList() {
		return resetReportsList;
	}

	public void setResetReportsList(boolean resetReportsList) {
		this.resetReportsList = resetReportsList;
	}

	public boolean isResetReport() {
		return resetReport;
	}

	public void setResetReport(boolean resetReport) {
		this.resetReport = resetReport;
	}

	public Report[] getReportsListArray() {
		return reportsListArray;
	}

	public void setReportsListArray(Report[] reportsListArray) {
		this.reportsListArray = reportsListArray;
	}

	public String getOperatorCode() {
		return operatorCode;
	}

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	/**
	 * No setter exists; setFirmVariable turns it on only for codes 24 and 26.
	 */
	public boolean isArticleActionEnabled() {
		return articleActionEnabled;
	}

	public boolean isAkcijaOmogucena() {
		return akcijaOmogucena;
	}

	public void setAkcijaOmogucena(boolean akcijaOmogucena) {
		this.akcijaOmogucena = akcijaOmogucena;
	}

	public int getPaymentDeliveryPlaceSelectedRow() {
		return paymentDeliveryPlaceSelectedRow;
	}

	public void setPaymentDeliveryPlaceSelectedRow(int paymentDeliveryPlaceSelectedRow) {
		this.paymentDeliveryPlaceSelectedRow = paymentDeliveryPlaceSelectedRow;
	}

	public int getPaymentDeliveryPlaceCustomersCount() {
		return paymentDeliveryPlaceCustomersCount;
	}

	public void setPaymentDeliveryPlaceCustomersCount(int paymentDeliveryPlaceCustomersCount) {
		this.paymentDeliveryPlaceCustomersCount = paymentDeliveryPlaceCustomersCount;
	}

	public String getPaymentDeliveryPlaceSearch() {
		return paymentDeliveryPlaceSearch;
	}

	public void setPaymentDeliveryPlaceSearch(String paymentDeliveryPlaceSearch) {
		this.paymentDeliveryPlaceSearch = paymentDeliveryPlaceSearch;
	}

	public LinkedList<TableRowData> getPaymentDeliveryPlaceCustomersArray() {
		return paymentDeliveryPlaceCustomersArray;
	}

	public void setPaymentDeliveryPlaceCustomersArray(LinkedList<TableRowData> paymentDeliveryPlaceCustomersArray) {
		this.paymentDeliveryPlaceCustomersArray = paymentDeliveryPlaceCustomersArray;
	}

	public boolean isResetPaymentDeliveryPlace() {
		return resetPaymentDeliveryPlace;
	}

	public void setResetPaymentDeliveryPlace(boolean resetPaymentDeliveryPlace) {
		this.resetPaymentDeliveryPlace = resetPaymentDeliveryPlace;
	}

	public boolean isBrandDistributionSort() {
		return brandDistributionSort;
	}

	public void setBrandDistributionSort(boolean brandDistributionSort) {
		this.brandDistributionSort = brandDistributionSort;
	}

	public boolean isDiskontOrderPriceLimitEnabled() {
		return diskontOrderPriceLimitEnabled;
	}

	public void setDiskontOrderPriceLimitEnabled(boolean diskontOrderPriceLimitEnabled) {
		this.diskontOrderPriceLimitEnabled = diskontOrderPriceLimitEnabled;
	}

	public int getMaxDiskontOrderPrice() {
		return maxDiskontOrderPrice;
	}

	public void setMaxDiskontOrderPrice(int maxDiskontOrderPrice) {
		this.maxDiskontOrderPrice = maxDiskontOrderPrice;
	}

	public String[][] getSaleDocumentTypeArray() {
		return saleDocumentTypeArray;
	}

	public void setSaleDocumentTypeArray(String[][] saleDocumentTypeArray) {
		this.saleDocumentTypeArray = saleDocumentTypeArray;
	}

	public boolean isKOEnabled() {
		return KOEnabled;
	}

	public void setKOEnabled(boolean koEnabled) {
		KOEnabled = koEnabled;
	}

	public String getDocumentsKO() {
		return documentsKO;
	}

	public void setDocumentsKO(String documentsKO) {
		this.documentsKO = documentsKO;
	}

	public long getKoDocumentId() {
		return koDocumentId;
	}

	public void setKoDocumentId(long koDocumentId) {
		this.koDocumentId = koDocumentId;
	}

	/**
	 * The RM organization and document codes start empty and the matching ids start at -1. No code
	 * here ties a code to its id.
	 */
	public String getRMOrganizationCode() {
		return rmOrganizationCode;
	}

	public void setRMOrganizationCode(String rmOrganizationCode) {
		this.rmOrganizationCode = rmOrganizationCode;
	}
	
	public String getRMDocumentCode() {
		return rmDocumentCode;
	}

	public void setRMDocumentCode(String rmDocumentCode) {
		this.rmDocumentCode = rmDocumentCode;
	}

	public String getIRMDocumentCode() {
		return irmDocumentCode;
	}

	public void setIRMDocumentCode(String irmDocumentCode) {
		this.irmDocumentCode = irmDocumentCode;
	}
	
	public boolean isRMOrderAllowed() {
		return rmOrderAllowed;
	}

	public void setRMOrderAllowed(boolean rmOrderAllowed) {
		this.rmOrderAllowed = rmOrderAllowed;
	}
	
	public long getRMDocumentId() {
		return rmDocumentId;
	}

	public void setRMDocumentId(long rmDocumentId) {
		this.rmDocumentId = rmDocumentId;
	}

	public long getRMOrganizationId() {
		return rmOrganizationId;
	}

	public void setRMOrganizationId(long rmOrganizationId) {
		this.rmOrganizationId = rmOrganizationId;
	}
	
	public long getIRMDocumentId() {
		return irmDocumentId;
	}

	public void setIRMDocumentId(long irmDocumentId) {
		this.irmDocumentId = irmDocumentId;
	}

	/**
	 * Starts as a new Customer, not null, so callers get an object before any visit customer is
	 * set.
	 */
	public Customer getVisitCustomer() {
		return visitCustomer;
	}

	public void setVisitCustomer(Customer visitCustomer) {
		this.visitCustomer = visitCustomer;
	}
	
	/**
	 * setFirmVariable also overwrites this flag, and only code 24 turns it on.
	 */
	public boolean isDeadlineEnabled() {
		return deadlineEnabled;
	}

	public void setDeadlineEnabled(boolean deadlineEnabled) {
		this.deadlineEnabled = deadlineEnabled;
	}
	
	public long getDeadlineDocumentId() {
		return deadlineDocumentId;
	}

	public void setDeadlineDocumentId(long deadlineDocumentId) {
		this.deadlineDocumentId = deadlineDocumentId;
	}
	
	public String getDocumentsDeadline() {
		return documentsDeadline;
	}

	public void setDocumentsDeadline(String documentsDeadline) {
		this.documentsDeadline = documentsDeadline;
	}
	
	public String getRokPotvrdjen() {
		return rokPotvrdjen;
	}

	public void setRokPotvrdjen(String rokPotvrdjen) {
		this.rokPotvrdjen = rokPotvrdjen;
	}

	/**
	 * Starts true, unlike gpsEnabled, and setFirmVariable does not change it.
	 */
	public boolean isGpsOrderEnabled() {
		return gpsOrderEnabled;
	}

	public void setGpsOrderEnabled(boolean gpsOrderEnabled) {
		this.gpsOrderEnabled = gpsOrderEnabled;
	}

	/**
	 * Starts at 0. The setter has no range check, so any int, negative included, is stored as
	 * given.
	 */
	public int getDistantLocationMeters() {
		return distantLocationMeters;
	}

	public void setDistantLocationMeters(int distantLocationMeters) {
		this.distantLocationMeters = distantLocationMeters;
	}
	
}
