/*
 * Handles the actions of the login screen. login checks the typed code through the application's
 * SqlClass. On success it resets local variables, checks unconfirmed orders and opens the lists
 * activity. logout clears the operator fields, while exit and popupOkButtonClicked close the
 * activity or its popup. Each method catches its own exceptions, logs them and shows them in the
 * activity's popup.
 */
package mpos.mkasa;

import android.content.Intent;

public class LoginControl 
{
	private LoginActivity loginActivity;
	private GlobalVariable globalVariable;
	
	public LoginControl(LoginActivity loginActivity, GlobalVariable globalVariable)
	{
		this.loginActivity = loginActivity;
		this.globalVariable = globalVariable;
	}
	
	public void exit() 
	{
		try {
			loginActivity.finish();
		}catch(Exception e) {
			globalVariable.logException("LoginControl.exit() [1]", e);
			loginActivity.showPopUpMessage(loginActivity.getResources().getString(R.string.error), "LoginControl.exit() [1]: \n" + e.getMessage());
		}
	}
	
	public void login(){
		try{
			// The checks run in order: a start error shows start_error, a log error (set when
			// onResume failed) shows logs_error, and a null GlobalVariable or text gives
			// loginFailed.
			if(!loginActivity.getGlobalApplication().isStartError()){
				if(!globalVariable.isLogError()){
					if(globalVariable!=null){
						if(loginActivity.getPasswordEditText().getText()!=null){
							//dohvat operatera
							if(loginActivity.getGlobalApplication().getSqlClass().checkOperatorCode(loginActivity.getPasswordEditText().getText().toString())){
								loginActivity.getMessageText().setText("");
								globalVariable.resetLocalVariables();
								loginActivity.getGlobalApplication().getSqlClass().checkUnconfirmedOrder();
								
								// The current visit customer is loaded only for firm values 26 and
								// 24.
								if(globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24){
									globalVariable.setVisitCustomer(loginActivity.getGlobalApplication().getSqlClass().selectCurentVisitCustomer(false));
								}
												
								// REORDER_TO_FRONT brings an existing lists activity forward
								// instead of stacking a new one.
								loginActivity.getListsIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);								
								loginActivity.startActivity(loginActivity.getListsIntent());
							
							}else
								loginFailed();
						}else
							loginFailed();
					}else
						loginFailed();
				}else{
					loginActivity.getMessageText().setText(R.string.logs_error);
				}
			}else{
				loginActivity.getMessageText().setText(R.string.start_error);
			}
		}catch (Exception e) {
			globalVariable.logException("LoginControl.login() [1]", e);
			loginActivity.showPopUpMessage(loginActivity.getResources().getString(R.string.error), "LoginControl.login() [1]: \n" + e.getMessage());
		}		
	}

	private void loginFailed(){
		try{
			loginActivity.getPasswordEditText().setText("");
			loginActivity.getMessageText().setText(R.string.loginWrongLoginData);
		}catch(Exception e){
			globalVariable.logException("LoginControl.loginFailed() [1]", e);
			loginActivity.showPopUpMessage(loginActivity.getResources().getString(R.string.error), "LoginControl.loginFailed() [1]: \n" + e.getMessage());
		}
	}

	public void logout(){
		try{
			// -1 and empty strings leave GlobalVariable with no operator until the next successful
			// login.
			globalVariable.setIdSubjektOperater(-1);
			globalVariable.setIdKasaOperater(-1);
			globalVariable.setOperatorNadredjeni(-1);
			globalVariable.setNazivOperatera("");
			globalVariable.setOperatorCode("");
			loginActivity.getMessageText().setText("");
			globalVariable.resetLocalVariables();
		}catch(Exception e){
			globalVariable.logException("LoginControl.logout() [1]", e);
			loginActivity.showPopUpMessage(loginActivity.getResources().getString(R.string.error), "LoginControl.logout() [1]: \n" + e.getMessage());
		}
	}
	
	public void popupOkButtonClicked()
	{
		try {
			loginActivity.getDialog().cancel();
		}catch(Exception e) {
			globalVariable.logException("LoginControl.popupOkButtonClicked() [1]", e);
			loginActivity.showPopUpMessage(loginActivity.getResources().getString(R.string.error), "LoginControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
		}
		
	}
}
