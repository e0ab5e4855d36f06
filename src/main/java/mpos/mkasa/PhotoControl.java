/*
 * Holds the logic of the photo screen, working on the views of a PhotoActivity and on shared state
 * in GlobalVariable: the current poll's appPhotosList, the selected row index, and the newPhoto
 * and resetPhoto flags. On each resume the views are first cleared when resetPhoto is set, then
 * filled from the selected photo and shown read-only or editable by poll status. Save writes the
 * edited name and description to the database and to the AppPhoto, while delete and the back key
 * remove a photo still flagged new. Actions that leave the screen start NewPollActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, and errors are logged and shown in the activity's popup.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;

public class PhotoControl 
{
	private PhotoActivity photoActivity;
	private GlobalVariable globalVariable;
	/**
	 * Height in pixels for the text rows; replaced in loadPhotoAttributes by 0.2 of densityDpi
	 * before it is used.
	 */
	private int rowHeight = 100;
	
	public PhotoControl(PhotoActivity photoActivity, GlobalVariable globalVariable)
	{
		this.photoActivity = photoActivity;
		this.globalVariable = globalVariable;
	}

	protected void onResume() 
	{
		try
		{
			// resetLocalVariables returns true only after calling loadPhotoAttributes itself, so
			// this branch keeps the views from loading twice.
			if (!resetLocalVariables())
			{
				loadPhotoAttributes();
			}
		}
		catch (Exception e) 
        {
			globalVariable.logException("PhotoControl.onResume() [1]" , e);
        	photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.onResume() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Fills the screen from the photo at the selected row. Status ANKETA_ZAKLJUCENA (2) puts name
	 * and description in the disabled read-only fields with only Back visible; ANKETA_U_IZRADI (0)
	 * and ANKETA_URADJENA (1) use the editable fields with Save and Delete; any other status
	 * changes no visibility. With no valid selection the user goes back to NewPollActivity.
	 */
	private void loadPhotoAttributes()
	{
		try 
	    {
			// The header gets " - " and the customer name only when the customer is valid.
			if(globalVariable.getRacun().getCustomer().isValid())
			{
				photoActivity.getPhotoMainTextView().setText(photoActivity.getResources().getString(R.string.photo_main)+" - "+globalVariable.getRacun().getCustomer().getName());
			}
			else
			{
				photoActivity.getPhotoMainTextView().setText(photoActivity.getResources().getString(R.string.photo_main));
			}
			AppPhoto appPhoto = null;
			
	    	// Example: densityDpi 240 gives rowHeight 48, so each button below gets width (int)(48
	    	// * 3.5) = 168.
	    	rowHeight = (int)( photoActivity.getDip() * 0.2);
	    	// With three photos, rows 0 to 2 load; -1, as left by save and delete, or 3 leaves
	    	// appPhoto null.
	    	if( globalVariable.getPhotoSelectedRow() >= 0 && globalVariable.getPhotoSelectedRow() < globalVariable.getPoll().getAppPhotosList().size())
			{
				appPhoto = globalVariable.getPoll().getAppPhotosList().get(globalVariable.getPhotoSelectedRow());
			}
	    	
	    	if(appPhoto != null)
			{
	    		// The code read from the ACTIVITY extra is passed with the photo to fetch its
	    		// stored image.
	    		Bitmap theImage = photoActivity.getGlobalApplication().getSqlClass().getImageBlob(appPhoto, photoActivity.getAcitivtyCalled());
		    	photoActivity.getPhotoImageView().setImageBitmap(theImage);
		    	photoActivity.getPhotoNameReadOnlyEditText().setHeight(rowHeight);
		    	photoActivity.getPhotoNameReadOnlyEditText().setHeight(rowHeight);
		    	photoActivity.getPhotoNameEditText().setHeight(rowHeight);
		    	photoActivity.getPhotoDescriptionReadOnlyEditText().setHeight(rowHeight);
		    	photoActivity.getPhotoDescriptionReadOnlyEditText().setHeight(rowHeight);
		    	photoActivity.getPhotoDescriptionEditText().setHeight(rowHeight);
		    	
		    	photoActivity.getSavePhotoButton().setWidth((int)(rowHeight * 3.5));
		    	photoActivity.getDeletePhotoButton().setWidth((int)(rowHeight * 3.5));
		    	photoActivity.getBackPhotoButton().setWidth((int)(rowHeight * 3.5));
		    	
	    		if(globalVariable.getPoll().getStatus() == Poll.ANKETA_ZAKLJUCENA)
			    {
			    	photoActivity.getSavePhotoButton().setVisibility(Button.INVISIBLE);
			    	photoActivity.getDeletePhotoButton().setVisibility(Button.INVISIBLE);
			    	photoActivity.getBackPhotoButton().setVisibility(Button.VISIBLE);
			    	
			    	photoActivity.getPhotoNameReadOnlyEditText().setText(appPhoto.getName());
			    	photoActivity.getPhotoNameReadOnlyEditText().setEnabled(false);
			    	photoActivity.getPhotoNameEditText().setVisibility(EditText.GONE);
			    	
			    	photoActivity.getPhotoDescriptionReadOnlyEditText().setText(appPhoto.getDescription());
			    	photoActivity.getPhotoDescriptionReadOnlyEditText().setEnabled(false);
			    	photoActivity.getPhotoDescriptionEditText().setVisibility(EditText.GONE);
			    }
			    else if(globalVariable.getPoll().getStatus() == Poll.ANKETA_U_IZRADI || globalVariable.getPoll().getStatus() == Poll.ANKETA_URADJENA)
			    {
			    	photoActivity.getSavePhotoButton().setVisibility(Button.VISIBLE);
			    	photoActivity.getDeletePhotoButton().setVisibility(Button.VISIBLE);
			    	photoActivity.getBackPhotoButton().setVisibility(Button.INVISIBLE);
			    	
			    	photoActivity.getPhotoNameEditText().setText(appPhoto.getName());
			    	photoActivity.getPhotoNameReadOnlyEditText().setVisibility(EditText.GONE);
			    	
			    	photoActivity.getPhotoDescriptionEditText().setText(appPhoto.getDescription());
			    	photoActivity.getPhotoDescriptionReadOnlyEditText().setVisibility(EditText.GONE);
			    }
			}
	    	else
	    	{    		
		    	// No photo is selected, so the screen returns to NewPollActivity instead of
		    	// showing empty fields.
		    	photoActivity.getNewPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	photoActivity.startActivity(photoActivity.getNewPollIntent());
	    	}  
		}
		catch(SQLException e) 
	    {
	        // android.database.SQLException must be caught before the general handler, as Java
	        // requires for the narrower type; the tag [1] tells database failures apart from
	        // others tagged [2].
	        globalVariable.logException("PhotoControl.loadPhotoAttributes() [1]", e);
	        photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.loadPhotoAttributes() [1]: \n" + e.getMessage());
	    }
	    catch(Exception e) 
	    {
	    	globalVariable.logException("PhotoControl.loadPhotoAttributes() [2]", e);
	    	photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.loadPhotoAttributes() [2]: \n" + e.getMessage());
	    }
	}
	
	public void popupOkButtonClicked() 
	{
		try 
        {
        	// Closes the shared popup built in PhotoActivity.createPopupDialog.
        	photoActivity.getDialog().cancel();	
		} 
        catch (Exception e) 
        {
            globalVariable.logException("PhotoControl.popupOkButtonClicked() [1]", e);
            photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
        }
	}
	
	/**
	 * Only a photo flagged new is removed, first from the database by id and then from
	 * appPhotosList; otherwise the photo stays and only the selection is cleared. Both paths leave
	 * the row at -1 and return to NewPollActivity, and neither changes the newPhoto flag.
	 */
	protected void deletePhotoButtonActionPerformed()
    {
		try 
        {
			if (globalVariable.isNewPhoto())
			{
				// The photo is read before removal, and the index is cleared only after remove so
				// it still points at this photo; an out-of-range row makes get throw and ends in
				// the error popup.
				AppPhoto appPhoto = globalVariable.getPoll().getAppPhotosList().get(globalVariable.getPhotoSelectedRow());
				photoActivity.getGlobalApplication().getSqlClass().deletePhoto(appPhoto.getId());
				globalVariable.getPoll().getAppPhotosList().remove(globalVariable.getPhotoSelectedRow());
				globalVariable.setPhotoSelectedRow(-1);
				photoActivity.getNewPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				photoActivity.startActivity(photoActivity.getNewPollIntent());
		    	
			}
			else
			{
				globalVariable.setPhotoSelectedRow(-1);
				photoActivity.getNewPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				photoActivity.startActivity(photoActivity.getNewPollIntent());
			}
		}
		catch (Exception e) 
        {
            globalVariable.logException("PhotoControl.deletePhotoButtonActionPerformed() [1]", e);
            photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.deletePhotoButtonActionPerformed() [1]: \n" + e.getMessage());
        }
    }
	
	/**
	 * Saves the edited name and description of the selected photo, requiring a non-empty name once
	 * apostrophes are stripped.
	 */
	protected void savePhotoButtonActionPerformed()
    {
    	try 
        {
    		String newName = photoActivity.getPhotoNameEditText().getText().toString();
    		String newDescription = photoActivity.getPhotoDescriptionEditText().getText().toString();
    		// Every apostrophe is removed, so "it's" becomes "its"; a name made only of
    		// apostrophes ends up empty and is refused below.
    		newName = newName.replaceAll("'", "");
    		newDescription= newDescription.replaceAll("'", "");
    		// The type is always written as -1, both to the database and to the AppPhoto.
    		Long subCategoryId = Long.parseLong("-1");
	    	if (newName != null && newName.length() > 0)
	        {
	    		AppPhoto appPhoto = globalVariable.getPoll().getAppPhotosList().get(globalVariable.getPhotoSelectedRow());	    		
	    		// The database row is updated first; if that throws, the AppPhoto in memory keeps
	    		// its old values.
	    		photoActivity.getGlobalApplication().getSqlClass().updatePhotoAttribute(appPhoto.getId(), newName, subCategoryId, newDescription);
	    		appPhoto.setName(newName);
	    		appPhoto.setType(subCategoryId);
	    		appPhoto.setDescription(newDescription);
	    		globalVariable.setPhotoSelectedRow(-1);
	    		photoActivity.getNewPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	photoActivity.startActivity(photoActivity.getNewPollIntent());
	        	// Once newPhoto is cleared, a later back press no longer deletes this photo.
	        	globalVariable.setNewPhoto(false);
	        }
	        else
	        {
	        	// Empty name: message08 is shown, nothing is written and the screen stays open.
	        	photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.message),photoActivity.getResources().getString(R.string.message08));
	        }
		}
		catch (Exception e) 
        {
            globalVariable.logException("PhotoControl.savePhotoButtonActionPerformed() [1]", e);
            photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.savePhotoButtonActionPerformed() [1]: \n" + e.getMessage());
        }
    }
	
	/**
	 * Acts only while resetPhoto is set: empties the four text fields, the image and the header,
	 * reloads from the selected photo, clears the flag and returns true; otherwise it changes
	 * nothing and returns false.
	 */
	public boolean resetLocalVariables()
    {
		boolean retus = false;
    	try 
        {	
	    	if(globalVariable.isResetPhoto())
	        {
	    		photoActivity.getPhotoNameEditText().setText("");
	    		photoActivity.getPhotoDescriptionEditText().setText("");
	    		photoActivity.getPhotoNameReadOnlyEditText().setText("");
	    		photoActivity.getPhotoDescriptionReadOnlyEditText().setText("");
	    		photoActivity.getPhotoImageView().setImageBitmap(null);
	    		photoActivity.getPhotoMainTextView().setText(photoActivity.getResources().getString(R.string.photo_main));
	    		loadPhotoAttributes();
	    		// Cleared after loading, so the next resume fills the views without emptying them
	    		// first.
	    		globalVariable.setResetPhoto(false);
	    		retus = true;
	        }
		}
		catch (Exception e) 
        {
            globalVariable.logException("PhotoControl.resetLocalVariables() [1]", e);
            photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.resetLocalVariables() [1]: \n" + e.getMessage());
        }
    	return retus;
    }
	
	/**
	 * Leaves the selection and the newPhoto flag unchanged and only returns to NewPollActivity.
	 */
	protected void backPhotoButtonActionPerformed()
    {
    	try 
        {    
    		photoActivity.getNewPollIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	photoActivity.startActivity(photoActivity.getNewPollIntent());  
		}
		catch (Exception e) 
        {
            globalVariable.logException("PhotoControl.backPhotoButtonActionPerformed() [1]", e);
            photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.backPhotoButtonActionPerformed() [1]: \n" + e.getMessage());
        }
    }
	
	/**
	 * Discards a photo still flagged new, from the database and from appPhotosList, when the
	 * selected row is in range; the row index and the newPhoto flag stay as they are.
	 * resetLocalVariables runs in either case.
	 */
	protected void onBackPressed()
    {
    	try 
        {    
			if(globalVariable.isNewPhoto() && globalVariable.getPhotoSelectedRow() >= 0 && globalVariable.getPhotoSelectedRow() < globalVariable.getPoll().getAppPhotosList().size())
			{
				AppPhoto appPhoto = globalVariable.getPoll().getAppPhotosList().get(globalVariable.getPhotoSelectedRow());				
				photoActivity.getGlobalApplication().getSqlClass().deletePhoto(appPhoto.getId());
				globalVariable.getPoll().getAppPhotosList().remove(globalVariable.getPhotoSelectedRow());
			}
			resetLocalVariables();
		}
		catch (Exception e) 
        {
            globalVariable.logException("PhotoControl.onBackPressed() [1]", e);
            photoActivity.showPopUpMessage(photoActivity.getResources().getString(R.string.error),"PhotoControl.onBackPressed() [1]: \n" + e.getMessage());
        }
    }

}
