package seltavan.app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.seltavan.R;

/**
 * Asks for the user name and password of an HTTP authentication request of a login page, and
 * hands them to the OK listener together with the host and realm that asked.
 */
public class HttpAuthenticationDialog
{
	private final Context context;
	private final String host;
	private final String realm;
	private OkListener okListener;

	public HttpAuthenticationDialog(Context context, String host, String realm)
	{
		this.context = context;
		this.host = host;
		this.realm = realm;
	}

	public void setOkListener(OkListener okListener)
	{
		this.okListener = okListener;
	}

	public void show()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.http_authentication_dialog, null);
		final EditText usernameView = view.findViewById(R.id.http_authentication_username);
		final EditText passwordView = view.findViewById(R.id.http_authentication_password);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.http_authentication_title, host));
		builder.setMessage(realm);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, (dialog, which) ->
		{
			if (okListener != null)
			{
				okListener.onOk(host, realm, usernameView.getText().toString(), passwordView.getText().toString());
			}
		});
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	public interface OkListener
	{
		void onOk(String host, String realm, String username, String password);
	}
}
