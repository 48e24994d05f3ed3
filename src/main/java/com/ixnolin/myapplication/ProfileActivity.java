/*
 * Shows the user's profile from the "LoginDetails" preferences, lets them change industry, gender
 * and location through pop-up dialogs and the editable text fields, and posts the result to the
 * backend. The location dialog chains three GET requests: the country list loads first, choosing a
 * country loads its states, and choosing a state loads its cities. The ID lists are kept in fields
 * so spinner positions can be mapped back to server IDs. One shared progress dialog is shown by
 * each request and dismissed in its callbacks. A successful update clears the logged-in flag and
 * sends the user back to the login screen.
 */
package com.ixnolin.myapplication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Spinners of the location dialog. They are reassigned each time that dialog opens, so the
     * country, state and city callbacks fill whichever dialog was opened last.
     */
    Spinner country, state, city;
    TextView name,email;
    private static final String KEY_STATE="state";
    private static final String KEY_CITIES="cities";
    EditText state1,city1,ed_country,indus,gender,phone,designation,company,previouscom,exp;
    Button edit,update;
    ImageView stateedit,genderedit,indusedit;
    /**
     * Shared by the location lookups and the update call; each request shows it and its success or
     * error callback dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Parallel to the spinner contents: arrayList_conID.get(i) is the server ID of the country at
     * position i, and arrayList_stateID does the same for the state spinner. arrayList_country is
     * the country adapter's backing list.
     */
    ArrayList<String> arrayList_stateID, arrayList_conID, arrayList_country;

    /**
     * Fixed choices for the industry dialog; the chosen text is copied into the indus field
     * unchanged.
     */
    String[] industry = {
            "HVAC", "Electrical", "Plumbing", "Water Treatment", "Fire Protection", "IBMS","BIM","Architecture","Software","Others"
    };
    /**
     * Choices offered by the gender dialog, which shares its layout with the industry dialog.
     */
    String[] gender1 = {
            "Female", "Male"
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        name=findViewById(R.id.name);
        email=findViewById(R.id.email);
        indus=findViewById(R.id.indus);
        gender=findViewById(R.id.gender);
        phone=findViewById(R.id.phone);
        state1=findViewById(R.id.state);
        city1=findViewById(R.id.city);
        ed_country=findViewById(R.id.country);
        company=findViewById(R.id.companyname);
        designation=findViewById(R.id.designation);
        previouscom=findViewById(R.id.previouscompany);
        exp=findViewById(R.id.exp);
        edit=findViewById(R.id.edit);
        update=findViewById(R.id.update);
        stateedit=findViewById(R.id.statedit);
        genderedit=findViewById(R.id.genderdit);
        indusedit=findViewById(R.id.indusedit);
        arrayList_country = new ArrayList<>();  // Country name
        arrayList_conID = new ArrayList<>();    // Country ID
        arrayList_stateID = new ArrayList<>();  // State ID
        progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setMessage("Please Wait...");

        // Each value defaults to an empty string when its key is missing. EmployeeID and
        // User_Email are captured here and sent with the update, while the other values are read
        // back from the screen at update time.
        SharedPreferences sharedPreferences =getSharedPreferences("LoginDetails",MODE_PRIVATE);
        final String EmployeeID = sharedPreferences.getString("EmployeeID", "");
        final String First_Name = sharedPreferences.getString("First_Name", "");
        final String Last_Name = sharedPreferences.getString("Last_Name", "");
        final String User_Email = sharedPreferences.getString("User_Email", "");
        final String Industry = sharedPreferences.getString("Industry", "");
        final String Gender = sharedPreferences.getString("Gender", "");
        final String Phone_No = sharedPreferences.getString("Phone_No", "");
        final String State = sharedPreferences.getString("State", "");
        final String City = sharedPreferences.getString("City", "");
        final String Country = sharedPreferences.getString("Country", "");
        final String Image = sharedPreferences.getString("image", "");
        final String CompanyName = sharedPreferences.getString("CompanyName", "");
        final String Designation = sharedPreferences.getString("Designation", "");
        final String PreviousCompany = sharedPreferences.getString("PreviousCompany", "");
        final String Experience = sharedPreferences.getString("Experience", "");



        // With both name parts missing this shows a single space.
        name.setText(First_Name+" "+Last_Name);
        email.setText(User_Email);
        indus.setText(Industry);
        gender.setText(Gender);
        phone.setText(Phone_No);
        state1.setText(State);
        city1.setText(City);
        ed_country.setText(Country);

        // Company Name
        if(CompanyName.equals("null"))
        {
            // A stored literal text "null" counts as no value, so the field stays empty and shows
            // a prompt. The same rule applies to designation, previous company and experience
            // below.
            company.setHint("Write Company name");
        }else {
            company.setText(CompanyName);
        }

        // Designation
        if(Designation.equals("null"))
        {
            designation.setHint("Write Designation");
        }else {
            designation.setText(Designation);
        }

        // PreviousCompany
        if(PreviousCompany.equals("null"))
        {
            previouscom.setHint("PreviousCompany");
        }else {
            previouscom.setText(PreviousCompany);
        }
        // Experience
        if(Experience.equals("null"))
        {
            exp.setHint("Write Experience");
        }else {
            exp.setText(Experience);
        }


      // Opens a dialog with a spinner of the industry list. OK copies the current choice into the
      // indus field and Cancel closes without change; nothing is sent until Update is pressed.
      indusedit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              final Dialog dialog = new Dialog(ProfileActivity.this);
              dialog.setContentView(R.layout.genindus_editlayout);
              dialog.setTitle("Title...");

              final Spinner spin_indus = dialog.findViewById(R.id.spin);

              Button ok,cancel;
              ok=dialog.findViewById(R.id.ok);
              cancel=dialog.findViewById(R.id.cancel);

              ArrayAdapter<String> aa = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, industry);
              aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              spin_indus.setAdapter(aa);

              cancel.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                  }
              });
              ok.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // The spinner starts at its first item, so pressing OK without touching it
                      // picks "HVAC".
                      String Industry=spin_indus.getSelectedItem().toString();
                      indus.setText(Industry);
                      dialog.dismiss();
                  }
              });

              dialog.show();

          }
      });

      genderedit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              // Same dialog layout and spinner ID as the industry editor, filled with the gender
              // choices instead.
              final Dialog dialog = new Dialog(ProfileActivity.this);
              dialog.setContentView(R.layout.genindus_editlayout);
              dialog.setTitle("Title...");
              final Spinner spin_gender = dialog.findViewById(R.id.spin);

              Button ok,cancel;
              ok=dialog.findViewById(R.id.ok);
              cancel=dialog.findViewById(R.id.cancel);

              ArrayAdapter<String> aa = new ArrayAdapter<String>(ProfileActivity.this, android.R.layout.simple_spinner_item, gender1);
              aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              spin_gender.setAdapter(aa);

              cancel.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                  }
              });
              ok.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      String gender=spin_gender.getSelectedItem().toString();
                      // The local variable shadows the field, so the field is reached through
                      // ProfileActivity.this.
                      ProfileActivity.this.gender.setText(gender);
                      dialog.dismiss();
                  }
              });

              dialog.show();


          }
      });


        stateedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap, so the country list is fetched again every
                // time.
                final Dialog dialog = new Dialog(ProfileActivity.this);
                dialog.setContentView(R.layout.profile_editlayout);
                dialog.setTitle("Title...");

                country = dialog.findViewById(R.id.country);
                state = dialog.findViewById(R.id.state);
                city = dialog.findViewById(R.id.city);
                // Must follow the three findViewById calls, because the response callbacks set
                // adapters on these fields.
                CallCountryAPI();
                Button ok,cancel;
                ok=dialog.findViewById(R.id.ok);
                cancel=dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the three names are copied out; the country and state IDs stay in
                        // the lists and are not sent with the update.
                        String City = city.getSelectedItem().toString();
                        String State = state.getSelectedItem().toString();
                        String Country = country.getSelectedItem().toString();
                        ed_country.setText(Country);
                        state1.setText(State);
                        city1.setText(City);
                        dialog.dismiss();
                    }
                });





                dialog.show();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlocks the free-text fields and the Update button and disables Edit. Industry,
                // gender and location are changed through their dialogs instead.
                phone.setEnabled(true);
                company.setEnabled(true);
                designation.setEnabled(true);
                previouscom.setEnabled(true);
                exp.setEnabled(true);
                update.setEnabled(true);
                edit.setEnabled(false);
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Update proceeds only if gender, state and city are non-empty and the phone
                // matches Registration.PHONE_PATTERN. Industry and the company, designation and
                // experience fields are sent with whatever they hold, including empty text.
                if (!gender.getText().toString().isEmpty()&& phone.getText().toString().matches(Registration.PHONE_PATTERN)&& !state1.getText().toString().isEmpty()&& !city1.getText().toString().isEmpty()) {

                    // Dismissed by the update request's callbacks.
                    progressDialog.show();

                    updateProfileAPI(EmployeeID, User_Email);

                } else {
                    Toast.makeText(ProfileActivity.this, " Can't Update", Toast.LENGTH_SHORT).show();

                }


            }
        });

