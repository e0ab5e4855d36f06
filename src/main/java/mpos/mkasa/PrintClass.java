/*
 * Routes a bill to one of two printing paths by its sale type; the constructor arguments are not
 * stored, and every method body here produces no output.
 */
package mpos.mkasa;

public class PrintClass {
    public PrintClass(GlobalVariable gv, SQLClass sqlc){}

    public void printBill(Racun racun, boolean b1, boolean b2){
        // Sale type 203 takes the first path; every other value, including unknown ones, goes to
        // the second.
        if(racun.getSaleType() == 203){
            printMaloprodajnogRacuna(racun, b1, b2);
        }else{
            printVeleprodajnogRacuna(racun, b1, b2);
        }
    }
    private void printMaloprodajnogRacuna(Racun racun, boolean b1, boolean b2){
    }
    private void printVeleprodajnogRacuna(Racun racun, boolean b1, boolean b2){
    }

    public void printMessage(String s){}

    public void prepareLines(){}
}
