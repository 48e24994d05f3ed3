/*
 * Sizes air ducts from SI input by converting the fields to other units, posting them to a remote
 * calculator with Volley, and converting the answer back into the same fields. Text watchers
 * record which field was edited last: flag tracks velocity, friction or diameter, and
 * textchangeflag tracks height or width. The two click handlers read these flags to pick a
 * calculation. The calculate button feeds call_API, whose response refills the inputs, the aspect
 * ratio, the pressure drop and a RecyclerView of candidate sizes. The side button feeds
 * calluserductapi, which derives the other side of a rectangle. Each request runs on its own
 * queue, which is stopped once that request finishes.
 */
package com.ixnolin.myapplication;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SI_Fragment extends Fragment {
    /**
     * These input fields are read to build requests and are also overwritten by responses, and any
     * setText on a watched field fires its watcher just like typing does.
     */
    EditText userwidth, userheight, ductlength1, friction1,velocity1, presdrop, dia1, cfm1, aspectratio;
    Button btn_calc, userduct;
    ProgressDialog progressDialog;
    /**
     * flag picks the calculation: it is 0 before any edit, 1 after a velocity edit, 2 after a
     * friction edit and 3 after a diameter edit, and the last edit wins. textchangeflag is 1 after
     * a height edit and 2 after a width edit. userductflag records which side calluserductapi was
     * given, so its response knows which field to fill.
     */
    private int flag = 0, userductflag = 0, textchangeflag = 0;
    private AdView adView;
    AdRequest adRequest;
    RecyclerView mRecyclerView;
    View view;
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_si_, container, false);

        cfm1 = view.findViewById(R.id.cfm);
        ductlength1 = view.findViewById(R.id.ductlength);
        velocity1 = view.findViewById(R.id.velocity);
        dia1 = view.findViewById(R.id.dia);
        friction1 = view.findViewById(R.id.friction);
        btn_calc = view.findViewById(R.id.btn);
        aspectratio = view.findViewById(R.id.ratio);
        userheight = view.findViewById(R.id.height);
        userwidth = view.findViewById(R.id.width);
        userduct = view.findViewById(R.id.userduct);
        // One dialog is shared by every calculate branch. It is shown before the inputs are
        // parsed, and it is dismissed on a parse failure, a parsed response, a JSON failure or a
        // network error.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Calculating...");

        // Starts the ads SDK with the app id resource and loads one banner; the lifecycle
        // overrides below pause, resume and destroy it.
        MobileAds.initialize(getContext(),getString(R.string.adID));
        adView = view.findViewById(R.id.ad_view);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mRecyclerView = view.findViewById(R.id.recyclerview);
        presdrop = view.findViewById(R.id.pres);

        // Any change to height, including one made by a response, makes height the side that the
        // next side request sends.
        userheight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textchangeflag = 1;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Any change to width, including one made by a response, makes width the side that the
        // next side request sends.
        userwidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textchangeflag = 2;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        userduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userwidthstr = userwidth.getText().toString();
                String userheightstr = userheight.getText().toString();
                // Converts the metric diameter to inches with two decimals and a point, as the
                // service expects. An empty or non-numeric diameter or side makes no request.
                try {
                String diainch =String.format(Locale.US, "%.2f", Double.parseDouble(dia1.getText().toString()) / 25.4);

                // Width was edited last, so width is sent and the response fills height. Example:
                // width 500 mm and diameter 254 mm send PWidth_Height=19.69 and pDia=10.00.
                if(textchangeflag == 2)
                {
                    userductflag = 1;
                    calluserductapi(userwidthstr,diainch);
                }
                else if(textchangeflag == 1)
                {
                    userductflag = 2;
                    calluserductapi(userheightstr,diainch);

                }
                else
                {
                    // Neither side has been edited yet, so only a log line is written.
                    Log.e("Constraints", "onClick: invalid" );
                }
                } catch (NumberFormatException e) {
                    Log.e("Constraints", "onClick: " + e);
                }
            }
        });
        // The diameter, velocity and friction watchers all overwrite the one shared flag, so only
        // the most recent of those edits decides the branch.
        dia1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                flag = 3;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        velocity1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                flag = 1;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        friction1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                flag = 2;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Hides the keyboard. Any failure, such as getCurrentFocus returning null when
                    // no view has focus, is ignored so that the calculation still runs.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e)
                {
                }
                String f = friction1.getText().toString();
                String d = ductlength1.getText().toString();
                // The pressure drop shown locally is friction multiplied by the entered duct
                // length, formatted to two decimals. Velocity and diameter need no friction, so an
                // empty field only clears it; the response sets it again.
                try {
                // Example: friction 0.82 and length 10 show 8.20.
                String data= new DecimalFormat("0.00").format(Double.parseDouble(f)*Double.parseDouble(d));
                presdrop.setText(data);
                } catch (NumberFormatException e) {
                    presdrop.setText("");
                }
                // A field that the chosen branch needs, left empty, makes no request
                try {
                // SI inputs are converted to the imperial units the service expects
                if(flag == 1 )
                {
                    // Velocity branch. Duct length must also parse here, so an empty length blocks
                    // this request even though velocity and airflow are filled.
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    double c = Double.parseDouble(cfm1.getText().toString());
                    Double d1=Double.parseDouble(ductlength1.getText().toString());
                    double v1 = Double.parseDouble(velocity1.getText().toString());
                    // Example: velocity 5 is sent as 5 × 3.28 × 60, about 984, with keyFlag=1;
                    // airflow is divided by 1.7 in every branch.
                    double cfm2= (c/1.7);
                    double velocity2 = (v1*3.28)*60;
                    call_API(flag,cfm2,velocity2);

                }
                else if(flag == 2 || flag == 0)
                {
                    // Friction branch, also taken when nothing has been edited yet; in that case
                    // flag is still 0 and keyFlag=0 is sent.
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    double c = Double.parseDouble(cfm1.getText().toString());
                    Double d1 = Double.parseDouble(ductlength1.getText().toString());
                    double fs = Double.parseDouble(friction1.getText().toString());
                    double cfm3= (c / 1.7);
                    // Example: friction 8.16195 becomes 8.16195 × 100 / 816.195 = 1.0.
                    double f3= (fs*100)/816.195;
                    call_API(flag,cfm3,f3);
                }
                else
                {
                    // Diameter branch (flag 3). Duct length is not parsed here, so it may be left
                    // empty. Example: 254 mm becomes 10.0 inches.
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    double c =Double.parseDouble(cfm1.getText().toString());
                    Double diamm = Double.parseDouble(dia1.getText().toString());
                    double cfm4= (c / 1.7);
                    double diainch = diamm/25.4;
                    call_API(flag,cfm4,diainch);

                }
                } catch (NumberFormatException e) {
                    // Dismisses the dialog that the chosen branch showed before its parse failed.
                    progressDialog.dismiss();
                }
            }
        });
        return view;
    }

    /**
     * The ad view follows the fragment lifecycle: it is paused before super.onPause, resumed after
     * super.onResume and destroyed before super.onDestroy.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Asks the service for the missing side of a rectangular duct, given one side (sent in inches,
     * the answer converted back to mm) and the diameter in inches. The first parameter carries the
     * width or the height in mm, depending on userductflag.
     */
    private void calluserductapi(String side, String diainch) {
        // The side is parsed while this URL is built, so an invalid side throws here, before
        // anything is queued, and the click handler's catch handles it.
        String url = "http://api.ductservice.example/api/DuctCalc/CalculateDuctulatorUser?PWidth_Height="+String.format(Locale.US, "%.2f", Double.parseDouble(side) / 25.4)+"&pDia="+diainch;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonParser jsonParser = new JsonParser();
                // The body is a JSON string literal that holds JSON text, so getAsString unwraps
                // it and JSONObject then parses the text a second time.
                JsonElement jsonElement = jsonParser.parse(response);
                String data = jsonElement.getAsString();
                Log.e("response", "onResponse: " + data );
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Data comes back in inches and is converted to mm. Example: 9.84 becomes
                    // 249.94.
                    String value = String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("Data")) * 25.4);

                    // Width was given, so height is filled. Because setText fires the height
                    // watcher, textchangeflag becomes 1 and the next side request sends height.
                    if(userductflag == 1)
                    {
                        userheight.setText(value);
                        // The aspect ratio is always the larger side over the smaller, so it is at
                        // least 1. Example: width 500 and height 250.00 show 2.00.
                        if (Double.valueOf(side)>Double.valueOf(value))
                        {
                            double ratio = Double.valueOf(side)/Double.valueOf(value);
                            aspectratio.setText(String.format("%.2f",ratio));
                        }
                        else
                        {
                            double ratio = Double.valueOf(value)/Double.valueOf(side);
                            aspectratio.setText(String.format("%.2f",ratio));
                        }

                    }
                    else
                    {
                        // Height was given, so width is filled, which fires the width watcher and
                        // sets textchangeflag to 2.
                        userwidth.setText(value);
                        if (Double.valueOf(value)>Double.valueOf(side))
                        {
                            double ratio = Double.valueOf(value)/Double.valueOf(side);
                            aspectratio.setText(String.format("%.2f",ratio));
                        }
                        else
                        {
                            double ratio = Double.valueOf(side)/Double.valueOf(value);
                            aspectratio.setText(String.format("%.2f",ratio));
                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                    // Malformed JSON or a non-numeric Data value only prints a stack trace, and no
                    // field is changed.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Side requests never show the progress dialog, so this handler only shows a
                // toast.
                Toast.makeText(getContext(), "Network problem", Toast.LENGTH_SHORT).show();
            }
        });

        // A new queue is created for each request. The finished listener stops the queue once this
        // request completes, whether it succeeded or failed.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }


    /**
     * Stores the flag before building the URL, so the keyFlag query parameter always matches the
     * branch that computed value1 and value2. Duct length is fixed at 100 in the request, and the
     * displayed pressure drop is the returned friction over the entered length.
     */
    private void call_API(int flaginput, double value1, double value2) {

        flag = flaginput;
        // The doubles are appended with Double's default toString, so they are not rounded to two
        // decimals the way the side request's values are.
        String url = "http://api.ductservice.example/Api/DuctCalc/CalculateDuctulator?keyFlag="+flag+"&duct_cfm="+value1+"&value2="+value2+"&duct_length=100";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement = jsonParser.parse(response);
                        // Unwraps the body in the same way as the side request: first as a JSON
                        // string, then as an object.
                        String data = jsonElement.getAsString();
                        Log.e("response", "onResponse: " + data );
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("DuctulatorData");
                            String prdia = jsonObject1.getString("PrDia");
                            String prcfm = jsonObject1.getString("PrDuctCFM");
                            String prlength = jsonObject1.getString("PrDuctLength");
                            String prfriction = jsonObject1.getString("PrFriction");
                            String prprdrop = jsonObject1.getString("PrPressureDrop");
                            String prvelocity = jsonObject1.getString("PrVelocity");

                            // Each result is converted back to SI by inverting the request
                            // factors: 25.4 for diameter, 1.7 for airflow, 816.1952/100 for
                            // friction, and 196.8, which is 3.28 × 60, for velocity. Example: a
                            // returned velocity of 984 shows 5.00.
                            Double prdiamm=Double.valueOf(prdia)*25.4;
                            Double cfmdata=Double.valueOf(prcfm)*1.7;
                            Double ductlength=(Double.valueOf(prlength))/3.28;
                            Double convertedfriction=(Double.valueOf(prfriction)*816.1952)/100;
                            Double ps=ductlength*convertedfriction;
                            Double velocityapi= Double.valueOf(prvelocity)/196.8;

                            cfm1.setText(String.format(Locale.US, "%.2f",cfmdata));
                            // Diameter, velocity and friction are set in this order and each fires
                            // its watcher, so flag ends at 2. The next calculation then takes the
                            // friction branch unless the user edits another field.
                            dia1.setText(String.format(Locale.US, "%.2f",prdiamm));
                            velocity1.setText(String.format(Locale.US, "%.2f",velocityapi));
                            friction1.setText(String.format(Locale.US, "%.2f",convertedfriction));


                            ArrayList<String> prductsizeinc = new ArrayList<>();
                            // In the inch sizes, entries that are the text "null" are skipped, and
                            // the list keeps the order of the response.
                            JSONArray prductsizes = jsonObject1.getJSONArray("PrDuctSizesInch");
                            for (int j=0; j< prductsizes.length(); j++)
                            {
                                String sizes = prductsizes.getString(j);
                                prductsizeinc.removeAll(Arrays.asList(null,""));
                                if (!sizes.equals("null"))
                                {
                                    prductsizeinc.add(sizes);
                                    Log.e("data", "onResponse: "+sizes );
                                }

                            }


                            ArrayList<String> prductratios = new ArrayList<>();
                            JSONArray prratios = jsonObject1.getJSONArray("PrDuctRatios");
                            // A ratio strictly between 3 and 4 is written to the aspect ratio
                            // field, and when several qualify the last one wins. Example: 2.5,
                            // 3.2, 3.6 shows 3.6. Every entry except "null" is kept for the list.
                            for (int pr=0; pr< prratios.length(); pr++)
                            {
                                String calc = prratios.getString(pr);
                                prductratios.removeAll(Arrays.asList(null,""));
                                if (!calc.equals("") && !calc.equals("null"))
                                {
                                    double value = Double.parseDouble(calc);
                                    if (value>3 && value<4)
                                    {
                                        Log.e("value", "onResponse: "+value );
                                        aspectratio.setText(String.valueOf(value));
                                    }
                                }
                                if (!calc.equals("null"))
                                {
                                    prductratios.add(calc);
                                    Log.e("data", "onResponse: "+calc);
                                }

                            }


                            ArrayList<String> ductsizesmm = new ArrayList<>();
                            JSONArray prductsizesmm = jsonObject1.getJSONArray("PrDuctSizesMM");
                            for (int dds=0; dds< prductsizesmm.length(); dds++)
                            {
                                String sizemm = prductsizesmm.getString(dds);
                                ductsizesmm.removeAll(Arrays.asList(null,""));
                                // Each mm size is split on "x". Two parts make the inner loop run
                                // once, and "null" or a size without "x" skips the loop. Example:
                                // "300x1000" gives a ratio of 3.33, so width gets 1000.0 and
                                // height gets 300.0, which leaves textchangeflag at 1.
                                String[] splitdata = sizemm.split("x");
                                for (int i=1; i<splitdata.length; i++)
                                {
                                    Log.e("splitdata", "onResponse: "+ splitdata[0] + splitdata[1] );
                                    double width =Double.parseDouble(splitdata[0]);
                                    double height = Double.parseDouble(splitdata[1]);
                                   double ratio = height/width;
                                    Log.e("output", "onResponse: "+ ratio );
                                    if (ratio>3 && ratio<4)
                                    {
                                        userwidth.setText(String.valueOf(height));
                                        userheight.setText(String.valueOf(width));
                                    }
                                }
                                if (!sizemm.equals("null"))
                                {
                                    ductsizesmm.add(sizemm);
                                    Log.e("data", "onResponse: "+sizemm);
                                }

                            }
                            // The dialog is dismissed and the list is shown before the pressure
                            // drop is computed, so an empty duct length only leaves the pressure
                            // drop unset through the catch.
                            progressDialog.dismiss();
                            callAdapter(prductratios,prductsizeinc,ductsizesmm);
                            // Pressure drop is the converted friction times the entered length.
                            // Example: 1.5 and 20 give 30.00.
                            presdrop.setText(new DecimalFormat("0.00").format(convertedfriction*Double.parseDouble(ductlength1.getText().toString())));

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog must be dismissed here as well, or it would stay up, since it
                        // cannot be cancelled.
                        progressDialog.dismiss();
                        Log.e("error", "onErrorResponse: "+error );
                        Toast.makeText(getContext(), "Network problem", Toast.LENGTH_SHORT).show();
                    }
                });

                RequestQueue requestQueue = Volley.newRequestQueue(getContext());
                requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
                requestQueue.add(stringRequest);
            }


    /**
     * Each response builds a fresh adapter from the three lists, replacing whatever list was shown
     * before, and the layout manager is set again each time.
     */
    private void callAdapter(ArrayList<String> prductratios, ArrayList<String> prductsizeinc, ArrayList<String> ductsizesmm) {
        RecyclerviewAdapter recyclerviewAdapter = new RecyclerviewAdapter(getContext(),prductratios,prductsizeinc,ductsizesmm);
        mRecyclerView.setAdapter(recyclerviewAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


}