// Flags the phone field whenever its text stops matching the same pattern the Update check uses;
// only afterTextChanged does any work.
phone.addTextChangedListener(new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        if (!(phone.getText().toString().matches(Registration.PHONE_PATTERN))) {

            phone.setError("InValid");

        }
    }
});


    }

    /**
     * Sends each profile field as a query parameter of a POST to UpdateProfile. The employee ID
     * and email come from the stored login details and the rest from the current screen; the image
     * parameter goes out empty.
     */
    private void updateProfileAPI( String EmployeeID, String User_Email) {

        // Values are encoded so that characters like '&' or '=' cannot alter the query
        String url ="http://api.backend.example/api/DuctCalc/UpdateProfile" +
                "?EmployeeId=" + Uri.encode(EmployeeID) +
                "&Email=" + Uri.encode(User_Email) +
                "&Industry=" + Uri.encode(indus.getText().toString()) +
                "&Gender=" + Uri.encode(gender.getText().toString()) +
                "&Phone_No=" + Uri.encode(phone.getText().toString()) +
                "&State=" + Uri.encode(state1.getText().toString()) +
                "&City=" + Uri.encode(city1.getText().toString()) +
                "&CompanyName="+ Uri.encode(company.getText().toString())+
                "&Designation="+ Uri.encode(designation.getText().toString()) +
                "&PreviousCompany=" +Uri.encode(previouscom.getText().toString()) +
                "&Experience="+Uri.encode(exp.getText().toString())+
                "&image=" + ""+
                "&country="+Uri.encode(ed_country.getText().toString());

        // Each call builds its own queue and stops it once its request finishes, so no queue
        // outlives its request.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is a JSON string whose content is itself JSON: Gson unwraps the
                        // string, then JSONObject parses the inner text.
                        JsonElement jsonElement = new JsonParser().parse(response);
                        String data = jsonElement.getAsString();
                        Log.e("response", "onResponse: " + data);
                        try {
                            // Closed before parsing, so the dialog goes away whatever the reply
                            // holds.
                            progressDialog.dismiss();

                            JSONObject jsonObject = new JSONObject(data);
                            String UpdateStatus = jsonObject.getString("UpdateStatus");
                            // Only status "1" counts as success; any other value closes the
                            // progress dialog without showing a message.
                            if (UpdateStatus.equals("1")) {
                                Toast.makeText(ProfileActivity.this, "Updated Successfully,You have to logged in again", Toast.LENGTH_SHORT).show();
                                // The logged-in flag is cleared before Login opens, and finish
                                // removes this screen so Back does not return to it.
                                SaveSharedPreference.setLoggedIn(getApplicationContext(), false);
                                startActivity(new Intent(getApplicationContext(), Login.class));
                                finish();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error ends here and is reported to the user as a
                        // connection problem.
                        progressDialog.dismiss();
                        Toast.makeText(ProfileActivity.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();

                    }
                }

        );

        queue.add(request);
    }



    /**
     * Loads the country list into the location dialog's country spinner and links a country choice
     * to the state lookup.
     */
    private void CallCountryAPI() {
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String url = "http://api.backend.example/api/AppTrack/CountryList";
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonElement jsonElement = new JsonParser().parse(response);
                        String data = jsonElement.getAsString();
                        Log.e("response", "onResponse: " + data);
                        // Both lists are cleared before filling, so reopening the dialog does not
                        // duplicate countries and positions stay aligned with IDs.
                        arrayList_conID.clear();
                        arrayList_country.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Countries sit in an array keyed "Name", each item carrying its own
                            // "Name" and "ID".
                            JSONArray jsonArray = jsonObject.getJSONArray("Name");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String Country = jsonObject1.getString("Name");
                                String ID = jsonObject1.getString("ID");
                                arrayList_conID.add(ID);
                                arrayList_country.add(Country);
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }


                        // This also runs after a parse error, in which case the spinner gets
                        // whatever entries were read before the failure.
                        ArrayAdapter<String> country_name = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, arrayList_country);
                        country_name.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        country.setAdapter(country_name);
                        // Preselects position 100 of the country list.
                        country.setSelection(100);

                        // Select Country
                        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // A position maps straight to the ID list because both lists were
                                // filled in the same loop.
                                String countryID = arrayList_conID.get(position);
                                progressDialog.dismiss();
                                callStateAPI(countryID);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", "onErrorResponse: " + error);
                        Toast.makeText(ProfileActivity.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

        );
        // 6000 ms timeout per attempt, with Volley's default retry count and backoff multiplier;
        // the state and city requests use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Loads the states of one country ID. Names go into a list local to this call, and IDs go into
     * the shared arrayList_stateID.
     */
    private void callStateAPI(String countryID) {
        progressDialog.show();
        String url = "http://api.backend.example/api/AppTrack/StateList?CountryId=" + countryID;
        final ArrayList<String> arrayList_state = new ArrayList<>();

        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonElement jsonElement = new JsonParser().parse(response);
                        String data = jsonElement.getAsString();
                        Log.e("response", "onResponse: " + data);
                        // Only the IDs are cleared here; names use a fresh local list on each
                        // call.
                        arrayList_stateID.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray jsonArray = jsonObject.getJSONArray("State");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String name = jsonObject1.getString("Name");
                                String ID = jsonObject1.getString("ID");
                                arrayList_stateID.add(ID);
                                arrayList_state.add(name);
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();

                        }

                        ArrayAdapter<String> state_adapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, arrayList_state);
                        state_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        state.setAdapter(state_adapter);
                        // Preselects index 9 when there are more than nine states, otherwise the
                        // first: 12 states select the tenth entry, 5 states select the first.
                        state.setSelection(arrayList_state.size() > 9 ? 9 : 0);
                        progressDialog.dismiss();
                        // Choosing a state starts the city request for its ID, so each state
                        // change refreshes the city spinner.
                        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    String stateID = arrayList_stateID.get(position);

                                    callCityAPI(stateID);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ProfileActivity.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

        );

        request.setRetryPolicy(new DefaultRetryPolicy(6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Loads city names for one state ID. Unlike countries and states, no city IDs are kept, since
     * only the name is copied out when OK is pressed.
     */
    private void callCityAPI(String stateID) {
        progressDialog.show();
        String url = "http://api.backend.example/api/AppTrack/CityList?StateId=" + stateID;
        final ArrayList<String> arrayList_city = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonElement jsonElement = new JsonParser().parse(response);
                        String data = jsonElement.getAsString();
                        Log.e("response", "onResponse: " + data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray jsonArray = jsonObject.getJSONArray("City");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String city = jsonObject1.getString("Name");
                                arrayList_city.add(city);
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        ArrayAdapter<String> city_adapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, arrayList_city);
                        city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        city.setAdapter(city_adapter);
                        // Preselects the second city when there are at least two: 3 cities select
                        // index 1, 1 city selects index 0.
                        city.setSelection(arrayList_city.size() > 1 ? 1 : 0);
                        progressDialog.dismiss();
                        // The listener does nothing; the city is read from the spinner only when
                        // OK is pressed.
                        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ProfileActivity.this, "Poor Internet Connection", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

        );
        request.setRetryPolicy(new DefaultRetryPolicy(6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }


}
