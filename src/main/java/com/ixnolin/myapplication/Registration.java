/*
 * Android sign-up screen that collects a new user's details and posts them to a web backend. On
 * creation it wires the views and fills the industry and gender lists from fixed arrays. It then
 * requests the country list. Choosing a country loads its states, and choosing a state loads its
 * cities, so the three location lists fill through chained Volley GET requests. The register
 * button is usable only while the terms box is ticked; it validates the form and submits it. On
 * success, the returned profile is saved to the "LoginDetails" preferences and the next screen
 * opens, with one progress dialog shared by every request.
 */
package com.ixnolin.myapplication;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AppCompatActivity {
    EditText name,lastname,phone,email;
    TextInputEditText password;
    Spinner city,state,indus,gender,country;
    ProgressDialog progressDialog;
    Button register;
    private static final String KEY_CITIES = "cities";
    private static final String KEY_STATE = "state";
    /**
     * Ten digits whose first digit is 7, 8 or 9: "9876543210" matches, "6123456789" fails on the
     * first digit and "987654321" fails on length.
     */
    static final String PHONE_PATTERN = "^[7-9][0-9]{9}$";
    TextView tc;
    /**
     * arrayList_country and arrayList_conID are filled in the same loop, so index i of one is the
     * name and of the other the ID of the same country; arrayList_stateID lines up with positions
     * in the state spinner in the same way.
     */
    ArrayList<String> arrayList_country, arrayList_conID, arrayList_stateID ;

    /**
     * Shown in the industry spinner; the selected text itself is what gets sent on registration.
     */
    String[] industry = new String[]{"HVAC","Electrical","Plumbing","Water Treatment","Fire Protection","IBMS","BIM","Architecture","Software","Others"};
    String[] gender1 = new String[]{"Female","Male"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        indus =  findViewById(R.id.spinner);
        gender =  findViewById(R.id.gender);
        email=findViewById(R.id.email);
        password=findViewById(R.id.pass);
        phone=findViewById(R.id.phone);
        lastname=findViewById(R.id.lastname);
        name=findViewById(R.id.firstname);
        register=findViewById(R.id.register);
        country=findViewById(R.id.country);
        state=findViewById(R.id.state);
        city=findViewById(R.id.city);
        tc=findViewById(R.id.tnc1);
        arrayList_country = new ArrayList<>();
        arrayList_conID = new ArrayList<>();
        arrayList_stateID = new ArrayList<>();

        // One dialog is shared by the country, state, city and registration calls; each shows it
        // on start and dismisses it on response or error.
        progressDialog=new ProgressDialog(this);

        tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tncPage();
            }
        });
        // The register button is only usable once the terms are accepted
        CheckBox c=findViewById(R.id.tnc);
        // Ticking restores the drawable background, and unticking switches to the accent colour,
        // so the button's look follows whether it can be pressed.
        c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    register.setClickable(true);
                    register.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        register.setBackground(getDrawable(R.drawable.background_file));
                    }

                } else {
                    register.setClickable(false);
                    register.setEnabled(false);
                    register.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
            }
        });

        // Starts the location chain; the industry and gender adapters below are set right away and
        // do not wait for the network.
        countryAPI();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, industry);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gender1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        gender.setAdapter(adapter1);
        indus.setAdapter(adapter);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            // Only sets the error when the number does not match; the submit handler checks the
            // pattern again on its own, so this is a hint while typing, not the gate.
            @Override
            public void afterTextChanged(Editable editable) {
                String ph= phone.getText().toString();
                if (!ph.matches(PHONE_PATTERN)){
                    phone.setError("InValid");
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String na=name.getText().toString();
                String la=lastname.getText().toString();
                // A list that failed to load has nothing selected, which counts as empty
                String cn=Objects.toString(country.getSelectedItem(), "");
                String ci=Objects.toString(city.getSelectedItem(), "");
                String st=Objects.toString(state.getSelectedItem(), "");
                String ph=phone.getText().toString();
                String em=email.getText().toString();
                String pa=password.getText().toString();
                // The industry and gender spinners use non-empty fixed arrays, so a selection
                // exists and toString is called on a real item.
                String in=indus.getSelectedItem().toString();

                String ge=gender.getSelectedItem().toString();
                // The dialog is shown before validation, which is why the failing branch below
                // must dismiss it again.
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();

              // The phone must match the full pattern, while each other field in this test only
              // has to be non-empty; an email is accepted on content alone.
              if (na.isEmpty()||la.isEmpty()||ci.isEmpty()||st.isEmpty()||pa.isEmpty()||!ph.matches(PHONE_PATTERN)||em.isEmpty()||in.isEmpty()||ge.isEmpty()){
                  Toast.makeText(Registration.this, "please enter data", Toast.LENGTH_SHORT).show();
                  progressDialog.dismiss();
              }else{
                  // Argument order matters: callapi takes the country last, after gender.
                  callapi(na,la,ci,st,ph,em,pa,in,ge,cn);
              }
            }
        });
    }

    /**
     * Loads the country list into the country spinner and sets up the listener that drives the
     * state load.
     */
    private void countryAPI() {
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        RequestQueue queue = Volley.newRequestQueue(this);
        // Each call builds its own queue; this listener stops it once the request finishes, either
        // on success or on error, so the queue's threads do not outlive the request.
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.app-backend.example/api/AppTrack/CountryList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is a JSON string literal that itself holds serialized JSON;
                        // Gson's getAsString unwraps it so org.json can parse the inner text. A
                        // body that is not such a literal throws here, outside the try, so the
                        // JSONException catch does not handle it.
                        String temp = new JsonParser().parse(response).getAsString();
                        Log.e("response", "onResponse: "+temp);
                        try {
                            JSONObject obj;
                            obj = new JSONObject(temp);
                            // Countries sit under the key "Name", and each element carries its own
                            // "Name" and "ID".
                            JSONArray jsonArray = obj.getJSONArray("Name");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object=(JSONObject) jsonArray.get(i);
                                String name=object.getString("Name");
                                String id=object.getString("ID");
                                // Both lists are appended in the same iteration so that a spinner
                                // position can look up its ID.
                                arrayList_conID.add(id);
                                arrayList_country.add(name);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // The adapter is built even after a parse failure, holding whatever
                        // entries were added before the exception.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                (Registration.this, android.R.layout.simple_spinner_item, arrayList_country);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        country.setAdapter(adapter);
                        // The listener is attached after this call, but the spinner still reports
                        // its selection when it lays out, so onItemSelected fires for the
                        // preselected country and starts the state load without user action.
                        country.setSelection(100);
                        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The position is valid for arrayList_conID because it was filled
                                // in step with the list backing this adapter.
                                String Id=arrayList_conID.get(position);
                                progressDialog.dismiss();
                                StateAPI(Id);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "onErrorResponse: "+error);
                Toast.makeText(Registration.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fetches the states of the given country ID, rebuilds the state spinner, and wires it to load
     * cities.
     */
    private void StateAPI(String Id){
        progressDialog.show();
        String url="http://api.app-backend.example/api/AppTrack/StateList?CountryId="+Id;
        // A new list for each call, so a new adapter replaces the old one instead of adding
        // entries to it.
        ArrayList<String> arrayList_state = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String temp = new JsonParser().parse(response).getAsString();
                        Log.e("response", "onResponse: " + temp);
                        // IDs must line up with the freshly loaded state list
                        arrayList_stateID.clear();
                        try {
                            JSONObject obj;
                            obj = new JSONObject(temp);
                            // States sit under the key "State", each with "Name" and "ID".
                            JSONArray jsonArray = obj.getJSONArray("State");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object=(JSONObject) jsonArray.get(i);
                                String name=object.getString("Name");
                                String id=object.getString("ID");
                                arrayList_stateID.add(id);
                                arrayList_state.add(name);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                (Registration.this, android.R.layout.simple_spinner_item, arrayList_state);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        state.setAdapter(adapter);
                        // Preselects the tenth state when there are more than nine, otherwise the
                        // first; for 12 states the index is 9, and for 5 it is 0.
                        state.setSelection(arrayList_state.size() > 9 ? 9 : 0);
                        progressDialog.dismiss();
                        // As with countries, the initial selection reports through this listener,
                        // so the city load starts for the preselected state.
                        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Looks up the ID by position, which relies on arrayList_stateID
                                // being cleared and refilled with this same response.
                                String Id=arrayList_stateID.get(position);
                                CityAPI(Id);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Registration.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Fetches the cities of the given state ID; only names are kept because the city is submitted
     * by name and nothing further chains from it.
     */
    private void CityAPI(String Id) {
        progressDialog.show();
        String url="http://api.app-backend.example/api/AppTrack/CityList?StateId="+Id;
        ArrayList<String> arrayList_city = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String temp = new JsonParser().parse(response).getAsString();
                        Log.e("response", "onResponse: " + temp);
                        try {
                            JSONObject obj;
                            obj = new JSONObject(temp);
                            // Cities sit under the key "City"; only each element's "Name" is read.
                            JSONArray jsonArray = obj.getJSONArray("City");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                String name = object.getString("Name");
                                arrayList_city.add(name);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                (Registration.this, android.R.layout.simple_spinner_item, arrayList_city);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        city.setAdapter(adapter);
                        // Preselects the second city when there is more than one, otherwise the
                        // first; 3 cities give index 1, and 1 city gives 0.
                        city.setSelection(arrayList_city.size() > 1 ? 1 : 0);
                        progressDialog.dismiss();
                        // The listener does nothing; the chosen city is read with getSelectedItem
                        // when the form is submitted.
                        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Registration.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Opens the terms PDF through an ACTION_VIEW intent; if no installed app handles it,
     * startActivity throws ActivityNotFoundException.
     */
    public void tncPage() {
        Uri uri = Uri.parse("http://api.app-backend.example/Terms_and_Conditions.pdf");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);

    }

    /**
     * Sends every field as a query parameter on the URL of a POST with no body, then handles the
     * status the server returns.
     */
    private void callapi(final String na, final String la, final String ci, final String st, final String ph,
                          final String em, final String pa, final String in, final String ge, String cn) {
        // Uri.encode escapes each value so it cannot break the query: a name like "a&b" becomes
        // "a%26b" and stays one parameter.
        String url="http://api.app-backend.example/api/DuctCalc/RegistrationMep?firstname="+Uri.encode(na)+"&Lastname="+Uri.encode(la)+"&phoneno="+Uri.encode(ph)
                +"&gender="+Uri.encode(ge)+"&email="+Uri.encode(em)+"&password="+Uri.encode(pa)+"&industry="+Uri.encode(in)+"&city="+Uri.encode(ci)+"&state="+Uri.encode(st)+"&Image=&userid=1003&country="+Uri.encode(cn);

        // Masks the password before logging. The replaced text includes the trailing "&" of the
        // next parameter, so a password "p@ss", sent as "p%40ss", is logged as
        // "&password=***&industry=...".
        Log.e("url", "callapi: "+url.replace("&password="+Uri.encode(pa)+"&", "&password=***&"));
        RequestQueue requestQueue= Volley.newRequestQueue(Registration.this);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same unwrapping of a JSON string literal as in the lookup calls.
                String temp = new JsonParser().parse(response).getAsString();
                Log.e("response", "onResponse received");
                try {
                    JSONObject object=new JSONObject(temp);
                    // A status of "1" means the account was created, and "Email already exist"
                    // means the address is taken; these two strings are the only values handled.
                    String status=object.getString("RegistrationStatus");
                    if (status.equals("1")){
                        Toast.makeText(Registration.this, "Successfully registered", Toast.LENGTH_SHORT).show();
                        // Any key missing from RegistrationData throws JSONException; the catch
                        // below then shows the error toast after the success toast, and nothing
                        // gets saved.
                        JSONObject object1=object.getJSONObject("RegistrationData");
                        String employeeID=object1.getString("EmployeeID");
                        String fname=object1.getString("First_Name");
                        String lname=object1.getString("Last_Name");
                        String email=object1.getString("User_Email");
                        // The value is read and discarded, yet the key still has to be present or
                        // parsing fails.
                        object1.getString("User_Pass");
                        String indus=object1.getString("Industry");
                        String gender=object1.getString("Gender");
                        String phone=object1.getString("Phone_No");
                        String state=object1.getString("State");
                        String city=object1.getString("City");
                        String image=object1.getString("image");
                        object1.getString("UserId");
                        String CompanyName=object1.getString("CompanyName");
                        String Designation=object1.getString("Designation");
                        String PreviousCompany=object1.getString("PreviousCompany");
                        String Experience=object1.getString("Experience");

                        // The profile is saved in the private "LoginDetails" preferences file
                        // under the same key names the server used.
                        SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("LoginDetails",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("EmployeeID",employeeID);
                        editor.putString("First_Name",fname);
                        editor.putString("Last_Name",lname);
                        editor.putString("User_Email",email);
                        // The password is not kept on the phone
                        editor.remove("User_Pass");
                        editor.putString("Industry",indus);
                        editor.putString("Gender",gender);
                        editor.putString("Phone_No",phone);
                        editor.putString("State",state);
                        editor.putString("City",city);
                        editor.putString("image",image);
                        editor.putString("First_Name",fname);
                        editor.putString("CompanyName",CompanyName);
                        editor.putString("Designation",Designation);
                        editor.putString("PreviousCompany",PreviousCompany);
                        editor.putString("Experience",Experience);
                        // commit writes synchronously, so the values are stored before the next
                        // screen starts and can read them.
                        editor.commit();
                        // The next screen opens without finishing this one, so it stays on the
                        // back stack.
                        Intent intent=new Intent(Registration.this,Ductulator.class);
                        startActivity(intent);
                        progressDialog.dismiss();
                    }
                    else if (status.equals("Email already exist")){
                        Toast.makeText(Registration.this, "Email Already Exist", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Registration.this, "Something went wrong,Try again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               progressDialog.dismiss();
               Toast.makeText(Registration.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // No retry policy is set here, unlike the lookup calls, so Volley's default timeout and
        // retry count apply to registration.
        requestQueue.add(stringRequest);


    }

}
