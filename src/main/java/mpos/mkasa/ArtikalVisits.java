/*
 * Mutable holder for one article: the numeric fields facing, visina, dubina, cijena and
 * pozicijaId, text fields such as sifra, naziv, vpCijena, mpCijena, barCode and zaliha, a few
 * state fields, and a LinkedList of ConcurentArtikalVisits entries. The two value constructors
 * fill different subsets: numeric shelf data in one, text data plus the list in the other.
 * Whatever a constructor skips keeps its field initializer. The copy constructor duplicates every
 * field and gives the copy its own list. Setters store values without checks.
 */
package mpos.mkasa;

import java.util.LinkedList;

public class ArtikalVisits {
	private long artikalId = -10000001L;
	//ovo bi trebao biti ID artikla koji je uneseni
	
	private double facing = 0;
	private double visina = 0;
	private double dubina = 0;
	private double cijena = 0;
	private long pozicijaId = -10000001L;
	private String sifra = "";
	
	/**
	 * Starts as an empty list, so the getter is non-null after the no-arg and numeric
	 * constructors; the text constructor and the setter store whatever reference they get, null
	 * included.
	 */
	private LinkedList<ConcurentArtikalVisits> concurentArtikalVisits = new LinkedList<ConcurentArtikalVisits>();
	//ova lista sadrzi sve konkurentne artikle unesenog artikla
	
	private String naziv = "";
	/**
	 * vpCijena and mpCijena are kept as text, apart from the numeric cijena; nothing here converts
	 * between them.
	 */
	private String vpCijena = "";
	private String mpCijena = "";
	private String barCode = "";
	private String zaliha = "";
	/**
	 * Stays -1 until set; like pozicijaNaziv and evaluated, only the copy constructor and setters
	 * change it.
	 */
	private int pozicijaSpinnera = -1;
	private String pozicijaNaziv = "";
	private String jedinicaMjereSifra = "";
	private boolean evaluated = false;
	
	public ArtikalVisits() {
		super();
	}
	
	/**
	 * Text fields stay empty and the competitor list stays the fresh empty one.
	 */
	public ArtikalVisits(long artikalId, double facing, double visina, double dubina, double cijena, long pozicijaId, String sifra) {
		super();
		this.artikalId = artikalId;
		this.facing = facing;
		this.visina = visina;
		this.dubina = dubina;
		this.cijena = cijena;
		this.pozicijaId = pozicijaId;
		this.sifra = sifra;
	}

	/**
	 * Takes the list by reference, so later changes through either holder show in both; facing,
	 * visina, dubina and cijena stay 0.
	 */
	public ArtikalVisits(long artikalId, String sifra, String naziv, String vpCijena, String mpCijena, String barCode, String zaliha, String jedinicaMjereSifra, LinkedList<ConcurentArtikalVisits> concurentArtikalVisits) {
		super();
		this.artikalId = artikalId;
		this.sifra = sifra;
		this.naziv = naziv;
		this.vpCijena = vpCijena;
		this.mpCijena = mpCijena;
		this.barCode = barCode;
		this.zaliha = zaliha;
		this.jedinicaMjereSifra = jedinicaMjereSifra;
		this.concurentArtikalVisits = concurentArtikalVisits;
		
	}
	
	/**
	 * The list is new, but its ConcurentArtikalVisits elements are the same objects, so changing
	 * an element through the copy also changes the source; a null list in the source makes the
	 * LinkedList constructor throw NullPointerException.
	 */
	public ArtikalVisits(ArtikalVisits artikalVisits){
		this.artikalId = artikalVisits.getArtikalId();
		this.sifra = artikalVisits.getSifra();
		this.facing = artikalVisits.getFacing();
		this.visina = artikalVisits.getVisina();
		this.dubina = artikalVisits.getDubina();
		this.cijena = artikalVisits.getCijena();
		this.pozicijaId = artikalVisits.getPozicijaId();
		this.naziv = artikalVisits.getNaziv();
		this.vpCijena = artikalVisits.getVpCijena();
		this.mpCijena = artikalVisits.getMpCijena();
		this.barCode = artikalVisits.getBarCode();
		this.zaliha = artikalVisits.getZaliha();
		this.concurentArtikalVisits = new LinkedList<ConcurentArtikalVisits>(artikalVisits.getConcurentArtikalVisits());
		this.pozicijaSpinnera = artikalVisits.getPozicijaSpinnera();
		this.pozicijaNaziv = artikalVisits.getPozicijaNaziv();
		this.evaluated = artikalVisits.isEvaluated();
		this.jedinicaMjereSifra = artikalVisits.getJedinicaMjereSifra();
	}

	public void setFacing(double facing) {
		this.facing = facing;
	}

	public double getFacing() {
		return facing;
	}

	public void setVisina(double visina) {
		this.visina = visina;
	}

	public double getVisina() {
		return visina;
	}

	public void setDubina(double dubina) {
		this.dubina = dubina;
	}

	public double getDubina() {
		return dubina;
	}
	
	public void setCijena(double cijena) {
		this.cijena = cijena;
	}

	public double getCijena() {
		return cijena;
	}

	public void setPozicijaId(long pozicijaId) {
		this.pozicijaId = pozicijaId;
	}

	public long getPozicijaId() {
		return pozicijaId;
	}

	public void setArtikalId(long artikalId) {
		this.artikalId = artikalId;
	}

	public long getArtikalId() {
		return artikalId;
	}

	/**
	 * Returns the live list, so adding or removing through it changes this object.
	 */
	public LinkedList<ConcurentArtikalVisits> getConcurentArtikalVisits() {
		return concurentArtikalVisits;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getSifra() {
		return sifra;
	}

	public String getMpCijena() {
		return mpCijena;
	}

	public void setMpCijena(String mpCijena) {
		this.mpCijena = mpCijena;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getVpCijena() {
		return vpCijena;
	}

	public void setVpCijena(String vpCijena) {
		this.vpCijena = vpCijena;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getZaliha() {
		return zaliha;
	}

	public void setZaliha(String zaliha) {
		this.zaliha = zaliha;
	}

	/**
	 * Passing null makes the getter return null and a later copy-constructor call throw.
	 */
	public void setConcurentArtikalVisits(
			LinkedList<ConcurentArtikalVisits> concurentArtikalVisits) {
		this.concurentArtikalVisits = concurentArtikalVisits;
	}

	public int getPozicijaSpinnera() {
		return pozicijaSpinnera;
	}

	public void setPozicijaSpinnera(int pozicijaSpinnera) {
		this.pozicijaSpinnera = pozicijaSpinnera;
	}

	public boolean isEvaluated() {
		return evaluated;
	}

	public void setEvaluated(boolean evaluated) {
		this.evaluated = evaluated;
	}

	public String getPozicijaNaziv() {
		return pozicijaNaziv;
	}

	public void setPozicijaNaziv(String pozicijaNaziv) {
		this.pozicijaNaziv = pozicijaNaziv;
	}
	
	public String getJedinicaMjereSifra() {
		return jedinicaMjereSifra;
	}

	public void setJedinicaMjereSifra(String jedinicaMjereSifra) {
		this.jedinicaMjereSifra = jedinicaMjereSifra;
	}
}
