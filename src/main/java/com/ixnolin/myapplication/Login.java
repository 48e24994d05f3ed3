/*
 * Either forwards an already logged-in user straight to Ductulator or shows the login form, whose
 * button posts the typed email and password to the backend. On success, the LoginData in the
 * answer is copied into the "LoginDetails" preferences, the logged-in flag is set, and Ductulator
 * opens in place of this screen. A failure status, an unreadable answer or a network error leaves
 * the user here with a toast.
 */
package com.ixnolin.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * These fields are package-private so the tests can type into and click these views directly.
     */
    EditText email, password;
    Button login;
    TextView register;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This returns before setContentView, so in this case the view fields stay null.
        if (SaveSharedPreference.getLoggedStatus(getApplicationContext())) {
            startActivity(new Intent(Login.this, Ductulator.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Registration.class));
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                callapi(email.getText().toString(), password.getText().toString());
            }
        });
    }

    private void callapi(String em, String pa) {
        // Uri.encode keeps characters such as & or + in the values from breaking the query.
        String url = "http://api.app-backend.example/api/DuctCalc/LoginMep?email=" + Uri.encode(em) + "&password=" + Uri.encode(pa);
        RequestQueue requestQueue = Volley.newRequestQueue(Login.this);
        // Each call builds its own queue and stops it once its single request finishes, so its
        // worker threads do not outlive the request.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is a JSON string whose text is itself a JSON object, so Gson first
                // unwraps the outer string and org.json then parses the inner text.
                String temp = new JsonParser().parse(response).getAsString();
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(temp);
                    // Only a LoginStatus of "1" counts as success; any other value is treated as
                    // wrong credentials.
                    if (object.getString("LoginStatus").equals("1")) {
                        // LoginData's field names are the LoginDetails keys that ProfileActivity reads;
                        // the password is not kept on the phone
                        JSONObject data = object.getJSONObject("LoginData");
                        SharedPreferences.Editor editor = getSharedPreferences("LoginDetails", Context.MODE_PRIVATE).edit();
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            if (!key.equals("User_Pass")) {
                                // getString turns every value into text, so a JSON null is stored
                                // as the string "null" and a number as its digits.
                                editor.putString(key, data.getString(key));
                            }
                        }
                        // commit writes synchronously, so the details are on disk before the flag
                        // is set and the next screen starts.
                        editor.commit();
                        SaveSharedPreference.setLoggedIn(getApplicationContext(), true);
                        startActivity(new Intent(Login.this, Ductulator.class));
                        finish();
                    } else {
                        Toast.makeText(Login.this, "Wrong email or password", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This branch is also reached when LoginStatus or LoginData is missing from
                    // the answer.
                    Toast.makeText(Login.this, "Something went wrong,Try again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "onErrorResponse: " + error);
                progressDialog.dismiss();
                // Any Volley failure, including an HTTP error status or a timeout, gets this same
                // message.
                Toast.makeText(Login.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }
}
