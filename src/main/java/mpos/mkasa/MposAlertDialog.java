/*
 * Thin AlertDialog subclass whose protected constructor only passes the context on.
 */
package mpos.mkasa;

import android.app.AlertDialog;
import android.content.Context;

public class MposAlertDialog extends AlertDialog
{
	protected MposAlertDialog(Context context)
	{
		super(context);
	}
}
