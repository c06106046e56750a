/*
 * Shows the login form, sends the entered credentials to LoginService and, on success, stores them
 * and moves on to the department screen. onStart clears the form and builds a fresh LoginService
 * configured from the stored server settings, so a click needs onStart to have run first. A click
 * logs in at once when this fragment's database is open; otherwise it asks MainActivity to open
 * it, and setLocalDatabase then logs in. The outcome arrives in the listener callbacks: a session
 * means success, and anything else shows the error text.
 */
package de.garvetix.demo.reinigung.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.garvetix.demo.reinigung.API.Service;
import de.garvetix.demo.reinigung.MainActivity;
import de.garvetix.demo.reinigung.R;
import de.garvetix.demo.reinigung.Webservice.LoginService;
import de.garvetix.localdatabase.Fragment.BaseDatabaseFragment;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Webservice;
import de.garvetix.webservice.WebserviceListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginFragment extends BaseDatabaseFragment implements WebserviceListener, View.OnClickListener {

    private LoginService loginService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button loginButton = view.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MainActivity) getContext()).setTitle("Demo-Reinigungskontrolle");

        TextView errorMessage = getView().findViewById(R.id.textViewLoginError);
        errorMessage.setVisibility(View.GONE);
        EditText userEditText = getView().findViewById(R.id.editTextUsername);
        userEditText.setText("");
        userEditText.requestFocus();
        EditText passwordEditText = getView().findViewById(R.id.editTextPassword);
        passwordEditText.setText("");

        loginService = new LoginService(this);
        _prepareService(loginService);
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * when MD5 is unavailable.
     */
    private String _md5(String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for(int i=0;i<messageDigest.length;i++) {
                // Each byte is masked to 0–255 and ORed with 0x100 to force three hex digits, of
                // which the last two are kept: byte 0x0A gives "10a", then "0a".
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1,3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }

    @Override
    public void setLocalDatabase(LocalDatabase localDatabase) {
        super.setLocalDatabase(localDatabase);
        // Logs in as soon as the database arrives, which completes a click that first had to open
        // it.
        performLogin();
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getContext();
        // A missing and a closed database both go through MainActivity; a failed open shows a
        // toast and no login is sent.
        if(_getLocalDatabase() == null || !_getLocalDatabase().isOpen()) {
            mainActivity.requestDatabase(this);
            if(!mainActivity.openDatabase()) {
                Toast.makeText(getContext(), "Login konnte nicht durchgeführt werden da die Datenbank nicht geöffnet werden konnte.", Toast.LENGTH_SHORT).show();
            }
        } else {
            performLogin();
        }
    }

    private void performLogin() {
        Button loginButton = getView().findViewById(R.id.btnLogin);
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
        EditText userEditText = getView().findViewById(R.id.editTextUsername);
        EditText passwordEditText = getView().findViewById(R.id.editTextPassword);
        String password = passwordEditText.getText().toString();
        loginService.login(userEditText.getText().toString(), password);
    }

    /**
     * Copies the server settings from the "reinigung_settings" preferences onto a service:
     * protocol (default http), host, port and site name. A stored port wins. Without one, the
     * stored protocol picks the default: "https" gives "443", "http" gives "80", and any other
     * protocol gets none.
     */
    protected void _prepareService(Service service) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        service.setProtocol(sharedPreferences.getString("api_protocol", "http"));
        service.setSiteUrl(sharedPreferences.getString("api_hostname", ""));
        String port = "";
        if(sharedPreferences.getString("api_port", "").equals("")) {
            if(sharedPreferences.getString("api_protocol", "").equals("http")) {
                port = "80";
            } else if(sharedPreferences.getString("api_protocol", "").equals("https")) {
                port = "443";
            }
        } else {
            port = sharedPreferences.getString("api_port", "");
        }
        service.setSitePort(port);
        service.setSiteName(sharedPreferences.getString("api_system_name", ""));
    }

    @Override
    public void onRequestComplete(Webservice webservice, String actionTag) {
        // Success is judged by whether the service now holds a session, not by the request
        // completing.
        if(loginService.getSession() != null) {
            EditText userEditText = getView().findViewById(R.id.editTextUsername);
            EditText passwordEditText = getView().findViewById(R.id.editTextPassword);
            String password = passwordEditText.getText().toString();
            String name = userEditText.getText().toString();

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString("isGuest", "false");
            sharedPreferencesEditor.putString("api_username", name);
            sharedPreferencesEditor.putString("api_password", password);
            // commit writes the preferences before the screen changes.
            sharedPreferencesEditor.commit();

            MainActivity context = (MainActivity) getContext();
            // The name is also kept in this fragment's arguments under "user", the key
            // LocationFragment passes to the entry activity.
            getArguments().putSerializable("user", name);
            context.showDepartmentFragment();
        } else {
            TextView errorMessage = getView().findViewById(R.id.textViewLoginError);
            errorMessage.setVisibility(View.VISIBLE);
            // A completed request without a session leaves "Guest" as the user in the arguments.
            getArguments().putSerializable("user", "Guest");
        }
    }

    @Override
    public void onRequestError(Webservice webservice, String actionTag, ErrorObject error, int responseCode) {
        TextView errorMessage = getView().findViewById(R.id.textViewLoginError);
        errorMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestError(Webservice webservice, String actionTag, Throwable exception) {
        TextView errorMessage = getView().findViewById(R.id.textViewLoginError);
        errorMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestCanceled(Webservice webservice) {

    }

    public String getSubTitle() {
        return "Anmeldung";
    }
}
