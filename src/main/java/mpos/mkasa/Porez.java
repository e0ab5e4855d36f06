/*
 * Mutable value holder for one tax entry: a tbtg code string plus three doubles named for the
 * rate, the base amount and the tax amount. All four are set together by the constructor and can
 * be replaced one at a time through the matching getters and setters; nothing here checks or
 * recomputes one value from the others.
 */
package mpos.mkasa;

public class Porez {
    private String tbtg;
    private double stopa;
    private double iznosOsnovice;
    private double iznosPoreza;

    public Porez(String tbtg, double stopa, double iznosOsnovice, double iznosPoreza){
        this.tbtg = tbtg;
        this.stopa = stopa;
        this.iznosOsnovice = iznosOsnovice;
        this.iznosPoreza = iznosPoreza;
    }

    public String getTBTG(){
        return tbtg;
    }

    public void setTBTG(String setTBTG){
        this.tbtg = setTBTG;
    }

    public double getStopa(){
        return stopa;
    }

    public void setStopa(double setStopa){
        this.stopa = setStopa;
    }

    public double getIznosOsnovice(){
        return iznosOsnovice;
    }

    public void setIznosOsnovice(double setIznosOsnovice){
        this.iznosOsnovice = setIznosOsnovice;
    }

    public double getIznosPoreza(){
        return iznosPoreza;
    }

    public void setIznosPoreza(double setIznosPoreza){
        this.iznosPoreza = setIznosPoreza;
    }
}
