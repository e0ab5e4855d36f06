/*
 * Checked exception that carries only a text message, with no cause.
 */
package mpos.mkasa;

public class ArticleException extends Exception{
	
	private static final long serialVersionUID = 1L;

	public ArticleException(String message){
		super(message);
	}

}
