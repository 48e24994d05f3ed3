/*
 * Fragment for a duct calculator: it reads airflow (cfm), duct length, velocity, diameter and
 * friction, posts them to a remote calculation service with Volley, and writes the returned values
 * back into the fields and a list of duct sizes. Text watchers record which field was edited last.
 * That choice decides which value call_API sends and which side calluserductapi sends.
 * userductflag tells the side response which field to fill. Pressure drop is friction times length
 * over 100, worked out locally before the request and again from the returned friction. An
 * interstitial ad is loaded at creation, then shown by a Handler 20 seconds after onStart and
 * every 60 seconds after that until onStop.
 */
package com.ixnolin.myapplication;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PI_Fragment extends Fragment {

    EditText cfm1,ductlength1,velocity1,dia1,friction1;
    EditText presdrop, aspectratio;
    EditText userwidth,userheight;
    Button btn_calc;
    Button userduct;
    RecyclerView mRecyclerView;
    ProgressDialog progressDialog;
    View view;
    Button Redirect;
    /**
     * Selects the input the main calculation sends: 0 until one of the three fields is edited, 1
     * velocity, 2 friction, 3 diameter; it is also sent as keyFlag.
     */
    private int flag = 0;
    /**
     * Set just before calluserductapi: 1 means width was sent and the response fills height, 2
     * means height was sent and the response fills width.
     */
    private int userductflag=0;
    /**
     * 1 after a height edit, 2 after a width edit; while it is 0, the userduct button only logs.
     */
    private int textchangeflag = 0;

    private InterstitialAd mInterstitialAd;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // attachToRoot is false because the fragment returns the view and the container adds it.
         view = inflater.inflate(R.layout.fragment_pi_,container,false);

        cfm1 = view.findViewById(R.id.cfm);
        ductlength1 = view.findViewById(R.id.ductlength);
        velocity1 = view.findViewById(R.id.velocity);
        dia1 = view.findViewById(R.id.dia);
        friction1 = view.findViewById(R.id.friction);
        btn_calc =  view.findViewById(R.id.btn);
        mRecyclerView=view.findViewById(R.id.recyclerview);
        presdrop= view.findViewById(R.id.pres);
        aspectratio = view.findViewById(R.id.ratio);
        userheight=view.findViewById(R.id.height);
        userwidth=view.findViewById(R.id.width);
        // Built once here; each main request shows it as non-cancelable, and every success,
        // parse-failure and error path of call_API dismisses it.
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("Calculating....");
        userduct = view.findViewById(R.id.userduct);
        Redirect = view.findViewById(R.id.redirect);

        AppRater.app_launched(getContext());


        // The first interstitial is loaded here so the timer started in onStart has one ready.
        MobileAds.initialize(getContext(), getString(R.string.adID));
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        Redirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If no app can handle the view intent, startActivity throws, and the user sees a
                // toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(), "Unable to Connect Try Again..", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        // Setting the text from code also fires this watcher, so a response that writes the
        // diameter changes flag too.
        dia1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Diameter edited last: the next calculation sends the diameter as its value.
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
                // Velocity edited last: the next calculation sends the velocity as its value.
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
                // Friction edited last: the next calculation sends the friction as its value.
                flag = 2;
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });


        userheight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Height edited last: the next userduct click sends the height.
                textchangeflag=1;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        userwidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Width edited last: the next userduct click sends the width.
                textchangeflag=2;

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        userduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String userwidth1=userwidth.getText().toString();
                String userheight1=userheight.getText().toString();
                String dia = dia1.getText().toString();

                // The side edited last is sent with the diameter, and userductflag records which
                // field the response must fill.
                if(textchangeflag == 2)
                {
                    userductflag=1;
                    calluserductapi(userwidth1,dia);
                }
                else if (textchangeflag==1)
                {
                    userductflag=2;
                    calluserductapi(userheight1,dia);
                }
                else
                {
                    Log.e("Constraints","onClick: invalid");
                }

            }
        });


        btn_calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                // getCurrentFocus can be null when no view has focus; the exception is swallowed
                // so the calculation still runs.
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }catch (Exception e)
            {

            }

                String friction = friction1.getText().toString();
                String ductlengthstring = ductlength1.getText().toString();

                // Velocity and diameter need neither field, so an empty one only clears the drop;
                // the response sets it again from its friction and the entered length.
                try {
                double fr = Double.parseDouble(friction);
                double dlength = Double.parseDouble(ductlengthstring);

                // Friction is taken per 100 units of length; e.g. friction 0.1 and length 50 give
                // (0.1 × 50) / 100 = 0.05.
                double pressuredrop = (fr * dlength) / 100;

                presdrop.setText(String.valueOf(pressuredrop));
                } catch (NumberFormatException e) {
                    presdrop.setText("");
                }

                String cfm = cfm1.getText().toString();
                String ductlength = ductlength1.getText().toString();
                String dia = dia1.getText().toString();
                String velocity = velocity1.getText().toString();
                String frictionvalue = friction1.getText().toString();

                // flag 1 sends velocity, flag 3 sends diameter, and flag 2 or 0 sends friction, so
                // with nothing edited yet the request goes out as keyFlag 0 with the friction
                // field.
                if (flag == 1){
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    call_API(flag,cfm,ductlength,velocity);
                }
                else if (flag == 2 || flag==0){
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    call_API(flag,cfm,ductlength,frictionvalue);
                }
                else{
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    call_API(flag,cfm,ductlength,dia);
                }


            }
        });

        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
        // A new Handler each start; the first ad shows 20 seconds after the fragment becomes
        // visible.
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 20000);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending runnable ends the self-rescheduling chain, so no ad is shown while
        // stopped.
        mHandler.removeCallbacks(mRunnable);
    }

    private Handler mHandler = new Handler();

    /**
     * Reschedules itself before showing, so ticks stay 60 seconds apart whether or not an ad was
     * ready.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // run again in 60 seconds
            mHandler.postDelayed(this, 60000);

            showInterstitial();
        }
    };

    /**
     * Loads into whichever instance mInterstitialAd holds at the time of the call, so callers
     * replace the instance first.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds an instance with the ad unit from resources; when the user closes an ad, the listener
     * swaps in a fresh instance and loads it, so the next timer tick has one ready.
     */
    private InterstitialAd newInterstitialAd(){
        InterstitialAd interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("Constraints", "onAdFailedToLoad: "+i );
            }

            @Override
            public void onAdClosed() {

                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
            }
        });
        return interstitialAd;
    }

    /**
     * When no ad is ready, a fresh instance is built and loaded; the next tick, 60 seconds later,
     * tries again.
     */
    private void showInterstitial(){
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("Constraints", "Ad did not load");
             mInterstitialAd = newInterstitialAd();
             loadInterstitial();
        }

    }

    //user-defined-duct
    private void calluserductapi(String side,String dia) {

        // Both values are URL-encoded into the query string, so spaces or symbols in the fields
        // cannot split the parameters.
        String url = "http://api.ductcalc.example/api/DuctCalc/CalculateDuctulatorUser?PWidth_Height="+Uri.encode(side)+"&pDia="+Uri.encode(dia);

        // A new request queue is created for each call and stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Each call makes its own queue, and the queue is stopped once its one request is done so
        // it does not keep running.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JsonParser parser = new JsonParser();

                // The body is a JSON string whose content is itself JSON; Gson unwraps the outer
                // string, e.g. "{\"Data\":\"8\"}" becomes {"Data":"8"}, which org.json then
                // parses.
                String responseData = parser.parse(response).getAsString();
                Log.e("response", "onResponse: " + responseData);

                try {
                    JSONObject jsonObject = new JSONObject(responseData);

                    String Data = jsonObject.getString("Data");

                    // The ratio is always the larger side over the smaller, so it is at least 1;
                    // e.g. side 24 and Data 8 give 24 / 8 = 3.00.
                    if(userductflag==1)
                    {
                        // This setText fires the height watcher, so textchangeflag becomes 1 and
                        // the next userduct click sends the height.
                        userheight.setText(Data);

                        if (Double.valueOf(side) > Double.valueOf(Data))
                        {
                           Double ratio =  Double.valueOf(side)/Double.valueOf(Data);
                            aspectratio.setText(String.format("%.2f", ratio));
                        }

                        else
                        {
                            Double ratio =  Double.valueOf(Data)/Double.valueOf(side);
                            aspectratio.setText(String.format("%.2f", ratio));
                        }

                    }
                    else
                    {
                        // This setText fires the width watcher, so textchangeflag becomes 2 and
                        // the next userduct click sends the width.
                        userwidth.setText(Data);

                        if (Double.valueOf(Data) > Double.valueOf(side))
                        {
                            Double ratio =  Double.valueOf(Data)/Double.valueOf(side);
                            aspectratio.setText(String.format("%.2f", ratio));
                        }

                        else
                        {
                            Double ratio =  Double.valueOf(side)/Double.valueOf(Data);
                            aspectratio.setText(String.format("%.2f", ratio));
                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                    // A missing Data key or a non-numeric side or Data only prints the trace; the
                    // fields keep whatever was set before the failure.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No progress dialog is shown for this request, so the error path only shows a
                // toast.
                Toast.makeText(getContext(), "Network problem", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

    //calculate duct sizes and fill the recycler view
    private void call_API(int i,String cfm, String ductlength, String value) {
        flag = i;

        // Duct length is always sent as 100, the reference length friction is quoted per; the
        // field value in ductlength is not placed in the request.
        String url="http://api.ductcalc.example/Api/DuctCalc/CalculateDuctulator?keyFlag="+i+"&duct_cfm="+Uri.encode(cfm)+"&value2="+Uri.encode(value)+"&duct_length=100";
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JsonParser parser = new JsonParser();

                // As in calluserductapi, the outer JSON string is unwrapped to the inner object
                // text before parsing.
                String responseData = parser.parse(response).getAsString();
                Log.e("response", "onResponse: " + responseData);

                try {
                    JSONObject jsonObject = new JSONObject(responseData);

                    JSONObject DuctulatorData = jsonObject.getJSONObject("DuctulatorData");

                    String PrDia = DuctulatorData.getString("PrDia");
                    String PrDuctCFM = DuctulatorData.getString("PrDuctCFM");
                    // The result is discarded, but getString throws when the key is absent, so the
                    // response must contain PrDuctLength and PrPressureDrop or the catch is taken.
                    DuctulatorData.getString("PrDuctLength");
                    String PrFriction = DuctulatorData.getString("PrFriction");
                    DuctulatorData.getString("PrPressureDrop");
                    String PrVelocity = DuctulatorData.getString("PrVelocity");

                    // Each setText fires its field's watcher in turn (diameter sets 3, velocity 1,
                    // friction 2), so flag is 2 afterwards and an unedited repeat click sends
                    // friction.
                    cfm1.setText(PrDuctCFM);
                    dia1.setText(PrDia);
                    velocity1.setText(PrVelocity);
                    friction1.setText(PrFriction);

                    ArrayList<String> inch_data = new ArrayList<>();
                    JSONArray PrDuctSizesInch = DuctulatorData.getJSONArray("PrDuctSizesInch");
                    // A JSON null entry is read back as the text "null" and is skipped; removeAll
                    // drops null or empty strings already in the list before each add.
                    for (int a = 0; a < PrDuctSizesInch.length(); a++) {
                        String s1 = PrDuctSizesInch.getString(a);
                        inch_data.removeAll(Arrays.asList(null, ""));


                        if (!s1.equals("null")){
                            inch_data.add(s1);
                            Log.e("data", "onResponse: " + s1);
                        }

                    }

                    ArrayList<String> ratio_data = new ArrayList<>();
                    JSONArray PrDuctRatios = DuctulatorData.getJSONArray("PrDuctRatios");
                    for (int b = 0; b < PrDuctRatios.length(); b++) {
                        String s1 = PrDuctRatios.getString(b);
                        ratio_data.removeAll(Arrays.asList(null, ""));

                        // A ratio strictly between 3 and 4 is copied into the aspect field, e.g.
                        // 3.5; if several qualify, the last one wins.
                        if (!s1.equals("") && !s1.equals("null")){
                            Double v = Double.parseDouble(s1);
                            if (v > 3 && v < 4){
                                Log.e("value", "onResponse: " + v);
                                aspectratio.setText(String.valueOf(v));
                            }
                        }


                        if (!s1.equals("null")){
                            ratio_data.add(s1);
                            Log.e("data", "onResponse: " + s1);
                        }
                    }

                    ArrayList<String> mm_data = new ArrayList<String>();
                    JSONArray PrDuctSizesMM = DuctulatorData.getJSONArray("PrDuctSizesMM");
                    for (int c = 0; c < PrDuctSizesMM.length(); c++) {
                        String s1 = PrDuctSizesMM.getString(c);
                        mm_data.removeAll(Arrays.asList(null, ""));

                        // Entries look like "250x900". A two-part entry runs the inner loop once
                        // and an entry with no "x" runs it zero times. Width is the first number
                        // and height the second.
                        String[] splitdata  =  s1.split("x");

                        for (int w1=1 ; w1 < splitdata.length; w1++){

                            Log.e("splitdata", "onResponse: "+splitdata[0]+splitdata[1]);


                                double width = Double.parseDouble(splitdata[0]);
                                double height = Double.parseDouble(splitdata[1]);


                                // E.g. 250x900 gives 900 / 250 = 3.6, in range, so width shows 900
                                // and height 250; 300x900 gives exactly 3.0 and is not used.
                                double ratio = height / width;
                                Log.e("output", "onResponse: " + ratio);

                                if (ratio > 3 && ratio < 4){
                                     // These setText calls fire the width and then the height
                                     // watcher, leaving textchangeflag at 1.
                                     userwidth.setText(String.valueOf(height));
                                     userheight.setText(String.valueOf(width));

                                    }

                        }



                        if (!s1.equals("null")){
                            mm_data.add(s1);
                            Log.e("data", "onResponse: " + s1);
                        }
                    }

                    // Dismissed before the list is built; the catch below also dismisses on a
                    // parse failure.
                    progressDialog.dismiss();

                    callAdapter(ratio_data,inch_data,mm_data);

                    // The drop over the entered length follows the friction just returned.
                    presdrop.setText(String.valueOf(Double.parseDouble(PrFriction) * Double.parseDouble(ductlength1.getText().toString()) / 100));

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed here too, so a network failure does not leave the
                // non-cancelable dialog blocking the screen.
                progressDialog.dismiss();
                Log.e("error", "onErrorResponse: " + error);
                Toast.makeText(getContext(), "Network problem", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Each response builds a new adapter from the three lists, replacing the previous result list
     * in the recycler view.
     */
    private void callAdapter(ArrayList<String> ratio_data, ArrayList<String> inch_data, ArrayList<String> mm_data) {

        RecyclerviewAdapter adapter = new RecyclerviewAdapter(getContext(),ratio_data,inch_data,mm_data);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


}
