/*
 * Binds three parallel string lists into rows that show a duct ratio and its sizes in inches and
 * millimetres, one row per position. The row count comes from the inch list, so the ratio and mm
 * lists need at least that many entries.
 */
package com.ixnolin.myapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.MyViewHolder> {

    Context context;
ArrayList<String> ductratios;
ArrayList<String> ductsizesinch;
ArrayList<String> ductsizesmm;


    public  RecyclerviewAdapter(Context context,ArrayList<String> ductratios,ArrayList<String> ductsizesinch,ArrayList<String> ductsizesmm)
    {
        // The lists are stored as passed, not copied, so later changes to them show up when rows
        // are bound again.
        this.context=context;
        this.ductratios=ductratios;
        this.ductsizesinch=ductsizesinch;
        this.ductsizesmm=ductsizesmm;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view=LayoutInflater.from(parent.getContext())
              .inflate(R.layout.ductrectangle_activity,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
    holder.ductratio.setText(ductratios.get(position));
    holder.ductsizeinch.setText(ductsizesinch.get(position));
    holder.ductsizemm.setText(ductsizesmm.get(position));

    }

    @Override
    public int getItemCount() {
        return ductsizesinch.size();
    }

    /**
     * Holds the three text views of one row so binding does not look them up again.
     */
    public class MyViewHolder extends  RecyclerView.ViewHolder {

        TextView ductsizeinch,ductratio,ductsizemm;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ductsizeinch=itemView.findViewById(R.id.inch);
            ductratio=itemView.findViewById(R.id.ratio);
            ductsizemm=itemView.findViewById(R.id.ductmm);


        }
    }
}
